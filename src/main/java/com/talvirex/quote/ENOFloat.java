package com.talvirex.quote;

import java.math.BigDecimal;

/**
 * Fixed-point decimal: m_nValue / 10^m_nUnit. On the wire it is one int: bits 31-28 hold the
 * number of decimals, bits 27-0 the value as a signed 28-bit number. 999999999 means no value and
 * reads as the empty value 0.
 */
public class ENOFloat {
	public int m_nValue;
	public int m_nUnit;

	public ENOFloat() {
	}

	public ENOFloat(int packed) {
		if (packed != 999999999) {
			m_nUnit = packed >>> 28;
			m_nValue = (packed << 4) >> 4;
		}
	}

	public ENOFloat(int value, int unit) {
		m_nValue = value;
		m_nUnit = unit;
	}

	private BigDecimal big() {
		return BigDecimal.valueOf(m_nValue, m_nUnit);
	}

	/** Plain decimal with m_nUnit decimals, e.g. "12.34", "-0.05", "1234". */
	public String toString() {
		return big().toPlainString();
	}

	/** Display form of amounts: below 10^4 as is, then in 万 (10^4) or 亿 (10^8) with 2 decimals. */
	public String toMoney() {
		float v = getMoneyValue();
		if (Math.abs(v) < 1e4f)
			return toString();
		if (Math.abs(v) < 1e8f)
			return String.format("%.2f万", v / 1e4f);
		return String.format("%.2f亿", v / 1e8f);
	}

	public float getMoneyValue() {
		return big().floatValue();
	}

	public static int compare(ENOFloat a, ENOFloat b) {
		return a.big().compareTo(b.big());
	}

	/** a - b, with the larger number of decimals. */
	public static ENOFloat sub(ENOFloat a, ENOFloat b) {
		BigDecimal d = a.big().subtract(b.big());
		return new ENOFloat(d.unscaledValue().intValue(), d.scale());
	}
}
