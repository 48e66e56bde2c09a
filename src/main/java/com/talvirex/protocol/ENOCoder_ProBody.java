/*
 * Models one protocol body, a fixed header of function numbers, flags, a 15-byte key and a 12-byte
 * reserved block, followed by a variable payload in pData. One constructor builds a body to send,
 * with defaults. The other parses a body out of a received buffer. getBytes writes the fields back
 * in exactly the order the parsing constructor reads them, so a parsed body re-serializes to the
 * same bytes. getLength sizes that output.
 */
package com.talvirex.protocol;

import com.talvirex.utils.ENOUtils;

public class ENOCoder_ProBody {
	public short wMFuncNo;
	public short wSFuncNo;
	public short wProductVersion;
	public byte bCompress;
	public byte bEncrypt;
	public byte bReturnFlag;
	public byte[] szEncryptKey;
	public short wAppMFuncNo;
	public short wAppSFuncNo;
	public byte isUnicodeData;
	public byte bFormatType;
	public byte[] szBodyReserved;
	public int dwLength;
	public short wChecksum;
	public byte[] pData;
	public final ENOCoder coder;

	/**
	 * Builds an outgoing body. The key and reserved arrays are allocated at their fixed widths and
	 * zero-filled so getBytes can always copy 15 and 12 bytes from them. bReturnFlag defaults to
	 * 1. pData stays null, so getLength is just BODYLENGTH until a payload is attached.
	 */
	public ENOCoder_ProBody(ENOCoder coder, short wProductVersion) {
		this.coder = coder;
		this.wProductVersion = wProductVersion;
		szEncryptKey = new byte[15];
		szBodyReserved = new byte[12];
		bReturnFlag = 1;
	}

	/**
	 * maxLen is the whole body length, header plus payload. The check rejects a null buffer, fewer
	 * than maxLen bytes remaining from pos, and a maxLen of BODYLENGTH or less, so a body with an
	 * empty payload throws.
	 */
	public ENOCoder_ProBody(ENOCoder coder, byte[] buf, int pos, int maxLen) throws Exception{
		this.coder = coder;
		// the body header takes 48 bytes, the rest is data
		if(null == buf || (buf.length - pos ) < maxLen || maxLen <= ENOCoder.BODYLENGTH){
			throw new Exception("长度不足，无法解析数据");
		}
		wMFuncNo = ENOUtils.bytes2Short(buf, pos);
		pos += 2;
		wSFuncNo = ENOUtils.bytes2Short(buf, pos);
		pos += 2;
		wProductVersion = ENOUtils.bytes2Short(buf, pos);
		pos += 2;
		bCompress = buf[pos++];
		bEncrypt = buf[pos++];
		bReturnFlag = buf[pos++];
		szEncryptKey = new byte[15];
		System.arraycopy(buf, pos, szEncryptKey, 0, szEncryptKey.length);
		pos += szEncryptKey.length;
		wAppMFuncNo = ENOUtils.bytes2Short(buf, pos);
		pos += 2;
		wAppSFuncNo = ENOUtils.bytes2Short(buf, pos);
		pos += 2;
		isUnicodeData = buf[pos++];
		bFormatType = buf[pos++];
		szBodyReserved = new byte[12];
		System.arraycopy(buf, pos, szBodyReserved, 0, szBodyReserved.length);
		pos += szBodyReserved.length;
		// dwLength is stored as read and is not used to size pData; the payload size comes only
		// from maxLen.
		dwLength = ENOUtils.bytes2Integer(buf, pos);
		pos += 4;
		wChecksum = ENOUtils.bytes2Short(buf, pos);
		pos += 2;
		// For example, maxLen = BODYLENGTH + 10 yields a 10-byte pData copied from just after the
		// checksum.
		pData = new byte[maxLen - ENOCoder.BODYLENGTH];
		System.arraycopy(buf, pos, pData, 0, pData.length);
	}
	/**
	 * dwLength and wChecksum are written as currently stored and are not recomputed here. If
	 * szEncryptKey or szBodyReserved is shorter than 15 or 12 bytes, arraycopy throws
	 * IndexOutOfBoundsException.
	 */
	public byte[] getBytes(){
		byte[] buf = new byte[getLength()];
		int pos = 0;
		ENOUtils.short2Bytes(buf, pos, wMFuncNo);
		pos += 2;
		ENOUtils.short2Bytes(buf, pos, wSFuncNo);
		pos += 2;
		ENOUtils.short2Bytes(buf, pos, wProductVersion);
		pos += 2;
		buf[pos++] = bCompress;
		buf[pos++] = bEncrypt;
		buf[pos++] = bReturnFlag;
		System.arraycopy(szEncryptKey, 0, buf, pos, 15);
		pos += 15;
		ENOUtils.short2Bytes(buf, pos, wAppMFuncNo);
		pos += 2;
		ENOUtils.short2Bytes(buf, pos, wAppSFuncNo);
		pos += 2;
		buf[pos++] = isUnicodeData;
		buf[pos++] = bFormatType;
		System.arraycopy(szBodyReserved, 0, buf, pos, 12);
		pos += 12;
		ENOUtils.integer2Bytes(buf, pos, dwLength);
		pos += 4;
		ENOUtils.short2Bytes(buf, pos, wChecksum);
		pos += 2;
		// With no payload the output is only the BODYLENGTH-byte header, matching getLength.
		if(null != pData){
			System.arraycopy(pData, 0, buf, pos, pData.length);
		}
		return buf;
	}
	public int getLength(){
		return ENOCoder.BODYLENGTH + ((pData != null)?pData.length:0);
	}
}
