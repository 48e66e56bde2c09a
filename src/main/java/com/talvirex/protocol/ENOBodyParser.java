package com.talvirex.protocol;

public interface ENOBodyParser {
	/**
	 * Parses a decoded body; bError flags a failed request, whose buf is null.
	 */
	public void parseRequestData(byte[] buf,boolean bError);
}
