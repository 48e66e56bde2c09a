/*
 * Checks ENOFloat text, money text, comparison and subtraction, for values built from one packed
 * int or from an integer and its count of decimals.
 */
package com.talvirex.quote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ENOFloatTest {
	@Test
	public void formatsPackedValuesAndTheEmptyValue() {
		assertEquals("12.34", new ENOFloat(0x200004D2).toString());
		assertEquals("-0.05", new ENOFloat(0x2FFFFFFB).toString());
		assertEquals("1234", new ENOFloat(1234).toString());
		// 999999999 is the empty value: it prints "0", and compare ranks it above -0.05.
		assertEquals("0", new ENOFloat(999999999).toString());
		assertEquals(0f, Float.parseFloat(new ENOFloat().toString()), 0f);
		assertEquals("0.005", new ENOFloat(5, 3).toString());
		assertEquals(12.34f, new ENOFloat(1234, 2).getMoneyValue(), 1e-6f);

		assertEquals("9999.99", new ENOFloat(999999, 2).toMoney());
		// 123456 becomes 12.35 in units of ten thousand, rounded to two places; -150000000 becomes
		// -1.50 in units of a hundred million.
		assertEquals("12.35万", new ENOFloat(123456, 0).toMoney());
		assertEquals("-1.50亿", new ENOFloat(-150000000, 0).toMoney());
	}

	@Test
	public void comparesAndSubtractsAcrossDecimals() {
		// 1234 with 2 decimals and 12340 with 3 are both 12.34, so compare returns 0.
		assertEquals(0, ENOFloat.compare(new ENOFloat(1234, 2), new ENOFloat(12340, 3)));
		assertEquals(-1, ENOFloat.compare(new ENOFloat(-5, 2), new ENOFloat(999999999)));
		assertEquals(1, ENOFloat.compare(new ENOFloat(13, 0), new ENOFloat(1299, 2)));

		// 12.34 - 15.0 = -2.66, and the result keeps 2 decimals.
		ENOFloat d = ENOFloat.sub(new ENOFloat(1234, 2), new ENOFloat(150, 1));
		assertEquals("-2.66", d.toString());
		assertEquals(2, d.m_nUnit);
	}
}
