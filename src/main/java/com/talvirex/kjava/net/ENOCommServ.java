/*
 * Runs a worker thread that sends one command at a time to a server and passes the decoded reply
 * to a parser. A caller first calls a setCommand overload, which builds the query string m_strCmd
 * from fixed connection fields, the session, the builder's output and device data, then sets
 * m_isWorking and notifies. run wakes, calls work, and work calls processRequest2. That method
 * retries across connection types, logs in when the reply type is 100 and then replays the saved
 * command with the new session, and finally processData decodes the body for m_parser. While
 * m_isWorking is true, setCommand drops new commands.
 */
package com.talvirex.kjava.net;

import android.os.Looper;
import android.util.Log;

import com.talvirex.ENOCoder.base64;
import com.talvirex.protocol.ENOBodyBuilder;
import com.talvirex.protocol.ENOBodyParser;
import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.config.SysConfig;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.lorvoza.android.system.SysParameter;

import lombok.SneakyThrows;

/**
 * Also implements ENOBodyParser itself: its parseRequestData stores a reply body as the error
 * text, and processData uses it for error replies.
 */
public class ENOCommServ
  extends Thread
  implements ENOBodyParser
{

	public static final String serviceID = "300";
	/**
	 * Static, so the counter is shared by every instance; each setCommand increments it and sends
	 * it as packageid.
	 */
	public static int m_packageID=0;
	/**
	 * The current connection, replaced by newConnection and nulled by closeConnection; its
	 * ENOFlag, Encrypt and Compress describe the last reply and are read after each send.
	 */
	public ENONetConnection conn;
    public ENOBodyParser m_parser;
    /**
     * The full query string that gets posted; processRequest2 may swap it for the login command
     * and later restore it.
     */
    public String m_strCmd="";
    /**
     * Absolute time in milliseconds, compared by isTimeout against the current clock.
     */
    public long m_nTimeout=0;	
    /**
     * Volatile because setCommand reads it without taking the lock.
     */
    public volatile boolean m_isWorking=false;	
    public boolean m_bError=false;
    public String m_strErrorMsg="";
    public NetNotifier m_notifier;	
    /**
     * True until the first non-null reply; while it is true, failures switch the connection type
     * instead of repeating the same one.
     */
    public boolean m_isFirstNet = true;
    /**
     * When false, processRequest2 gives up after the first failed send.
     */
    public boolean m_reSend = true;
    public static final String m_supCompress = "supportCompress=18";

    public String m_strServerAddr = "";
    public String m_strServerPort = "";	
    public String m_strLoginCmd="";
    
    /**
     * Non-null while a login is in progress, and holds the original command to replay after the
     * login succeeds.
     */
    public String m_strCmdTemp = null;
    
    /**
     * Set by processRequest when its retries move to another server address.
     */
    public boolean AddrChange = false;

	/**
	 * The port is kept as text and parsed on every send, so a non-numeric stored port throws
	 * NumberFormatException at that point.
	 */
	public ENOCommServ()
	{
		this.m_strServerAddr = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.SERVER_ADDRESS);
		this.m_strServerPort = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.SERVER_PORT);		
	}
	
	public void ChangeSerAddr(){
		// An address ending in "cn" is replaced by a fixed fallback address; any other address is
		// replaced by the one SysConfig supplies.
		if(!m_strServerAddr.endsWith("cn"))this.m_strServerAddr = SysConfig.getServerAdd();
		else{
			this.m_strServerAddr = "203.0.113.10";
		}
	}

	@SneakyThrows
	public byte[] Decode(byte[] reqData, byte TC_EnCrypt, byte[] m_key , byte tc_compress)
	{
		byte[] resData = reqData;
		
		if (SystemHUB.getEncoder() != null && TC_EnCrypt!=0)
		{
			resData = SystemHUB.getEncoder().encryptData(resData, TC_EnCrypt, m_key,false);
		}
		if (resData == null)
			throw new Exception("数据解码错误。");
		if (SystemHUB.getEncoder()!=null && tc_compress!=0)
		{
			resData = SystemHUB.getEncoder().compressData(resData,tc_compress,false);
		}
		if (resData == null)
			throw new Exception("数据解压缩错误。");
		return resData;
	}

	/**
	 * Compresses, then encrypts, then base64-encodes; null or empty data yields null. setCommand
	 * passes compresstype 0, so only encryption applies there.
	 */
	public String Encode(byte[] reqData, byte[] m_key , byte compresstype, byte encrypttype)
	{
		byte[] resData = reqData ;	
		if(SystemHUB.getEncoder()!=null && resData!=null&& compresstype!=0)
		{
			resData = SystemHUB.getEncoder().compressData(resData,compresstype,true);
		}
		if(SystemHUB.getEncoder()!=null && resData!=null&& encrypttype!=0)
		{
			resData= SystemHUB.getEncoder().encryptData(resData, encrypttype, m_key,true);
		}
		String strData = null;
		if (resData != null&& resData.length>0)
		{
			strData = new String(base64.encode(resData));
		}
		return strData;
	}
	
	/**
	 * ctype selects the transport through newConnection. nFlux adds the posted bytes to the reply
	 * bytes before it is passed to SystemHUB.setFlux. On a null reply the connection's error text
	 * overwrites m_strErrorMsg.
	 */
	public byte[] ReceiveServerResponse(String serverURL, int port,String proxyServer, String postData,int ctype)
	{
		int nFlux = 0;
		newConnection(serverURL, port, ctype);
	    Log.i("DebugInfo", "addr : "+serverURL+"  port: "+port);
	    Log.i("DebugInfo", "postdata length : "+postData.length());
	
		nFlux += postData.getBytes().length;
		byte[] result = null;
		result = conn.getData(proxyServer,ENOUtils.ascstr2Bytes(postData));
		if (result == null && conn != null)
		{
			this.m_strErrorMsg = conn.getErrMsg();
		}else{
			nFlux += result.length;
		}
		SystemHUB.setFlux(nFlux);
		return result;
	}
    /**
     * Nulling conn is what makes the null checks in newConnection build a fresh connection.
     */
    public void closeConnection()
	  {
	    if (conn != null)
	    {
	      conn.close();
	      conn = null;
	      System.gc();
	    }
	  }
	  
	  /**
	   * Either part may be empty, so the result can be an empty string.
	   */
	  public String getErrorMessage()
	  {
	    String ret = "";
	    if (this.conn != null) {
	      ret = this.conn.getErrMsg();
	    }
	    return ret + this.m_strErrorMsg;
	  }
	  
    public boolean getIsWorking()
    {
        return this.m_isWorking;
    }	
    
    /**
     * loginType is 1 only when both stored records are non-empty. The password field carries the
     * MD5 of the ID joined with the password, not the raw value. The command uses function 100/1,
     * no encryption, and whatever setLoginCmd stored.
     */
    public String getLoginCmd()
    {
		String strID = SysParameter.getRecord(SystemHUB.getParameter(), 19);
		boolean isTypeL = false;
		String strPwd = SysParameter.getRecord(SystemHUB.getParameter(), 20);
		isTypeL = (!strID.equals("") && !strPwd.equals(""));
        String strData = "";
        strData += "&" + "loginType" + "=" + (isTypeL?"1":"0");
        strData += "&" + "loginID" + "=" + strID;
        strData += "&" + "loginPwd" + "=" + ENOUtils.str2MD5(strID+strPwd);
        strData +="&"+"hwID"+"="+SystemHUB.getIMEI();
    	strData +="&"+"sysVer"+"="+"3.6.2.0.0.1";
    	String strCmd = "conn_style=2.460.00.28731.11821&tc_service="+serviceID+"&tc_isunicode=1&tc_mfuncno=100&tc_sfuncno=1&TC_ENCRYPT=0";
        strCmd+="&"+this.m_strLoginCmd;  
        strCmd = strCmd +strData;
        
        return strCmd;
    }

	public NetNotifier getNotifier() {
		return m_notifier;
	}
	
	/**
	 * Judging by its callers: 0 means success, above 0 an error reply, 100 login required, and -1
	 * invalid data.
	 */
	public byte getResultType()
	{
		return conn.ENOFlag;
	}	
	
	public String getServerAdrress()
	{
		return m_strServerAddr;
	}
	
	public boolean isTimeout(){
		return (System.currentTimeMillis()>this.m_nTimeout);
	
	}
	  
	  /**
	   * Types 1 to 3 always close the connection and open a new ENOHttpConn; type 1 goes through
	   * CMCC_HTTPPROXY, while 2 and 3 connect directly. Types 4 and 5 reuse a keep-alive
	   * connection or else open an ENOHttpVSocketConn; 4 is proxied and 5 is direct. Any other
	   * value leaves conn as it was.
	   */
	  public void newConnection(String add, int port, int conntype)
	  {
	    switch (conntype)
	    {
	    case 1: 
	      closeConnection();
	      if (this.conn == null)
	      {
	        this.conn = new ENOHttpConn(add, port);
	        this.conn.setProxyUrl(ENONetConnection.CMCC_HTTPPROXY);
	      }
	      break;
	    case 2: 
	      closeConnection();
	      if (this.conn == null)
	      {
	        this.conn = new ENOHttpConn(add, port);
	        this.conn.setProxyUrl(null);
	      }
	      break;
	    case 3: 
	      closeConnection();
	      if (this.conn == null)
	      {
	        this.conn = new ENOHttpConn(add, port);
	        this.conn.setProxyUrl(null);
	      }
	      break;
	    case 4: 
	      if ((this.conn == null) || (!this.conn.isKeepAlive()))
	      {
	        closeConnection();
	        this.conn = new ENOHttpVSocketConn(add, port);
	        this.conn.setProxyUrl(ENONetConnection.CMCC_HTTPPROXY);
	      }
	      break;
	    case 5: 
	      if ((this.conn == null) || (!this.conn.isKeepAlive()))
	      {
	        closeConnection();
	        this.conn = new ENOHttpVSocketConn(add, port);
	        this.conn.setProxyUrl(null);
	      }
	      break;
	    }
	  }
	  
	  
	  /**
	   * The isError flag is ignored; the bytes are read as Unicode text.
	   */
	  public void parseRequestData(byte[] responseData, boolean isError)
	  {
	    if (responseData != null) {
	      this.m_strErrorMsg = ENOUtils.bytes2Unistr(responseData, 0, responseData.length);
	    }
	  }
	    
	  
	  /**
	   * Decodes with the connection's reported encryption and compression and a null key. On an
	   * error-type reply the body becomes the error text and the parser gets null. Otherwise the
	   * parser gets the body. Any exception is recorded and returns false.
	   */
	  public boolean processData(byte[] recvData)
	  {
	    synchronized (this)
	    {
	      try
	      {
	        byte[] resData = Decode(recvData, this.conn.Encrypt, null, this.conn.Compress);
	        if (resData == null)
	        {
		        this.m_bError = true;
		        this.m_strErrorMsg = "数据编码错误!";
		        return false;
	        }	
	        if (getResultType() > 0)
	        {
	          this.m_bError = true;
	          parseRequestData(resData, this.m_bError);
	          if (this.m_parser != null)
	          {
	            this.m_parser.parseRequestData(null, this.m_bError);
	          }
	        }
	        else
	        {
	          this.m_parser.parseRequestData(resData, this.m_bError);
	        }
	      } 
	      catch (Exception ex)
	      {
	        this.m_bError = true;
	        this.m_strErrorMsg = ("异常错误2："+ex.getMessage());
	        Log.i("DebugInfo",this.m_strErrorMsg);
	        return false;
	      }
	      return true;
	    }
	  }  
	    
  /**
   * Returns true only when the reply type is 0 and the record set reports neither an error nor end
   * of data. The session it stores is what setCommand and the replay in processRequest2 attach to
   * later commands.
   */
  public boolean processLoginData(byte[] recvData)
  {
    synchronized (this)
    {
      try
      {
        byte[] resData = Decode(recvData, this.conn.Encrypt, null, this.conn.Compress);
        if (resData == null) {
          return false;
        }
        
        if (getResultType() == 0)
        {
          TCRS tc = new TCRS(recvData);
          if ((tc.IsError()) || (tc.IsEof()))
          {
        	  Log.e("ErrorInfo", tc.getErrMsg());
            return false;
          }
          SystemHUB.m_session=tc.toString("session");
          return true;
        }
	  } catch (Exception ex) {
	      return false;
	  }
      return false;
    }
  }
	    
	/**
	 * With net type 1 it uses connection types 1 or 2; with net type 2 it uses 4 or 5. On a first
	 * network, every second error flips between 1 and 2, and every second flip also changes the
	 * address. Trace: fail twice and flip, fail twice and flip with an address change, fail twice
	 * and flip, fail twice with no flip because the switch count is 4, then one more failure makes
	 * three errors. That is nine attempts; later calls make three.
	 */
	public boolean processRequest()
	{
		this.m_bError = false;
		
		int nErrorCount = 0;
        byte[] result = null;
        byte[] result2 = null;
        int nNetType = SysConfig.getNetType();
        int nLocalConnType = 0;
        String strLocalConnType = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.CONNECT_TYPE);
        // A stored value that is null, empty or "1" defers to SysConfig. Other values are parsed,
        // an unparsable value becomes 0, and 0 is then treated as 1.
        if (strLocalConnType == null || strLocalConnType.equals("") || strLocalConnType.equals("1")) {
        	nLocalConnType = SysConfig.getConnectType();
        } else {
        	try {
        		nLocalConnType = Integer.parseInt(strLocalConnType);
        	} catch (Exception e) {
        		nLocalConnType=0;
        	}
        }
		if(nLocalConnType==0) nLocalConnType=1;
		int nRetyCount = 0;
		int nSwitchCount = 0;
		while (true) {
			if (nErrorCount >= 3) {
				this.m_bError = true;
				this.m_strErrorMsg += "网络故障，数据接收不全或者无效";
				return false;
			}
			result = null;
			if(nNetType==1)
			{
				if(nLocalConnType==1){
					result = ReceiveServerResponse(this.m_strServerAddr,Integer.parseInt(m_strServerPort), null, m_strCmd,1);
				}
				else if(nLocalConnType==2){
					result = ReceiveServerResponse(this.m_strServerAddr,Integer.parseInt(m_strServerPort), null, m_strCmd,2);
				}
			}else if (nNetType == 2) {
				if(nLocalConnType==1){
					result = ReceiveServerResponse(this.m_strServerAddr,Integer.parseInt(m_strServerPort), null, m_strCmd,4);
				}
				else if(nLocalConnType==2){
					result = ReceiveServerResponse(this.m_strServerAddr,Integer.parseInt(m_strServerPort), null, m_strCmd,5);
				}
			}
			if (result != null) result2 = result;
			if (result2 != null) break;
			closeConnection();
			nErrorCount++;
			if(nErrorCount==2)
			{
				nRetyCount++;
				nSwitchCount++;
				if((m_isFirstNet) && (nSwitchCount < 4))
				{
					if(nRetyCount==2){
						AddrChange  = true;
						nRetyCount = 0;
						ChangeSerAddr();
					}
					if(nLocalConnType==1) {
						nLocalConnType=2;nErrorCount=0;
					}
					else if(nLocalConnType==2){
						nLocalConnType=1;nErrorCount=0;
					}
				}
			}
		}
		if (m_isFirstNet) {
			m_isFirstNet = false;
		}
		return processData(result2);
	}
	
	/**
	 * Connection types 1 to 3 are sent as they are; any other value is sent as type 1 but keeps
	 * its own value for rotation and saving. The loop ends after three counted errors.
	 */
	public boolean processRequest2()
	{
		this.m_bError = false;
		
		int nErrorCount = 0;
        byte[] result = null;
        int nLocalConnType = 0;
        String strLocalConnType = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.CONNECT_TYPE);
        if (strLocalConnType == null || strLocalConnType.equals("") || strLocalConnType.equals("1")) {
        	nLocalConnType = SysConfig.getConnectType();
        } else {
        	try {
        		nLocalConnType = Integer.parseInt(strLocalConnType);
        	} catch (Exception e) {
        		nLocalConnType = 0;
        	}
        }
        // Kept so that only a changed type is written back to the parameters.
        int nSavedConnType = nLocalConnType;
   		// Gives one uncounted retry after a null reply once the first network has already
   		// succeeded.
   		int nRetyCount = 1;
   		while (nErrorCount < 3) {
   			result = null;
   			switch(nLocalConnType)
   			{
   			case 1: 
   			case 2: //失败切换成3
   			case 3: //失败切换成1
   	   			result = ReceiveServerResponse(this.m_strServerAddr,Integer.parseInt(m_strServerPort), null, m_strCmd,nLocalConnType);
   				break;
			default: 
				result = ReceiveServerResponse(this.m_strServerAddr,Integer.parseInt(m_strServerPort), null, m_strCmd,1);
			}
   			
  			// Without resend, the call fails at once and drops any pending login. On a first
  			// network the type rotates 1→2→3→1 and the error is counted. Otherwise one free retry
  			// is allowed and then the loop stops. Example: null, retry, null again leaves the loop
  			// with a null result.
  			if (result == null) {
  				if (!m_reSend) {//不重发,直接结束
  					this.m_strCmdTemp = null;
  					this.m_bError = true;
  					this.m_strErrorMsg = "网络故障，请到委托查询里查看交易是否成功。";
  					return false;
  				}
  				if(m_isFirstNet)
  				{
  					switch(nLocalConnType)
  					{
	  	  				case 1: nLocalConnType=2;
		   					break;
	  	   				case 2: nLocalConnType=3;
	  	   					break;
	  	   				default:nLocalConnType=1;//失败切换成1
  					}
  					nErrorCount++;
					continue;
  				}
  				if(nRetyCount !=0) {
  					nRetyCount = 0;
  					continue;//重来
  				}
  				break;//直接结束
  			}
   			if (m_isFirstNet) m_isFirstNet = false;
   			
   			// On the first 100, the real command is saved, the login command is sent instead, and
   			// the error count resets. A 100 that arrives while already logging in counts an error
   			// and resends the login.
   			switch(getResultType())//返回100时需要先登陆
   			{
   			case 100:
   				if(this.m_strCmdTemp==null)//这个字段为空才登陆
    			{
    				this.m_strCmdTemp = this.m_strCmd;
       				this.m_strCmd = getLoginCmd();;//改成登陆
    				nErrorCount=0;
    			}
    			else
    				nErrorCount++;
   				continue;
   			}	
   			// With a login pending, this reply belongs to the login. On success, TC_SESSION in the
   			// saved command is replaced with the new session and the command is replayed. On
   			// failure an error is counted and the login is sent again.
   			if(this.m_strCmdTemp!=null) {//任何不是100的返回,如果是登陆接口返回
   				if(processLoginData(result))
   				{
   					this.m_strCmd = ENOUtils.replaceParam(m_strCmdTemp, "TC_SESSION", "{"+SystemHUB.m_session+"}");
   					this.m_strCmdTemp = null;
   			        continue;
   				}
   				else
   				{
   					nErrorCount++;
   					continue;
   				}
   			}
   			break;
  		}

		// Reached when the errors ran out while a login was still pending.
		if(this.m_strCmdTemp != null) {//重新登陆没有成功
			this.m_strCmdTemp = null;
			this.m_bError = true;
			this.m_strErrorMsg = "登录失败，请稍后重试。";
			return false;
		}
		// If the first network never answered, the type is rotated once more and saved, so the
		// next request starts on a different type.
		if(result ==null){//网络的问题
   			if(m_isFirstNet){
      			switch(nLocalConnType)
      			{
      				case 1: nLocalConnType=2;
      					break;
      				case 2: nLocalConnType=3;
      	   					break;
  	   				default:nLocalConnType=1;//失败切换成1
      			}
   				SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.CONNECT_TYPE, String.valueOf(nLocalConnType));
    		}
   			this.m_bError = true;
   			this.m_strErrorMsg = "网络故障，请稍后重试。";
   			return false;
   		}

		// Saves the type that produced a reply so later calls start with it.
		if (nLocalConnType != nSavedConnType)
			SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.CONNECT_TYPE, String.valueOf(nLocalConnType));
		if(conn!=null)
		{
			// A flag of -1 is rejected before decoding is attempted.
			if(conn.ENOFlag==-1)
			{
				this.m_bError = true;
				this.m_strErrorMsg = "数据非法，请稍后重试。";
				return false;
			}
		}
		return processData(result);
	}
	    
    public void reportNetMsg(String msg)
    {
        if (this.m_notifier != null){
            this.m_notifier.onNotify(msg);
        }
    }
    
	/**
	 * Looper.prepare runs once for this thread before the endless loop; exceptions from wait are
	 * swallowed and the loop goes on to work.
	 */
	public void run()
	  {
	    Looper.prepare();
	    do
	    {
	      try
	      {
	        synchronized (this)
	        {
	          // Idle is declared only under the lock, so a setCommand that sees it can't notify
	          // before this thread waits; setCommand turns it back to working under the same lock,
	          // so a wakeup without a command waits on.
	          this.m_isWorking = false;
	          while (!this.m_isWorking)
	            wait();
	        }
	      } catch (Exception e) {}
	      work();
	    } while (true);
	  }    
	
    /**
     * Defaults to no encryption and resending allowed.
     */
    public void setCommand(int dest_folder, int operate, ENOBodyBuilder builder, ENOBodyParser parser, NetNotifier n)
    {
    	setCommand(dest_folder, operate, builder, parser, n, (byte)0,true);  
    }
    
    /**
     * The busy check runs outside the lock, so a command issued while a request is running is
     * dropped, not queued. Function numbers go into the plain header.
     */
    public void setCommand(int dest_folder, int operate, ENOBodyBuilder builder, ENOBodyParser parser, NetNotifier n ,byte nEncrypt, boolean reSend)
    {
        //如果执行请求，直接返回
        if (this.m_isWorking == true){
            return;
        }
        this.m_reSend = reSend;
        try
        {
            this.m_parser = parser;
            this.setNotifier(n);
            m_packageID++;
            String strData="";
            strData +="&"+"sysVer"+"="+"3.6.2.0.0.1";
            strData +="&"+"hwID"+"="+SystemHUB.getIMEI();
            strData +="&"+"softName"+"="+"Andriod1.6";
            strData +="&"+"packageid"+"="+m_packageID;
            strData +="&"+"netaddr"+"="+SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.PHONENUM);
            String sp = m_supCompress;    	
            // Adds the compression flag only when the stored SUPCOMPRESS record is "1".
            if("1".equals(SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.SUPCOMPRESS)))
            	sp = m_supCompress;
            else sp = "";

            this.m_strCmd = "conn_style=2.460.00.28731.11821&tc_service="+serviceID+"&tc_isunicode=1&tc_mfuncno="+dest_folder+"&tc_sfuncno="+operate+"&TC_ENCRYPT="+nEncrypt;
            
            // Sends the session only once a login has stored one.
            if (SystemHUB.m_session != null)
            {
            	this.m_strCmd+="&TC_SESSION={"+SystemHUB.m_session+"}";
            }

            // When encrypting, the builder data, compression flag and device fields are encrypted
            // with m_bfKey and base64-encoded. TC_REQLENGTH gives the plaintext byte count; for
            // example, 40 plaintext bytes send TC_REQLENGTH=40.
            if (nEncrypt != 0)
            {
              String strTmp = (String)builder.buildRequestData();
              strTmp += "&"+sp;
              strTmp += strData;	
              
              byte[] tmp = strTmp.getBytes();
              this.m_strCmd +=("&TC_REQLENGTH="+tmp.length+"&TC_REQDATA="+Encode(tmp, SystemHUB.m_bfKey.getBytes(), (byte)0, nEncrypt));
            }
            else
            {
              this.m_strCmd = this.m_strCmd+"&"+builder.buildRequestData()
                  + "&" + sp + strData;
            }
            
            // The flag is set and notifyAll is called under the lock that run waits on, so the
            // worker cannot miss the wakeup.
            synchronized(this){
                this.m_isWorking = true;
                this.notifyAll();
            }
        }
        catch (Exception e){
            Log.i("DebugInfo", e.getMessage());
        	//反应数据错误信息
        }
    }
    
    public void setCommand(ENOBodyBuilder builder, ENOBodyParser parser, NetNotifier n)
    {
    	setCommand(builder, parser,n, (byte)0, true);    
    }
    /**
     * Unlike the other overload, this one adds no tc_mfuncno or tc_sfuncno. The builder output
     * goes first, before the compression flag and device fields.
     */
    public void setCommand(ENOBodyBuilder builder, ENOBodyParser parser, NetNotifier n, byte nEncrypt, boolean reSend)
    {
        //如果执行请求，直接返回
        if (this.m_isWorking == true)
            return;
        this.m_reSend = reSend;
        try
        {
        	String strData = (String)builder.buildRequestData();
        	System.out.println("******** " + (strData == null ? 0 : strData.length()));
            this.m_parser = parser;
            this.setNotifier(n);
            m_packageID++;
            String extData = "&sysVer="+"3.6.2.0.0.1";
            extData +="&"+"hwID"+"="+SystemHUB.getIMEI();
            extData +="&"+"softName"+"="+SystemHUB.m_SoftID;
            extData +="&"+"packageid"+"="+m_packageID;
            extData +="&"+"netaddr"+"="+SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.PHONENUM);
            String sp = m_supCompress;    	
            if("1".equals(SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.SUPCOMPRESS)))
            	sp = m_supCompress;
            else sp = "";
            String strReq = strData + "&" + sp + extData;

            // Ends with '&' so the request parts can be appended directly.
            this.m_strCmd = ("conn_style=2.460.00.28731.11821&tc_service=" + serviceID +"&tc_isunicode=1&TC_ENCRYPT=" + nEncrypt + "&");
            if (SystemHUB.m_session != null)
              this.m_strCmd += ("TC_SESSION={" + SystemHUB.m_session + "}&");	
                
            if (nEncrypt != 0)
            {
                // tc_ 开头的参数明文发送，其余参数加密后放入 TC_REQDATA
                StringBuffer tServInfo = new StringBuffer();
                StringBuffer tDataInfo = new StringBuffer();
                int st = 0;int ed = 0;String subitem =null;
                // Splits strReq on '&' and routes each item by a case-insensitive "tc_" prefix,
                // adding '&' after each piece. Example: "tc_x=5&a=1&b=2" sends "tc_x=5&" in clear
                // and encrypts "a=1&b=2&". The last piece, found when no '&' remains, finishes the
                // command.
                while(true)
                {
                    ed = strReq.indexOf("&",st);
                    if(ed==-1){
                        subitem = strReq.substring(st);
                        if(subitem.toLowerCase().startsWith("tc_"))
                        {
                            tServInfo.append(subitem);
                            tServInfo.append('&');
                        }else
                        {
                            tDataInfo.append(subitem);
                            tDataInfo.append('&');
                        }
                        this.m_strCmd += tServInfo.toString();
                        byte[] tmp = tDataInfo.toString().getBytes();
                        this.m_strCmd += ("TC_REQLENGTH="+tmp.length+"&TC_REQDATA="+Encode(tmp, SystemHUB.m_bfKey.getBytes(), (byte)0, nEncrypt));
                        break;
                    }
                    subitem = strReq.substring(st,ed);
                    if(subitem.toLowerCase().startsWith("tc_"))
                    {
                        tServInfo.append(subitem);
                        tServInfo.append('&');
                    }else
                    {
                        tDataInfo.append(subitem);
                        tDataInfo.append('&');
                    }
                    st = ed+1;
                    
                }
            }
            else
            {
                this.m_strCmd += strReq;
            }
            
            synchronized(this){
                this.m_isWorking = true;
                this.notifyAll();
            }
        }
        catch (Exception e){
            SystemHUB.println(e.getMessage());
        	//反应数据错误信息
        }
    }
    
    public void setLoginCmd(String strLoginCmd)
    {
    	this.m_strLoginCmd = strLoginCmd;
    }
 
    public void setNotifier(NetNotifier n)
    {
        this.m_notifier = n;
    }
    
    public void setServerAdrress(String strServerName)
    {
    	this.m_strServerAddr = strServerName;
    }
    
    public void setServerPort(String strServerPort)
    {
    	this.m_strServerPort = strServerPort;
    }
    
    /**
     * Runs on the worker thread. On success processData has already called the parser. On failure
     * the parser gets null and m_bError, and any exception from it is swallowed. m_isWorking stays
     * true until run clears it under the lock.
     */
    public void work()
    {
        this.m_isWorking = true;
        //处理请求
        if (!processRequest2()){
            //反应数据错误信息
        	if (this.m_parser != null){
				try
				{
					this.m_parser.parseRequestData(null, m_bError);
				}
				catch(Exception e)
				{
					
				}
			}
        }
      }    
	
}
