/*
 * Checks Util's mask and zerocomplete on plain strings, with no browser or server.
 */
package com.zennovo.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules that ZennoVoWidget's mascarar rests on, with the masks it builds. */
public class UtilTest {

	@Test
	public void maskLaysTheDigitsInFromTheRight() {
		// trim drops the blanks that mask leaves where slots and separators come before the first
		// digit.
		assertEquals("1.234,50", Util.mask("123450", "#.###.###.###.##0,00").trim());
		assertEquals("0,00", Util.mask("000", "#.###.###.###.##0,00").trim());
		// Swapping the separators in the mask gives the other number format.
		assertEquals("1,234.50", Util.mask("123450", "#,###,###,###,##0.00").trim());
		assertEquals("1.234.567", Util.mask("1234567", "#.###.###.###.##0").trim());
		assertEquals("0", Util.mask("0", "#.###.###.###.##0").trim());
	}

	@Test
	public void zerocompletePadsTheDecimalsOnTheRight() {
		assertEquals("50", Util.zerocomplete("5", 2));
		assertEquals("00", Util.zerocomplete("", 2));
		// Zero places with no digits gives an empty string.
		assertEquals("", Util.zerocomplete("", 0));
	}
}
