package com.pellebex.meeti.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * The MD5 of the string's UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String Md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(s.getBytes("UTF-8"));
			char[] hex = new char[hash.length * 2];
			for (int i = 0; i < hash.length; i++) {
				hex[i * 2] = HEX_DIGITS[(hash[i] >> 4) & 0x0f];
				hex[i * 2 + 1] = HEX_DIGITS[hash[i] & 0x0f];
			}
			return new String(hex);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
