/*
 * Sends a request over HttpURLConnection and reads the reply, using the shared state kept by
 * ENONetConnection. getData in the base class sets the order: connect builds and configures
 * m_conn, sendRequest sets the method and writes the body through m_os, and getResponse opens m_is
 * and reads the status, the ETag-encoded flags and the body. close releases the base-class streams
 * first and then disconnects m_conn. Errors are not thrown; they are appended to m_strErrMsg.
 */
package com.talvirex.kjava.net;

import com.talvirex.utils.ENOUtils;
import com.lorvoza.android.config.SysConfig;
import com.lorvoza.android.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class ENOHttpConn extends ENONetConnection {
	public HttpURLConnection m_conn;

	public ENOHttpConn(String addr, int port) {
		super(addr, port);
		m_conn = null;

		m_addr = "http://" + m_addr;
		if (m_port != -1) {
			m_addr = m_addr + ":" + port;
		}
	}

	/**
	 * Keeps addr exactly as given, with no scheme or port added, and leaves m_conn at its default
	 * null.
	 */
	public ENOHttpConn(String addr, int port, boolean bKeepAlive) {
		super(addr, port, bKeepAlive);
	}

	public void close() {
		super.close();

		if (m_conn != null) {
			m_conn.disconnect();
			m_conn = null;
		}
	}

	public boolean connect() {
		setUrl(m_addr);
		if (m_conn == null) {
			try {
				// ResetURL splits m_addr into OpenUrl, the address actually opened (the proxy when
				// one is set), and OnlineUrl, the real host, so it must run before new URL reads
				// OpenUrl.
				ResetURL();
				URL url = new URL(OpenUrl);
				if (CMCC_PROXYURL != null) {
					m_conn = (HttpURLConnection) url.openConnection();					
					m_conn.setDoInput(true);
					m_conn.setDoOutput(true);
					// Through a proxy the request goes to OpenUrl, and this header carries the
					// real host.
					m_conn.setRequestProperty("X-Online-Host", OnlineUrl);
				} else {
					m_conn = (HttpURLConnection) url.openConnection();
					m_conn.setDoInput(true);
					m_conn.setDoOutput(true);
					if (SysConfig.getConnectType() == 3) {
						String host = OnlineUrl;
						m_conn.setRequestProperty("Host", host);
						m_conn.setRequestProperty("Accept", "image/png");

						host = OnlineUrl;
						m_conn.setRequestProperty("Host", host);
						m_conn.setRequestProperty("Accept", "image/png");
					}
				}				
				setRequestHeaders(m_conn);
				m_conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// openConnection does not contact the server yet, so isConnected only means m_conn
				// is configured; the 80-second read timeout is replaced in getResponse.
				m_conn.setConnectTimeout(10000);
				m_conn.setReadTimeout(80000);

				isConnected = true;
			} catch (java.lang.Exception e) {
				m_strErrMsg = m_strErrMsg + "open exception.\r\n" + ixretix.java.lang.Exception.toString(e);
				isConnected = false;
			}
		}
		return isConnected;
	}

	public byte[] getResponse() {
		byte[] data = null;
	
		m_nContentLength = 0;
		// Times how long getInputStream takes to return, since that call waits for the server's
		// reply.
		long beforeOpen = new Date().getTime();
		if (m_is == null) {
			try {
				m_is = new DataInputStream(m_conn.getInputStream());
			} catch (java.lang.Exception e) {
				m_strErrMsg = m_strErrMsg + "openDataInputStream exception.\r\n" + ixretix.java.lang.Exception.toString(e);
			}
			if (m_is == null) {
				return null;
			}
		}
		
		long afterOpen = new Date().getTime();
		//设置超时时间
		m_conn.setReadTimeout(Utils.calculateTimeOutVal(((int)(afterOpen - beforeOpen))));

		int nResponseCode = 0;
		try {
			nResponseCode = m_conn.getResponseCode();
		} catch (java.lang.Exception e) {
			m_strErrMsg = m_strErrMsg + "getResponseCode exception.\r\n" + ixretix.java.lang.Exception.toString(e);
		}
		// Any other status returns null, including 0 when getResponseCode threw.
		if (nResponseCode == 200) {
			try {
				String strETag = m_conn.getHeaderField("ETag");
				if ((strETag != null) && (!"".equals(strETag))) {
					// The ETag holds four comma-separated numbers, so "1,5,0,1" gives ENOFlag 1,
					// ENOPackage 5, Compress 0 and Encrypt 1; a malformed value throws and is
					// ignored, leaving any fields already set.
					String s[] = ENOUtils.split(strETag, ",");
					ENOFlag = Byte.parseByte(s[0].trim());
					ENOPackage = Integer.parseInt(s[1].trim());
					Compress = Byte.parseByte(s[2].trim());
					Encrypt = Byte.parseByte(s[3].trim());					
				} else {
					ENOFlag = -1;
					Compress = 0;
					Encrypt = 0;
				}
				strETag = null;
			} catch (java.lang.Exception e) {
			}
	
			m_nContentLength = m_conn.getContentLength();
			if (m_nContentLength > 0) {
				if (data == null) {
					ByteArrayOutputStream content = new ByteArrayOutputStream();
					byte[] piece = new byte[256];
	
					int nReadCount = 0;
					int nReadTotal = 0;
					// Asks for at most 256 bytes per read and never past the declared length, so
					// 600 bytes are requested as 256, 256 and 88. A -1 ends the loop early with
					// what arrived, and a read error returns the partial bytes.
					while ((nReadTotal < m_nContentLength) && (nReadCount != -1)) {
						int nPiece = 256;
						if ((m_nContentLength - nReadTotal) <= 256) {
							nPiece = m_nContentLength - nReadTotal;
						}
						try {
							nReadCount = m_is.read(piece, 0, nPiece);
							if (nReadCount > 0) {
								content.write(piece, 0, nReadCount);
								nReadTotal += nReadCount;
							}
						} catch (java.lang.Exception e) {
							m_strErrMsg = m_strErrMsg + "read exception.\r\n"
									+ ixretix.java.lang.Exception.toString(e);
							return content.toByteArray();
						}
					}
					data = content.toByteArray();
				} else {
					data = readByteArrayFromStream();
				}
			} else {
				// A length of 0, or -1 when unknown, reads until end of stream instead.
				data = readByteArrayFromStream();
			}
		}
	
		return data;
	}

	public boolean sendRequest(String strRequestMsg, byte[] data) {
		boolean ret = true;

		try {
			if (data != null) {
				// Without a body the connection keeps its default request method, and
				// Content-Length is sent as 0.
				m_conn.setRequestMethod("POST");
			}
			m_conn.setRequestProperty("Content-Length", Integer.toString((data == null) ? 0 : data.length));			
			if (m_os == null) {
				m_os = new DataOutputStream(m_conn.getOutputStream());
			}			
		} catch (java.lang.Exception e) {
			m_strErrMsg = m_strErrMsg + "openDataOutputStream exception.\r\n" + ixretix.java.lang.Exception.toString(e);
		}
		
		if (m_os == null) {								
			ret = false;
		}
			
		if (data != null) {
			try {					
				m_os.write(data);								
			} catch (java.lang.Exception e) {					
				m_strErrMsg = m_strErrMsg + "write exception.\r\n" + ixretix.java.lang.Exception.toString(e);					
				return false;
			}
		}

		return ret;
	}
}
