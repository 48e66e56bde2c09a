/*
 * Formats numbers to two decimals, rounds floats to ints, and converts ints to ENOFloat.
 */
package com.lorvoza.android.utils;

import com.talvirex.quote.ENOFloat;

import java.text.DecimalFormat;

public class MathUtils {

	public static String getFormatNum(double dbNum) {

		// Always two decimal places, so 1.5 becomes "1.50".
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(dbNum);
	}

	public static String getFormatNum(float dbNum) {

		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(dbNum);
	}

	public static String getFormatNum(Float dbNum) {

		DecimalFormat df = new DecimalFormat("0.00");
		// A null Float throws on floatValue.
		return df.format(dbNum.floatValue());
	}

	public static int rint(float a) {
		// Adds 0.5 and truncates toward zero, so 2.5 gives 3 but -2.7 gives -2.
		return (int) (a + 0.5f);
	}
	
	public static ENOFloat int2ENOFloat(int a) {
		ENOFloat f = null;
		// The input 999999999 yields a default-constructed ENOFloat rather than one holding that
		// value.
		if (a != 999999999)
			f = new ENOFloat(a);
		if (f == null) {
			f = new ENOFloat();
		}
		return f;
	}
}
