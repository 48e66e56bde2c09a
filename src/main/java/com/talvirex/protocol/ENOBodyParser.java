package com.talvirex.protocol;

public interface ENOBodyParser {
	/**
	 * Parses a decoded body; bUnicode flags whether its text is Unicode.
	 */
	public void parseRequestData(byte[] buf,boolean bUnicode);
}
