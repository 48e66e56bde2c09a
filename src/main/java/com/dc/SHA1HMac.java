/*
 * Computes an HMAC of a text under a key given as hex digits, doing the key padding and the inner
 * and outer SHA-1 passes by hand with SHA1Digest. Each call overwrites the public fields with its
 * key and text, then rewrites the key field as it is hashed and padded.
 */
package com.dc;

public class SHA1HMac {
        public String keystr;
        public String text;


        public byte[] hmac_sha1(String keystr, String text) {
            this.keystr = keystr;
            this.text = text;
            // A key over 128 hex digits (64 bytes) is decoded and replaced by the hex of its SHA-1
            // digest.
            if (this.keystr.length()>128){
              String tmpkeyStr=""; 
               for (int i=0;i<this.keystr.length();i+=2){
          int intval=Integer.parseInt(this.keystr.substring(i,i+2),16);
          char ch=(char)intval;  
     tmpkeyStr += (new Character(ch).toString());
   }
  SHA1Digest sha_1=new SHA1Digest();
  sha_1.init();
  sha_1.updateASCII(tmpkeyStr);
  sha_1.finish(); 
  this.keystr = sha_1.digout() + ""; 
            }
        // Shorter keys get zero bytes as "00" pairs up to 128 digits, so a 40-digit key gets 44
        // pairs.
        if (this.keystr.length()-128 != 0) {
            while (this.keystr.length()< 128)
                this.keystr += "00";
        }


        String tmpkeyStr1 = "";
        for (int i = 0;i < this.keystr.length();i += 2){
            int intval1 = Integer.parseInt(this.keystr.substring(i, i + 2),16);
            char pun = (char)(intval1^0x36);
           tmpkeyStr1 += (new Character(pun).toString());
         }
        String tmpkeyStr2 = "";
        for (int i = 0;i < this.keystr.length(); i+=2){
              int intval2 = Integer.parseInt(this.keystr.substring(i, i + 2),16);
            char pun2 = (char)(intval2^0x5c);
           tmpkeyStr2 += (new Character(pun2).toString());
          }
        String seed = tmpkeyStr1 + text;              //获取内层字符串
        SHA1Digest sha_1 = new SHA1Digest();
        sha_1.init();
        sha_1.updateASCII(seed);
        sha_1.finish();

        String shekeyStr = sha_1.digout() + "";
        String insha = "";
        // The hex inner digest goes back to one char per byte, so the outer hash covers its raw
        // bytes.
        for (int i = 0; i<shekeyStr.length();i += 2){
             int intval3 = Integer.parseInt(shekeyStr.substring(i, i + 2),16);
            char insha2 = (char)intval3;
           insha += (new Character(insha2).toString());
        }
        seed = tmpkeyStr2 + insha ;
        // 计算HMAC的外层字符串对应的SHA值
        SHA1Digest sha_2 = new SHA1Digest();
        sha_2.init();
        sha_2.updateASCII(seed);
        sha_2.finish();
        return sha_2.digestBits;    //返回合并后的字节数组值;
    }
}
