/*
 * Holds the state and control flow shared by the HTTP and socket connections: address and port,
 * the input and output streams, flag fields parsed from replies and an accumulating error text.
 * getData drives one exchange by calling connect, sendRequest and getResponse, which subclasses
 * override; here they do nothing. ResetURL derives OpenUrl and OnlineUrl from m_addr and the
 * optional proxy address set by setProxyUrl. Failures are appended to m_strErrMsg, and any text
 * there makes getData close the connection.
 */
package com.talvirex.kjava.net;

import com.lorvoza.android.system.SystemHUB;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;

public class ENONetConnection {
	public static String CMCC_WAPADDR = "10.0.0.172:9201";
	public static String CMCC_HTTPPROXY = "10.0.0.172:80";
	public static String CMCC_WAPPROXY = "10.0.0.172:8080";
	public static String CMCC_CDMAPROXY = "10.0.0.200:80";

	/**
	 * Shared by every call to readByteArrayFromStream, which resets it first.
	 */
	public ByteArrayOutputStream m_baos = new ByteArrayOutputStream();	
	public String m_addr;
	public int m_port;
	public int m_nContentLength = 0;
	/**
	 * Staging buffer for readByteArrayFromStream; m_recvLen counts its filled bytes.
	 */
	public byte[] m_recvBuff = new byte[2048];
	public int m_recvLen = 0;
	public DataInputStream m_is = null;
	public boolean isConnected = false;
	public DataOutputStream m_os = null;
	public boolean m_fKeepAlive;	
		
	public String OpenUrl;
	public String OnlineUrl;
	public byte ENOFlag = 1;
	public int ENOPackage;
	public byte Encrypt = 0;
	public byte Compress = 0;	
	
	public String m_strErrMsg = "";
	public NetNotifier m_notifier;
	public String CMCC_PROXYURL;
		
	public ENONetConnection(String addr, int port) {		
		m_addr = addr;
		m_port = port;
		m_fKeepAlive = false;
		CMCC_PROXYURL = null;
	}

	public ENONetConnection(String addr, int port, boolean bKeepAlive) {
		m_nContentLength = 0;
		m_is = null;
		isConnected = false;
		m_os = null;
		
		m_addr = addr;
		m_port = port;
		m_fKeepAlive = bKeepAlive;
		CMCC_PROXYURL = null;				
	}
	
	public void ResetURL(){
		int pos = m_addr.indexOf("://");
		if (pos == -1)
			return;
        String url = null;
		int pos1 = m_addr.indexOf('/', pos + 3);//有路径指示符时
		if( pos1 == -1 || pos1 > (pos + 3) ){//生成在线url	
			String prefixUrl = CMCC_HTTPPROXY;
			// Schemes other than http and socket that have a path keep OpenUrl as CMCC_HTTPPROXY.
			OpenUrl = prefixUrl;
			url = m_addr.substring(0, pos + 3);			
			if (pos1 == -1) {				
				if (CMCC_PROXYURL != null) {
					prefixUrl = url + CMCC_PROXYURL;
				} else {
					prefixUrl = url + m_addr.substring(pos + 3);	
				}				
				if (url.equals("http://")) {
					prefixUrl = prefixUrl + "/";
				}
				OpenUrl = prefixUrl;
				OnlineUrl = m_addr.substring(pos + 3);			
				return;
			}
			
			if (url.equals("http://")) {				
				if( CMCC_PROXYURL != null ){
					prefixUrl = url + CMCC_PROXYURL + m_addr.substring(pos1);		
				}else{
					prefixUrl = m_addr;
				}
				OpenUrl = prefixUrl;
				OnlineUrl = m_addr.substring(pos + 3, pos1);				
				return;				
			}

			if (url.equals("socket://")) {
				if( CMCC_PROXYURL != null )	{
					prefixUrl = url + CMCC_PROXYURL;
				}else{
					prefixUrl = url + m_addr.substring(pos + 3, pos1);
				}
				OpenUrl = prefixUrl;				
				OnlineUrl = m_addr.substring(pos + 3, pos1);
				return;
			}								
		}
	}
	
	//只能读byte
    public byte[] readByteArrayFromStream(){
    	// Reads single bytes until end of stream, moving each full 2048-byte buffer into m_baos;
    	// on an exception only the bytes already moved are returned.
    	m_baos.reset();
		try{
			int byteValue;
			m_recvLen = 0;
			while((byteValue = m_is.read()) > -1){				
				m_recvBuff[m_recvLen++] = (byte) byteValue;
				if(m_recvLen == m_recvBuff.length){
					m_baos.write(m_recvBuff, 0, m_recvLen);
					m_recvLen = 0;
				}				
			}						
			
			if( m_recvLen > 0 ){
				m_baos.write(m_recvBuff, 0, m_recvLen);
				m_recvLen = 0;
			}
		}catch(java.lang.Exception e) {
			m_strErrMsg += "readByteArrayFromStream exception.\r\n";
		}
		
		return m_baos.toByteArray();
	}    	    
    
	public void close() {
		// Also clears keep-alive, so isKeepAlive reports false after any close.
		m_fKeepAlive = false;
		if (m_os != null) {
			try {
				m_os.close();
			} catch (java.lang.Exception ex) {
			}
			m_os = null;
		}
		if (m_is != null) {
			try {
				m_is.close();
			} catch (java.lang.Exception ex) {
			}
			m_is = null;
		}
	}

	public boolean isConnected() {
		return isConnected;
	}

	public boolean isKeepAlive() {
		return m_fKeepAlive;
	}

	public boolean connect() {
		// Default agent doesn't actually connect to anything
		return (isConnected == true);
	}
	
	/**
	 * Connects only when not already connected, adding uri to m_addr first. A null response, no
	 * keep-alive or any text in m_strErrMsg closes the connection afterwards.
	 */
	public byte[] getData(String uri, byte[] data) {
		byte[] response = null;
		
		// Make sure we're connected
		if (isConnected() == false) {
			if( uri != null && !uri.equals("") && !m_addr.endsWith("/" + uri) )//连接时加上uri，只加一次
				m_addr = m_addr + "/" + uri;
			connect();
		}
		if (isConnected() == true) {
			// Send data!
			if (sendRequest(uri, data)) {
				response = getResponse();
			} else {
				setErrMsg("发送服务器失败!");
			}
		} else {
			setErrMsg("连接服务器失败!");
		}

		// If we're not keeping alive, close the socket
		if ((response == null) || (!isKeepAlive()) || (!m_strErrMsg.equals("")))
			close();
		
		return response;
	}

	public boolean sendRequest(String uri, byte[] data) {
		return true;
	}

	public byte[] getResponse() {
		return null;
	}

	public void setUrl(String url) {
		// Closes the streams and replaces m_addr only when the new URL differs or either value is
		// null; the same URL keeps any open streams.
		if ((m_addr == null) || (url == null)
				|| (m_addr.compareTo(url) != 0)) {
			close();
			m_addr = url;
		}
	}
	
	public void setErrMsg(String strErrMsg) {
		m_strErrMsg = strErrMsg;
	}

	public String getErrMsg() {
		return m_strErrMsg;
	}
	
	public void setRequestHeaders(HttpURLConnection conn) {
		// Set user agent
		try {
			conn.setRequestProperty("User-Agent", "ENO KJava Client");
		} catch (java.lang.Exception e) {
		}
		// Set content language
		String contentLang = SystemHUB.mCtx.getResources().getConfiguration().locale.getCountry();
		if (contentLang != null) {
			try {
				conn.setRequestProperty("Content-Language", contentLang);
			} catch (java.lang.Exception e) {
			}
		}
	}
	
	public void setProxyUrl(String addr) {
		CMCC_PROXYURL = addr;		
	}	
}
