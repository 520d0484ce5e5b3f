/*
 * Wraps text into lines of a fixed display width, counting CJK-block characters as two columns and
 * all others as one. Each full line ends in "\r\n", and the tail is appended without one.
 */
package com.pellebex.meeti.util;

import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.Iterator;

public class StringUtil {
	/**
	 * Walks the chars while keeping a width counter and a char counter. Each time the width hits
	 * char_length, it cuts a line. Example with char_length 4: "abc中d" reaches width 5 at 中, so it
	 * emits "abc\r\n" and carries 中 over with width 2, giving "abc\r\n中d".
	 */
	public static String autoCut(String main_string, int char_length) {
		char[] charArr = main_string.toCharArray();
		int txtLen = 0;
		int count = 0;
		int endIndex = 0;
		int j = 0;
		String newString = "";
		ArrayList<String> arrlList = new ArrayList<String>();

		for (int i = 0; i < charArr.length; i++) {
			// CJK characters take up two display columns
			if (isChinese(charArr[i])) {
				txtLen += 2;
				count++;
			} else {
				txtLen++;
				count++;
			}
			if (txtLen == char_length) {
				int startIndex = endIndex;
				endIndex = startIndex + count;
				arrlList.add(j++, main_string.substring(startIndex, endIndex) + "\r\n");
				count = 0;
				txtLen = 0;
			}
			else if (txtLen == char_length + 1) {
				// the last wide character does not fit and is left for the next line
				int startIndex = endIndex;
				// Width overshot by one, which only a two-column char can cause, so the cut stops
				// one char short.
				endIndex = startIndex + count - 1;
				arrlList.add(j++, main_string.substring(startIndex, endIndex) + "\r\n");
				count = 1;
				txtLen = 2;
			}
		}
		// Whatever follows the last cut, if anything, becomes the final unterminated line.
		if (endIndex < main_string.length()) {
			arrlList.add(j, main_string.substring(endIndex, main_string.length()));
		}
		arrlList.trimToSize();
		Iterator<String> itr = arrlList.iterator();

		while (itr.hasNext()) {
			newString = newString + itr.next();
		}
		return newString;
	}

	/**
	 * Treats as wide any char in six blocks: the CJK ideograph blocks, CJK symbols, general
	 * punctuation and halfwidth/fullwidth forms.
	 */
	public static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
			return true;
		}
		return false;
	}

}
