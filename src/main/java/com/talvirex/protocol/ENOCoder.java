/*
 * Frames and unframes packets. Encode compresses and then encrypts the body through the optional
 * ENOBodyEncoder, and emits the ENOSYNC bytes, a 24-byte header and the body, carrying a 16-bit
 * additive checksum and a process-wide increasing package id. On receipt, checkReceived or
 * checkReceivedLen scan a buffer for the sync marker followed by a complete packet. checkReceived
 * returns header plus body without the sync bytes, the form Decode parses from offset 0. Decode
 * then checks the checksum and decrypts before decompressing. sendHeader and sendBody are reused
 * across Encode calls, and Decode replaces recvHeader and recvBody, which the getters read.
 */
package com.talvirex.protocol;

import com.talvirex.ENOCoder.base64;
import com.talvirex.utils.ENOUtils;

public final class ENOCoder 
{
	//与服务器对应的常量
	public final static byte ENOTAG[] = {(byte)'E',(byte)'N',(byte)'O',(byte)' '}
	, ENOSYNC[] = {(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff};
	public final static short ENOVERSION = 0x121;
	
	public static final byte TERMTYPE_KJAVA = 0x01, TERMTYPE_ENOTC = 0x02;
	/**
	 * BODYLENGTH is the minimum number of bytes the receive scans require after a header before
	 * they parse it.
	 */
	public final static int HEADERLENGTH = 24, BODYLENGTH = 48;
	
	/**
	 * Shared by all instances and incremented under the class lock in getPackageID. After
	 * Integer.MAX_VALUE it wraps to negative values.
	 */
	public static int nLastPackageID = 0;
	public ENOCoder_ProHeader sendHeader = null;
	public ENOCoder_ProBody sendBody = null;
	
	public ENOCoder_ProHeader recvHeader = null;
	public ENOCoder_ProBody recvBody = null;
	public ENOBodyEncoder encoder = null;
	
	/**
	 * Only the send side is built here; recvHeader and recvBody stay null until Decode runs.
	 */
	public ENOCoder(byte byTerminalType,short wProductVersion,ENOBodyEncoder encoder){
		this.encoder = encoder;
		sendHeader = new ENOCoder_ProHeader(this,byTerminalType);
		sendBody = new ENOCoder_ProBody(this,wProductVersion);
	}
	
	/**
	 * Adds consecutive byte pairs read by ENOUtils.bytes2Short using short arithmetic, so sums
	 * wrap modulo 2^16. An odd final byte is paired with a leading zero: for 3 bytes it adds
	 * (d0,d1) and (0,d2). Empty data gives 0.
	 */
	public final static short getChecksum(byte[] data){
		short wChecksum = 0;
		int nDataLen = data.length;
		int i=0;
		for(i=0; i<nDataLen/2; i++){
			wChecksum += ENOUtils.bytes2Short(data, i*2);
		}
		if(nDataLen%2>0){
			byte[] buf = new byte[2];
			buf[0] = (byte)0;
			buf[1] = data[nDataLen-1];
			wChecksum += ENOUtils.bytes2Short(buf,0);
		}
		return wChecksum;
	}
	
	public static synchronized int getPackageID(){
		++nLastPackageID;
		return nLastPackageID;
	}
	/**
	 * Order matters: the checksum covers the still-encoded bytes, then data is decrypted, then
	 * decompressed, the reverse of Encode. recvHeader and recvBody are stored before validation,
	 * so after a failure the getters show the rejected packet. Every failure is rethrown unchanged
	 * through sneakyThrow without a throws clause.
	 */
	public byte[] Decode(byte[] pData){
		try{
			recvHeader = new ENOCoder_ProHeader(this,pData,0);
			if(!recvHeader.isValid())
				throw new Exception("接收到数据包非法1");
			recvBody = new ENOCoder_ProBody(this,pData,HEADERLENGTH,recvHeader.dwLength);
			if(recvBody.wChecksum != getChecksum(recvBody.pData))
				throw new Exception("数据接收不全!");
			if(encoder!=null && recvBody.bEncrypt!=ENOBodyEncoder.ENCODE_NONE)
				recvBody.pData = encoder.encryptData(recvBody.pData,recvBody.bEncrypt,recvBody.szEncryptKey,false);
			if(recvBody.pData==null)
				throw new Exception("数据解码错误。");
			if(encoder!=null && recvBody.bCompress!=ENOBodyEncoder.ENCODE_NONE)
				recvBody.pData = encoder.compressData(recvBody.pData,recvBody.bCompress,false);
			if(recvBody.pData==null)
				throw new Exception("数据解压缩错误。");
			// Encode records dwLength before compressing and encrypting, so fully decoded data
			// must be at least that long.
			if(recvBody.pData.length<recvBody.dwLength)
				throw new Exception("接收到数据包非法3");
			return recvBody.pData;
		}catch(Throwable e){
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Uses the compress mode, encrypt mode and key already stored in sendBody. The result holds 5
	 * sync bytes, then 24 header bytes, then sendBody.getLength() body bytes.
	 */
	public byte[] Encode(short wMFuncNo, short wSFuncNo,short wAMFuncNo,short wASFuncNo, byte [] pData){
		sendBody.wMFuncNo = wMFuncNo;
		sendBody.wSFuncNo = wSFuncNo;
		sendBody.wAppMFuncNo = wAMFuncNo;
		sendBody.wAppSFuncNo = wASFuncNo;
		sendBody.isUnicodeData = 1;
		sendBody.pData = pData;
		// Records the plain length before encoding; the header length below comes from the
		// serialized body instead.
		sendBody.dwLength = (pData!=null?pData.length:0);
		if(encoder!=null && sendBody.pData!=null && sendBody.bCompress!=ENOBodyEncoder.ENCODE_NONE)
			sendBody.pData = encoder.compressData(sendBody.pData, sendBody.bCompress, true);
		if(encoder!=null && sendBody.pData!=null && sendBody.bEncrypt!=ENOBodyEncoder.ENCODE_NONE)
			sendBody.pData = encoder.encryptData(sendBody.pData, sendBody.bEncrypt, sendBody.szEncryptKey,true);
		sendBody.wChecksum = (sendBody.pData!=null?getChecksum(sendBody.pData):0);
		sendHeader.dwLength = sendBody.getLength();
		// Each call takes a new id, whether or not the result is ever sent.
		sendHeader.dwPackageID = getPackageID();
		byte[] result = new byte[HEADERLENGTH + ENOSYNC.length + sendBody.getLength()];
		System.arraycopy(ENOSYNC, 0, result, 0, ENOSYNC.length);
		System.arraycopy((sendHeader.getBytes()), 0, result, ENOSYNC.length, HEADERLENGTH);
		System.arraycopy((sendBody.getBytes()), 0, result, ENOSYNC.length+HEADERLENGTH,sendBody.getLength());
		return result;
	}
	
	/**
	 * Does not touch sendBody: it applies the given modes and key directly and passes the result
	 * to base64.encode. It returns null when pData is null or empty, or when the encoder yields
	 * null.
	 */
	public String Encode( byte [] pData,byte[] szVerify, byte bCompress, byte bEncode){
		if(encoder!=null && pData!=null && bCompress!=ENOBodyEncoder.ENCODE_NONE)
			pData = encoder.compressData(pData, bCompress, true);
		if(encoder!=null && pData!=null && bEncode!=ENOBodyEncoder.ENCODE_NONE)
			pData = encoder.encryptData(pData, bEncode, szVerify,true);
		return (pData!=null && pData.length>0?new String(base64.encode(pData)):null);
	}
	
	/**
	 * A String from the builder goes through ENOUtils.ascstr2Bytes. Any other non-null result is
	 * cast to byte[], which throws ClassCastException for other types. A null builder or result
	 * sends a body with no data.
	 */
	public byte[] Encode(short wMFuncNo, short wSFuncNo,short wAMFuncNo,short wASFuncNo, ENOBodyBuilder emeb){
		byte[] pData = null;
		Object oData = null;
		if(emeb!=null)
			oData = emeb.buildRequestData();
		if(oData!=null){
			if(oData instanceof String)
				pData = ENOUtils.ascstr2Bytes((String)oData);
			else
				pData = (byte[])oData;
		}
		return Encode(wMFuncNo, wSFuncNo, wAMFuncNo, wASFuncNo, pData);
	}
	
	/**
	 * Scans the first nBufLen bytes for the sync marker; a match whose header is invalid is
	 * skipped. At the first valid header it returns a copy of header plus body if all of it is
	 * present, otherwise null so the caller can wait for more data. For example, a marker at 0
	 * with dwLength 100 needs nBufLen of at least 129. Exceptions, such as reading past the array
	 * while matching near its end, are swallowed and yield null.
	 */
	public byte[] checkReceived(byte[] pData,int nBufLen){
		int nSyncLen = ENOSYNC.length;
		try{
			// Checks the array size, not nBufLen: the array must hold at least 5+24+48 = 77 bytes
			// however much of it is filled.
			if(pData.length<(nSyncLen+HEADERLENGTH+BODYLENGTH))
				return null;
			int n=0;
			while(n<nBufLen){
				int i=0;
				for(; i<nSyncLen; i++){
					if(pData[n+i]!=ENOSYNC[i])
						break;
				}
				if(i==nSyncLen){
					int nAvail = nBufLen-n-nSyncLen-HEADERLENGTH;
					if(nAvail<BODYLENGTH)
						return null;
					ENOCoder_ProHeader proHeader = new ENOCoder_ProHeader(this, pData, n+nSyncLen);
					if(proHeader.isValid()){
						if(nAvail>=proHeader.dwLength){
							int nPackageLen = HEADERLENGTH+proHeader.dwLength;
							int nStartPos  = n+nSyncLen+nPackageLen;
							byte[] recvData = new byte[nPackageLen];
							// nStartPos - nPackageLen is n + nSyncLen, the header start, so the
							// sync bytes are left out of the copy.
							System.arraycopy(pData, nStartPos-nPackageLen, recvData, 0, nPackageLen);
							return recvData;
						}
						return null;
					}
				}
				n++;
			}
		}catch(Exception e){
		}
		return null;
	}
	
	/**
	 * Same scan as checkReceived, but returns how many buffer bytes the first complete packet ends
	 * at, counting skipped leading bytes and the marker; 0 means incomplete or not found. For
	 * example, a marker at 3 with dwLength 100 gives 3+5+24+100 = 132.
	 */
	public int checkReceivedLen(byte[] pData, int nBufLen){
		int nSyncLen = ENOSYNC.length;
		try{
			if(pData.length<(nSyncLen+HEADERLENGTH+BODYLENGTH))
				return 0;
			int n=0;
			while(n<nBufLen){
				int i=0;
				for(; i<nSyncLen; i++){
					if(pData[n+i]!=ENOSYNC[i])
						break;
				}
				if(i==nSyncLen){
					int nAvail = nBufLen-n-nSyncLen-HEADERLENGTH;
					if(nAvail<BODYLENGTH)
						return 0;
					ENOCoder_ProHeader proHeader = new ENOCoder_ProHeader(this, pData, n+nSyncLen);
					if(proHeader.isValid()){
						if(nAvail>=proHeader.dwLength)
							return n+nSyncLen+HEADERLENGTH+proHeader.dwLength;
						return 0;
					}
				}
				n++;
			}
		}catch(Exception e){
		}
		return 0;
	}
	
	//获取解码后的数据包
	public byte[] getRecvData(){
		// These getters read what the latest Decode stored, including a call that threw after
		// parsing; before any Decode they return null or 0.
		return (recvBody!=null?recvBody.pData:null);
	}
	public short getRecvMainFunc(){
		return (recvBody!=null?recvBody.wMFuncNo:(short)0);
	}
	public int getRecvPackageID(){
		return (recvHeader!=null?recvHeader.dwPackageID:0);
	}
	public short getRecvProductVersion(){
		return (recvBody!=null?recvBody.wProductVersion:(short)0);
	}
	public short getRecvSubFuncNo(){
		return (recvBody!=null?recvBody.wSFuncNo:(short)0);
	}
	public byte getReturnType(){
		return (recvBody!=null?recvBody.bReturnFlag:0);
	}
	public int getSendPackageID(){
		return (sendHeader!=null?sendHeader.dwPackageID:0);
	}
	/**
	 * Stored in the reused sendHeader, so it applies to every later Encode.
	 */
	public void setClientID(int nClientID){
		sendHeader.dwClientID = nClientID;
	}
	
	//压缩模式，请见ENOBodyEncoder的常量定义
	public void setCompressMode(byte byCompressFlag){
		sendBody.bCompress = byCompressFlag;
	}
	
	//设置加密需要的验证码
	public void setEncryptKey(byte[] szEncrypt){
		// Copies into the existing fixed-size key buffer: a shorter key overwrites only the
		// leading bytes and keeps the rest of the previous key, a longer key is truncated, and
		// null changes nothing.
		if(szEncrypt!=null){
			if(szEncrypt.length<=sendBody.szEncryptKey.length)
				System.arraycopy(szEncrypt, 0, sendBody.szEncryptKey, 0, szEncrypt.length);
			else
				System.arraycopy(szEncrypt, 0, sendBody.szEncryptKey, 0, sendBody.szEncryptKey.length);
		}
	}
	
	//加密模式
	public void setEncryptMode(byte bEncryptFlag){
		sendBody.bEncrypt = bEncryptFlag;
	}
	
	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased and unchecked, so nothing is checked at run time. The
		// RuntimeException return type lets callers write throw sneakyThrow(e), though this method
		// never returns normally.
		throw (T) thrown;
	}
}
