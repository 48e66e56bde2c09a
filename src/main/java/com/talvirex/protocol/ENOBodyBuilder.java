/*
 * Supplies a request body; ENOCoder.Encode accepts a String or byte[] result.
 */
package com.talvirex.protocol;

public interface ENOBodyBuilder 
{
	public Object buildRequestData();
}
