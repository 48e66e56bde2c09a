/*
 * A connection type over a host and port whose operations perform no I/O: connect and isConnected
 * report false, getResponse yields null, and sendRequest reports true.
 */
package com.talvirex.kjava.net;

public class ENOSocketConn extends ENONetConnection{
	public ENOSocketConn(String host, int port){
		super(host, port);
	}
	public ENOSocketConn(String host, int port, boolean withbind){
		super(host, port, withbind);
	}
	public void close() {
	}
	
	public boolean connect() {
		return false;
	}

	
	public byte[] getResponse() {
		return null;
	}
	
	public boolean isConnected() {
		return false;
	}
	
	public boolean sendRequest(String strName, byte[] data) {
		return true;
	}
}
