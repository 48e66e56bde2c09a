/*
 * Holds exponent e and modulus m; encrypt returns M^e mod m via monty.modexp.
 */
package com.talvirex.ENOCoder;

public class RSA_public_key {
	public vlong e;
	public vlong m;
	public RSA_public_key()
	{
		e = new vlong();
		m = new vlong();
	}
	public vlong encrypt(vlong M)
	{
		return monty.modexp(M,e,m);
	}

}
