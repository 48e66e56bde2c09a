/*
 * Checks the ENOUtils string helpers. split keeps empty pieces and treats "." as plain text.
 * getURLParam matches only whole names and falls back to a default. replaceParam changes a value
 * in place, or appends the pair when the name is missing.
 */
package com.talvirex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ENOUtilsTest {
	@Test
	public void splitKeepsEmptyPiecesAndParamsMatchExactNames() {
		assertArrayEquals(new String[] {"000001", "", "110022", ""}, ENOUtils.split("000001,,110022,", ","));
		assertArrayEquals(new String[] {"a", "b"}, ENOUtils.split("a.b", "."));

		String url = "stkcode=600000&code=000001.2&isform=x";
		assertEquals("000001.2", ENOUtils.getURLParam(url, "code"));
		assertEquals("600000", ENOUtils.getURLParam(url, "stkcode"));
		// "ode" is only the end of "code", and "ofcode" only ends in "code", so neither lookup
		// matches a name.
		assertEquals("", ENOUtils.getURLParam(url, "ode"));
		assertEquals("", ENOUtils.getURLParam("ofcode=1", "code"));
		assertEquals("7", ENOUtils.getURLParam("xxhq?code=7", "code"));
		// "x" is not a number, so the given default 1 comes back.
		assertEquals(1, ENOUtils.getURLParam(url, "isform", 1));

		assertEquals("stkcode=600000&code=600036&isform=x", ENOUtils.replaceParam(url, "code", "600036"));
		assertEquals("tc_mfuncno=300&TC_SESSION={abc}", ENOUtils.replaceParam("tc_mfuncno=300", "TC_SESSION", "{abc}"));
	}
}
