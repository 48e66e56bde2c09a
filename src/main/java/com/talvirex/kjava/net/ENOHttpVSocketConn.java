/*
 * Speaks HTTP/1.1 by hand over a raw Socket, writing the request line and headers itself and
 * parsing the reply header byte by byte. sendRequest writes the request through m_os. getResponse
 * opens m_is and calls ReadSocketHeader to check for a 200 status and pick up the body length and
 * flag headers. It then reads a fixed-length body, a chunked body or everything until the stream
 * closes. isEnd and isChunked carry the header result from ReadSocketHeader to getResponse, and
 * both constructors set m_fKeepAlive to true whatever is passed, so getData leaves the socket open
 * after a good reply.
 */
package com.talvirex.kjava.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class ENOHttpVSocketConn extends ENONetConnection {
	/**
	 * Byte values of CR and LF, compared against each byte read from the stream.
	 */
	public byte crlf13 = 13;
	public byte crlf10 = 10;
	/**
	 * Reused buffer that getchunkedResponse resets and then fills with the de-chunked body.
	 */
	public ByteArrayOutputStream chunkedData = new ByteArrayOutputStream();
	/**
	 * True means no body is read; ReadSocketHeader clears it on reaching the end of the header and
	 * sets it again on a non-200 status.
	 */
	public boolean isEnd = true;
	public boolean isChunked = false;
	public Socket m_conn = null;

	public ENOHttpVSocketConn(String szAddr, int iPort) {
		super(szAddr, iPort);
		m_fKeepAlive = true;
	}

	public ENOHttpVSocketConn(String szAddr, int iPort, boolean bKeepAlive) {
		super(szAddr, iPort, bKeepAlive);
		m_fKeepAlive = true;
	}

	/**
	 * Reads the status line and headers one byte at a time until four CR/LF bytes arrive in a row,
	 * the CRLFCRLF that ends the header, then parses fields from the collected text.
	 */
	public void ReadSocketHeader() {
		int ch;
		int crCount = 0;
		StringBuffer buf = new StringBuffer();
		try {
			while ((ch = m_is.read()) != -1) {
				// Any other byte resets the count, so the single CRLF ending each header line
				// never reaches four.
				if ((ch == crlf13) || (ch == crlf10))
					crCount++;
				else
					crCount = 0;

				buf = buf.append((char) ch);

				// the header is complete only when the blank line is reached
				if (crCount == 4) {
					isEnd = false;
					break;
				}
			}
		} catch (java.io.IOException e) {
			m_strErrMsg = m_strErrMsg + "Read Http Header Error!"
					+ e.getMessage();
			return;
		}

		String sCode = (new String(buf)).toUpperCase();
		if (sCode.indexOf("200 OK") == -1) {
			isEnd = true;
			return;
		}

		// For a chunked reply m_nContentLength stays 0, which sends getResponse to
		// getchunkedResponse; the flag headers below are not parsed in that case.
		if (sCode.indexOf("TRANSFER-ENCODING: CHUNKED") != -1) {
			isChunked = true;
			return;
		}

		// getHeaderField skips one character after the key, so with the colon in the key
		// "Content-Length: 42" yields "42".
		String lenStr = getHeaderField(new String(buf), "CONTENT-LENGTH:");
		if (lenStr != null)
			m_nContentLength = Integer.parseInt(lenStr);
		else
			m_strErrMsg = m_strErrMsg + "得到content-length时发生异常！";

		// With no colon in this key the skipped character is the colon itself, so "ENO-Flag: 3"
		// yields " 3", hence the trim.
		String ENOFlagStr = getHeaderField(new String(buf), "ENO-Flag");
		if ((ENOFlagStr != null))
			ENOFlag = Byte.parseByte(ENOFlagStr.trim());
		else
			ENOFlag = -1;

		String encodingStr = getHeaderField(new String(buf), "Content-Encoding");	
		if ((encodingStr != null) && (!"".equals(encodingStr))) {
			// The value holds two numbers split at the first comma, so " 1,0" gives Compress 1 and
			// Encrypt 0.
			Compress = Byte.parseByte(encodingStr.substring(0,encodingStr.indexOf(",")).trim());
			Encrypt = Byte.parseByte(encodingStr.substring(encodingStr.indexOf(",")+1).trim());					
		} else {			
			Compress = 0;
			Encrypt = 0;
		}
	}

	public void close() {
		super.close();

		if (m_conn != null) {
			try {
				m_conn.close();
			} catch (java.lang.Exception e) {
			}
			m_conn = null;
		}
	}

	public boolean connect() {
		setUrl(m_addr);
		android.util.Log.i("DebugInfo", "URL:" + m_addr);
		if (m_conn == null) {
			try {
				ResetURL();
				android.util.Log.i("DebugInfo", "OpenURL:" + m_addr);
				// m_addr is passed as the host name unchanged.
				m_conn = new Socket(m_addr, m_port);

				// A linger of 5 seconds lets close wait up to that long for unsent data.
				m_conn.setSoLinger(true, 5);
				if (m_fKeepAlive)
					m_conn.setKeepAlive(true);

				isConnected = true;
			} catch (java.lang.Exception e) {
				m_strErrMsg = m_strErrMsg + "open exception.\r\n"
						+ ixretix.java.lang.Exception.toString(e);
				android.util.Log.i("DebugInfo", "ERROR:" + m_strErrMsg);
				isConnected = false;
			}
		}
		return isConnected;
	}

	/**
	 * Upper-cases both header text and key, so matching ignores case and the returned value is
	 * upper-case too. The value runs from one character past the key up to the next CR or LF; if
	 * none follows, the index runs past the array and the exception makes it return null.
	 */
	public String getHeaderField(String hStr, String key) {
		if (hStr == null) {
			return null;
		}
		if (key == null) {
			return null;
		}
		hStr = hStr.toUpperCase();
		key = key.toUpperCase();
		int index = hStr.indexOf(key);
		try {
			byte[] sbuf = hStr.getBytes();
			if (index == -1) {
				return null;
			}

			StringBuffer buf = new StringBuffer();
			for (int i = index + key.length() + 1;; i++) {
				if ((sbuf[i] != crlf13) && (sbuf[i] != crlf10)) {
					buf.append((char) sbuf[i]);
				} else {
					break;
				}
			}

			return buf.toString();
		} catch (java.lang.Exception ex) {
		}
		return null;
	}

	public byte[] getResponse() {
		byte[] data = null;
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
		
		m_nContentLength = 0;
	
		try {
			ReadSocketHeader();
		} catch (java.lang.Exception ex) {
			m_strErrMsg = m_strErrMsg + "ReadSocketHeader exception.\r\n"
					+ ex.getMessage();
			return null;
		}

		// A body is read only when the header ended with a blank line and the status was 200.
		if (!isEnd) {
			if (m_nContentLength > 0) {
				if (data == null) {
					ByteArrayOutputStream content = new ByteArrayOutputStream();
					byte[] piece = new byte[256];

					int nReadCount = 0;
					int nReadTotal = 0;
					// Same bounded reads as the HttpURLConnection version: at most 256 bytes each,
					// never past m_nContentLength, stopping early on -1 and returning partial
					// bytes on error.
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
							m_strErrMsg = m_strErrMsg
									+ "read exception.\r\n" + e.getMessage();
							return content.toByteArray();
						}
					}
					data = content.toByteArray();
				} else {
					data = readByteArrayFromStream();
				}
			} else {
				if (isChunked) {
					data = getchunkedResponse();
				} else {
					// No length and not chunked: read until the server closes the stream.
					data = readByteArrayFromStream();
				}
			}
		}

		return data;
	}

	/**
	 * Decodes a chunked body: each round reads a hex size line, then exactly that many bytes into
	 * chunkedData, and a size of 0 ends the loop. For example the size line "1A" reads 26 bytes.
	 */
	public byte[] getchunkedResponse() {
		int ch;
		int crCount = 0, lenBytes = 0;
		StringBuffer lenStr;
		boolean isFirstBlock = true;
		chunkedData.reset();
		do {
			crCount = 0;
			lenStr = new StringBuffer();
			try {
				while ((ch = m_is.read()) != -1) {
					// CR and LF are counted cumulatively, not reset by other bytes. The first size
					// line ends at the second one; later ones at the fourth, as the CR/LF that ends
					// the previous chunk's data comes first.
					if ((ch == crlf13 || ch == crlf10))
						crCount++;
					lenStr = lenStr.append((char) ch);

					if (isFirstBlock) {
						if (crCount == 2)
							break;
					} else {
						if (crCount == 4)
							break;
					}
				}
				isFirstBlock = false;
			} catch (IOException e) {
				m_strErrMsg = m_strErrMsg + "Read chunked Data Error!"
						+ e.getMessage();
				return null;
			}
			try {
				// trim drops the CR/LF bytes collected along with the size text before it is
				// parsed as base 16.
				lenBytes = Integer.parseInt(
						lenStr.toString().trim(), 16);
				if (lenBytes != 0) {
					int nPiece = 0, nReadCount = 0;
					byte[] data;
					while (nReadCount < lenBytes) {
						if ((lenBytes - nReadCount) > 256) {
							nPiece = 256;
						} else {
							nPiece = lenBytes - nReadCount;
						}

						data = new byte[nPiece];
						// read may return fewer bytes than asked, so nReadCount advances by the
						// count actually read.
						nPiece = m_is.read(data);

						chunkedData.write(data, 0, nPiece);
						nReadCount += nPiece;
					}
				}
			} catch (java.lang.Exception e) {
				m_strErrMsg = m_strErrMsg + "Read chunked Data Error!"
						+ e.getMessage();
				return null;
			}
		} while (lenBytes != 0);

		return chunkedData.toByteArray();
	}

	public boolean sendRequest(String strRequestMsg, byte[] data) {
		boolean ret = true;

		if (m_os == null) {
			try {
				m_os = new DataOutputStream(m_conn.getOutputStream());
			} catch (java.lang.Exception e) {
				m_strErrMsg = m_strErrMsg + "openDataOutputStream exception.\r\n";
			}
			if (m_os == null) {
				ret = false;
			}
		}

		String sendStr;
		
		// A null body means GET; otherwise POST, with a Content-Length header added below.
		if (data == null)
			sendStr = "GET /";
		else
			sendStr = "POST /";

		try {
			if (strRequestMsg != null) {
				// For example "api/x" with a 10-byte body gives "POST /api/x HTTP/1.1", a host
				// line, User-Agent, Content-Language, "Content-Length:10", a blank line, then the
				// body.
				sendStr += strRequestMsg + " HTTP/1.1\r\n";
			} else {
				sendStr += " HTTP/1.1\r\n";
			}

			// OnlineUrl is set by ResetURL in connect; through a proxy it goes in X-Online-Host
			// instead of Host.
			if (CMCC_PROXYURL != null) {
				sendStr += "X-Online-Host: " + OnlineUrl + "\r\n";
			} else {
				sendStr += "Host: " + OnlineUrl + "\r\n";
			}
			sendStr += "User-Agent: ENO KJava Client\r\n";
			sendStr += "Content-Language: "
					+ System.getProperty("microedition.locale") + "\r\n";
			if (data != null) {
				sendStr += "Content-Length:" + data.length;
				sendStr += "\r\n";
			}
			sendStr += "\r\n";
			m_os.write(sendStr.getBytes());
			if (data != null) {
				m_os.write(data);
			}
		} catch (java.lang.Exception e) {
			m_strErrMsg = m_strErrMsg + "write exception.\r\n" + ixretix.java.lang.Exception.toString(e);
			return false;
		}

		return ret;
	}
}
