/*
 * Validates a key buffer: it must hold at least the 30-byte header, start with ENOKEY, and carry
 * at bytes 14–29 the MD5 of all bytes after the header.
 */
package com.talvirex.ENOCoder;

public class RSA_KEYHEAD {
	
	public byte fileTag[];
	public byte md5[];
	public int keyLength;
	public int dataLen;
	
	public static final int KEYHEAD_LENGTH = 30; // 14 + 16
	
	public RSA_KEYHEAD(){
		fileTag = new byte[6];
		md5 = new byte[16];
	}
	
	

	public boolean check(byte[] keyBuf,int buflen){
		if (buflen < KEYHEAD_LENGTH){
			return false;
		}
		if (keyBuf[0] != 'E' || keyBuf[1] != 'N' || keyBuf[2] != 'O' || keyBuf[3] != 'K' || keyBuf[4] != 'E' || keyBuf[5] != 'Y' ){
			return false;
		}
		
		//do a md5
		byte md[]= new byte[16];
		MD5 md5 = new MD5();
		// A buffer of exactly 30 bytes hashes no data.
		md5.update(keyBuf,KEYHEAD_LENGTH,buflen-KEYHEAD_LENGTH);
		md5.doFinal(md, 0);
		
		//比对md5
		for (int i=0;i<16;i++){
			if (keyBuf[14+i] != md[i]){
				return false;
			}
		}
		
		
		
		return true;
	}
}
