/*
 * Models the fixed-size packet header: a tag, a version, a terminal type, package and client IDs,
 * a total length and four flag bytes. One constructor fills defaults for sending. The other parses
 * from a buffer. getBytes serializes in the same field order, and isValid checks a parsed tag and
 * version against ENOCoder's constants.
 */
package com.talvirex.protocol;

import com.talvirex.utils.ENOUtils;

/**
 * byte[]协议头
 */
public class ENOCoder_ProHeader {
	/** szTag */
	public byte[] szTag;
	/** wVersion */
	public short wVersion;
	/** wTermType, 终端类型 */
	public short wTermType;
	/** dwPackageID */
	public int dwPackageID;
	/** dwLength, 总字节数 */
	public int dwLength;
	/** dwClientID */
	public int dwClientID;
	/** isHttpReq */
	public byte isHttpReq;
	/** isChunkedRes, 是否分块 */
	public byte isChunkedRes;
	/** withHttpHeader, 是否需要http头 */
	public byte withHttpHeader;
	/** bContentType, 返回数据的类型 */
	public byte bContentType;
	public final ENOCoder coder;

	/**
	 * Copies ENOTAG rather than sharing it, so editing szTag never changes the shared constant.
	 * dwLength starts at 0 and dwClientID is left at 0, so callers set them before sending.
	 */
	public ENOCoder_ProHeader(ENOCoder coder, short wTermType) {
		this.coder = coder;
		this.szTag = new byte[ENOCoder.ENOTAG.length];
		System.arraycopy(ENOCoder.ENOTAG, 0, this.szTag, 0, ENOCoder.ENOTAG.length);
		this.wVersion = ENOCoder.ENOVERSION;
		this.wTermType = wTermType;
		this.dwPackageID = 286331153;
		this.dwLength = 0;
		this.isHttpReq = 0;
		this.isChunkedRes = 0;
		this.withHttpHeader = 0;
		this.bContentType = 0;
	}
	/**
	 * Only checks that HEADERLENGTH bytes remain from pos. Tag and version are not verified here;
	 * call isValid on the result.
	 */
	public ENOCoder_ProHeader(ENOCoder coder, byte[] buf, int pos) throws Exception {
		this.coder = coder;
		if(null == buf || (buf.length - pos) < ENOCoder.HEADERLENGTH){
			throw new Exception("长度不足，无法解析数据");
		}
		this.szTag = new byte[ENOCoder.ENOTAG.length];
		System.arraycopy(buf, pos, this.szTag, 0, this.szTag.length);
		pos += this.szTag.length;
		this.wVersion = ENOUtils.bytes2Short(buf, pos);
		pos += 2;
		this.wTermType = ENOUtils.bytes2Short(buf, pos);
		pos += 2;
		this.dwPackageID = ENOUtils.bytes2Integer(buf, pos);
		pos += 4;
		this.dwLength = ENOUtils.bytes2Integer(buf, pos);
		pos += 4;
		this.dwClientID = ENOUtils.bytes2Integer(buf, pos);
		pos += 4;
		this.isHttpReq = buf[pos++];
		this.isChunkedRes = buf[pos++];
		this.withHttpHeader = buf[pos++];
		this.bContentType = buf[pos++];
	}
	public byte[] getBytes(){
		// The writes below fill szTag.length + 20 bytes, which must fit within HEADERLENGTH or an
		// ArrayIndexOutOfBoundsException is thrown. Any bytes beyond them stay zero.
		byte[] buf = new byte[ENOCoder.HEADERLENGTH];
		int pos = 0;
		System.arraycopy(this.szTag, 0, buf, pos, this.szTag.length);
		pos += this.szTag.length;
		ENOUtils.short2Bytes(buf, pos, this.wVersion);
		pos += 2;
		ENOUtils.short2Bytes(buf, pos, this.wTermType);
		pos += 2;
		ENOUtils.integer2Bytes(buf, pos, this.dwPackageID);
		pos += 4;
		ENOUtils.integer2Bytes(buf, pos, this.dwLength);
		pos += 4;
		ENOUtils.integer2Bytes(buf, pos, this.dwClientID);
		pos += 4;
		buf[pos++] = isHttpReq;
		buf[pos++] = isChunkedRes;
		buf[pos++] = withHttpHeader;
		buf[pos++] = bContentType;
		return buf;
	}
	/**
	 * Indexes szTag up to ENOTAG.length, which both constructors guarantee. Returns false at the
	 * first mismatched tag byte or on a wrong version. No other field is checked.
	 */
	public boolean isValid(){
		for(int i = 0; i < ENOCoder.ENOTAG.length; i++){
			if(this.szTag[i] != ENOCoder.ENOTAG[i]){
				return false;
			}
		}
		if(this.wVersion != ENOCoder.ENOVERSION){
			return false;
		}
		return true;
	}
}
