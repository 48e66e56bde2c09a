package com.talvirex.kjava.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import com.talvirex.protocol.ENOBodyBuilder;
import com.talvirex.protocol.ENOBodyParser;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.AppTest;
import com.lorvoza.android.system.SystemHUB;

/** The comm thread and the transports, against the broker server stand-in. */
public class ENOCommServTest extends AppTest {

	/** One request: its body, and the reply its parser got. */
	static class Req implements ENOBodyBuilder, ENOBodyParser, NetNotifier {
		final String body;
		volatile boolean done, error;
		byte[] reply;

		Req(String body) {
			this.body = body;
		}

		public Object buildRequestData() {
			return body;
		}

		public void parseRequestData(byte[] buf, boolean isError) {
			reply = buf;
			error = isError;
			done = true;
		}

		public void onNotify(String id) {
		}
	}

	/** The app started, its session open and the comm thread idle. */
	static ENOCommServ started() {
		launch();
		waitFor(() -> SystemHUB.m_session != null);
		return SystemHUB.getCommServ();
	}

	static Req sectors(ENOCommServ cs) {
		Req r = new Req("");
		cs.setCommand(100, 32, r, r, r);
		waitFor(() -> r.done);
		return r;
	}

	static boolean isSectors(Req r) {
		return r.reply != null && !new TCRS(r.reply).toString("sectorcode").isEmpty();
	}

	/**
	 * A request sent before the comm thread takes up the one before is dropped, and the first one runs with its own
	 * parser; a wakeup without a request sends nothing.
	 */
	@Test
	public void theCommThreadRunsEachRequestOnce() throws Exception {
		ENOCommServ cs = started();
		Req first = new Req(""), second = new Req("");
		synchronized (cs) { // the comm thread is not scheduled before both are sent
			cs.setCommand(100, 32, first, first, first);
			cs.setCommand(100, 33, second, second, second);
		}
		waitFor(() -> first.done);
		assertTrue(isSectors(first));
		assertFalse(second.done);

		first.done = false;
		synchronized (cs) {
			cs.notifyAll();
		}
		Thread.sleep(300);
		waitFor(() -> true);
		assertFalse(first.done);
	}

	/** A request built whole by its screen, sent with no session (as after logout), logs in and is served. */
	@Test
	public void aRequestWithoutSessionIsServed() {
		ENOCommServ cs = started();
		SystemHUB.clearSession();
		Req r = new Req("tc_mfuncno=100&tc_sfuncno=32");
		cs.setCommand(r, r, r);
		waitFor(() -> r.done);
		assertTrue(isSectors(r));
	}

	/** A refused re-login fails its request, and the next request whose session expired logs in again. */
	@Test
	public void aRefusedReloginFailsAndTheNextOneLogsIn() {
		ENOCommServ cs = started();
		String loginCmd = cs.m_strLoginCmd;
		cs.setLoginCmd("softName=" + SystemHUB.m_SoftID);
		SystemHUB.m_session = "0";
		Req refused = sectors(cs);
		assertNull(refused.reply);
		assertTrue(refused.error);
		cs.setLoginCmd(loginCmd);
		assertTrue(isSectors(sectors(cs)));
	}

	/** The socket transport reaches the given port, reads a chunked reply, and keeps the address of a failed connect. */
	@Test
	public void transportsReachThePortReadChunksAndKeepTheAddress() {
		ENOHttpVSocketConn sock = new ENOHttpVSocketConn("127.0.0.1", server.getPort());
		assertNotNull(sock.getData(null, "tc_mfuncno=100&tc_sfuncno=32".getBytes()));

		sock.m_is = new DataInputStream(new ByteArrayInputStream(
				"HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n2\r\nde\r\n0\r\n\r\n".getBytes()));
		assertArrayEquals("abcde".getBytes(), sock.getResponse());

		ENONetConnection conn = new ENONetConnection("127.0.0.1", server.getPort());
		conn.getData("x", null);
		conn.getData("x", null);
		assertEquals("127.0.0.1/x", conn.m_addr);
	}
}
