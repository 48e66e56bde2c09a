package com.talvirex.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

import com.talvirex.ENOCoder.Hex;

/**
 * Byte, string and URL helpers. Multi-byte numbers are big-endian (network order) and text is
 * UTF-16BE, the same as the frames and record sets the server sends.
 */
public class ENOUtils {
	public static short bytes2Short(byte[] b, int off){
		return (short)(((b[off]&0xFF)<<8)|(b[off+1]&0xFF));
	}

	public static int bytes2Integer(byte[] b, int off){
		return ((b[off]&0xFF)<<24)|((b[off+1]&0xFF)<<16)|((b[off+2]&0xFF)<<8)|(b[off+3]&0xFF);
	}

	public static void short2Bytes(byte[] b, int off, short v){
		b[off] = (byte)(v>>8);
		b[off+1] = (byte)v;
	}

	public static void integer2Bytes(byte[] b, int off, int v){
		b[off] = (byte)(v>>24);
		b[off+1] = (byte)(v>>16);
		b[off+2] = (byte)(v>>8);
		b[off+3] = (byte)v;
	}

	/**
	 * One byte per ASCII char; other chars are sent as UTF-8.
	 */
	public static byte[] ascstr2Bytes(String s){
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Reads len bytes as UTF-16BE. An odd last byte is ignored and the text ends at the first
	 * U+0000.
	 */
	public static String bytes2Unistr(byte[] b, int off, int len){
		String s = new String(b, off, len-len%2, StandardCharsets.UTF_16BE);
		int end = s.indexOf('\0');
		return (end<0?s:s.substring(0, end));
	}

	/**
	 * UTF-16BE, no byte order mark and no terminator.
	 */
	public static byte[] unistr2Bytes(String s){
		return s.getBytes(StandardCharsets.UTF_16BE);
	}

	/**
	 * 32 lower-case hex digits of the MD5 of the UTF-8 bytes.
	 */
	public static String str2MD5(String s){
		try{
			return Hex.encode(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * The delimiter is literal. Empty pieces are kept, trailing ones too: "a,,b," gives
	 * {"a","","b",""}. null gives no pieces.
	 */
	public static String[] split(String s, String delim){
		if(s==null)
			return new String[0];
		ArrayList<String> list = new ArrayList<String>();
		int start = 0, pos;
		while((pos = s.indexOf(delim, start))>=0){
			list.add(s.substring(start, pos));
			start = pos+delim.length();
		}
		list.add(s.substring(start));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Value of the parameter whose name is exactly key, found at the start or after '?' or '&',
	 * up to the next '&'. No URL-decoding. A missing key or a null url gives "".
	 */
	public static String getURLParam(String url, String key){
		if(url==null)
			return "";
		int pos = findParam(url, key);
		if(pos<0)
			return "";
		pos += key.length()+1;
		int end = url.indexOf('&', pos);
		return (end<0?url.substring(pos):url.substring(pos, end));
	}

	public static int getURLParam(String url, String key, int def){
		try{
			return Integer.parseInt(getURLParam(url, key).trim());
		}catch(NumberFormatException e){
			return def;
		}
	}

	/**
	 * "true" or "1" give true, "false" or "0" give false, anything else def.
	 */
	public static boolean getURLParam(String url, String key, boolean def){
		String v = getURLParam(url, key);
		if("true".equals(v) || "1".equals(v))
			return true;
		if("false".equals(v) || "0".equals(v))
			return false;
		return def;
	}

	/**
	 * Replaces the value of the parameter named exactly key, or appends "&key=value" when the url
	 * has no such parameter.
	 */
	public static String replaceParam(String url, String key, String value){
		int pos = findParam(url, key);
		if(pos<0)
			return url+"&"+key+"="+value;
		pos += key.length()+1;
		int end = url.indexOf('&', pos);
		return url.substring(0, pos)+value+(end<0?"":url.substring(end));
	}

	/**
	 * 1 for a positive number, -1 for a negative one, 0 for zero, empty, null or no number.
	 */
	public static int getSign(String s){
		try{
			return (int)Math.signum(Double.parseDouble(s.trim()));
		}catch(Exception e){
			return 0;
		}
	}

	// index of "key=" at the start of url or after '?' or '&', else -1
	private static int findParam(String url, String key){
		String name = key+"=";
		int pos = url.indexOf(name);
		while(pos>0 && url.charAt(pos-1)!='&' && url.charAt(pos-1)!='?')
			pos = url.indexOf(name, pos+1);
		return pos;
	}
}
