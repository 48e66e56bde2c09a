package com.talvirex.ENOCoder;

public class monty {
	/**
	 * x to the power e, modulo m.
	 */
	public static vlong modexp(vlong x, vlong e, vlong m){
		return new vlong(x.value.modPow(e.value, m.value));
	}
}
