package com.pellebex.meeti.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StringUtilTest {

	/** The chat bubbles' wrap: a wide character that does not fit opens the next line and takes its two columns there. */
	@Test
	public void aWideCharacterCarriedToTheNextLineKeepsItsWidth() {
		assertEquals("abc\r\n中de\r\nf", StringUtil.autoCut("abc中def", 4));
	}
}
