package com.dc;

import java.io.UnsupportedEncodingException;

public class DCAlgorithm {
	  // powers of ten, indexed by the number of code digits
	  public static final int[] DIGITS_POWER
	  // 0 1  2   3    4     5      6       7        8         
	  = {1,10,100,1000,10000,100000,1000000,10000000,100000000};
	  public SHA1HMac hmac = new SHA1HMac();
	  
	
  //This method computes the OCRA response code with HMAC-SHA-1. 
  //此方法使用HMAC-SHA-1计算OCRA响应码。
      public String generateOCRA(byte[] ocraSuite,String key,String queryQuestion) {
	String ocraSuiteString = (new String(ocraSuite));
	// get the crypto function string from ocraSuite  
	//从ocra套件中获取加密函数字符串  
	int  cryptoFunctionLastIndexOf = ocraSuiteString.indexOf(":");
	// The crypto function lies between the first and second colon. For "OCRA-1:HOTP-SHA1-6:QN08"
	// this gives ":HOTP-SHA1-6", and the digits after the last '-' give codeDigits = 6. It must be
	// 0..8 to index DIGITS_POWER.
	int  cryptoFunctionIndexOf = ocraSuiteString.indexOf(":",1+ocraSuiteString.indexOf(":"));
	String cryptoFunctionString=ocraSuiteString.substring(cryptoFunctionLastIndexOf,cryptoFunctionIndexOf);
	int codeDigits=Integer.parseInt(cryptoFunctionString.substring(1+cryptoFunctionString.lastIndexOf('-'),
	cryptoFunctionString.length()));
	int counterLength = 0;

        // room for the question, when the suite contains Q
	//当套件包含Q时，为问题预留空间  

	// get the indexOf "Q" indexOf  
	//获取“Q”索引的of  
	int dataInputIndex = ocraSuiteString.toLowerCase().indexOf(":q");
    	// A suite with a Q data input reserves a fixed 128-byte block for the question.
    	if ((dataInputIndex > 1) || ((ocraSuiteString.toLowerCase().indexOf("-q"))>1 )) {
	    counterLength=128;
	}
	// The extra byte stays zero and separates the suite from the question. A 22-char suite with Q
	// gives L = 151.
	int L = (ocraSuiteString.length()+ counterLength )+1 ;  
        byte[] dateCtr = new byte[L];
	byte[] ocraSuiteChr = ocraSuiteString.getBytes();
	// Put ocraSuite string into the date and counter
	//将ocra套件字符串放入日期和计数器  
	for (int i=0; i< ocraSuiteChr.length;i++){
	    dateCtr[i] = ocraSuiteChr[i];
	}
	// Put querrycode hex string into the date and counter
	//将键入的十六进制字符串放入日期和计数器  
	if (queryQuestion.length()>0){
	    byte[] queryQuestionChr = queryQuestion.getBytes();
	    // Questions are cut at 128 bytes. Unused bytes of the block stay zero.
	    for (int i=0; i<128 && i<queryQuestionChr.length;i++) {
                 dateCtr[1+i+ocraSuiteString.length()] = queryQuestionChr[i];
           	}
	} 
        // Create the byte array
	//创建字节数组  
	String queryQuestionStr = new String(dateCtr);
	byte[] ctr = hmac.hmac_sha1(key, queryQuestionStr);
	// put selected bytes into result int
	//将所选字节放入结果int  
	int offset = ctr[ctr.length - 1] & 0xf;
	// Masking the top byte with 0x7f clears the sign bit, so the 31-bit value stays non-negative
	// before the modulo.
	String number = Integer.toString((((ctr[offset] & 0x7f) << 24 |(ctr[offset+1] & 0xff) << 16 |(ctr[offset+2] & 0xff) << 8|ctr[offset+3] & 0xff) % DIGITS_POWER[codeDigits]));
      	// padding 0  
        //填充0  
	while (number.length()<codeDigits)
		number="0"+number;
	return number ;
    }
    
    //This method computes the HOTP code with HMAC-SHA-1. 
    //此方法使用HMAC-SHA-1计算HOTP动态口令。
    public String generateOTP(String key, int movingFactor, int codeDigits) {
    	// put Event MovingFactor into the Date and Counter
    	//将事件mov.factor放入日期和计数器  
	int L=8;  
        byte[] dateCtr = new byte[L];
        int i;
        int movingFactorInt = movingFactor;
       	// put movingFactor into the last four bytes of dateCtr
       	//将移动因子放入dateCtr的后四个字节  
       for ( i= dateCtr.length - 1; i >= 4; i--) {
		  dateCtr[i] = (byte) (movingFactorInt & 0xff);
		  movingFactorInt >>= 8;
       }
        
        //Create the byte array
	//创建字节数组  
        try {
        // ISO-8859-1 turns each byte into one char of the same value, 0..255, so the counter bytes
        // reach the HMAC unchanged.
        String dateCtrStr = new String(dateCtr,"ISO-8859-1");
	byte[] ctr = hmac.hmac_sha1(key, dateCtrStr);
        // put selected bytes into result int
	//将所选字节放入结果int  
	int offset = ctr[ctr.length - 1] & 0xf;
   	String number=Integer.toString((((ctr[offset] & 0x7f) << 24 |(ctr[offset + 1] & 0xff) << 16 |(ctr[offset + 2] & 0xff) << 8|ctr[offset+ 3] & 0xff) % DIGITS_POWER[codeDigits]));
	// padding 0   
        //填充0  
    	while (number.length()<codeDigits)
		number="0"+number;
	return number ;
        } catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		    // Callers get null, not a code, when the charset is unavailable.
		    return null;
		    }
        
    }
    
}
