// Broker server stand-in: a small working replacement for the broker's server, for tests and local runs.
// HTTP on 127.0.0.1; reads the client's form, keeps sessions, and hands each "mfuncno/sfuncno" to a handler.
package broker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests are POST bodies of the form {@code k=v&k=v...} (no URL-decoding, '+' kept, UTF-8).
 * {@code TC_ENCRYPT=36} moves the non-{@code tc_} items into {@code TC_REQDATA}: base64 of
 * Blowfish/ECB, zero-padded, under the session key, cut to {@code TC_REQLENGTH}. Every function but
 * 100/1 needs {@code TC_SESSION={id}} naming an open session, else the reply has flag 100.
 * Replies carry {@code ETag: flag,package,compress,encrypt} (always sent unencoded): flag 0 with
 * TCRS sets back to back, or a flag above 0 with bare UTF-16BE error text.
 */
public class BrokerServer {

	/** Answers one function: the request items and the caller's session (null only for 100/1). */
	public interface Handler {
		byte[] handle(Map<String, String> req, Session session) throws Exception;
	}

	/** An open session: the Blowfish key the client sent in userKey, and room for the desks' state. */
	public static class Session {
		public final String id;
		public final byte[] key;
		public final Map<String, Object> state = new HashMap<>();

		Session(String id, byte[] key) {
			this.id = id;
			this.key = key;
		}
	}

	private final HttpServer server;
	private final Map<String, Handler> handlers = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Random random = new Random();

	public BrokerServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::exchange);
		new Logon(this);
		new Market(this);
		new Trade(this);
		new Margin(this);
		new Funds(this);
		new Service(this);
		new Info(this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		BrokerServer s = new BrokerServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("broker server on 127.0.0.1:" + s.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Serves function "mfuncno/sfuncno", e.g. "100/1", with h. */
	public void register(String func, Handler h) {
		handlers.put(func, h);
	}

	/** The handler of func, null if none: a desk serving a variant of another desk's function wraps it. */
	public Handler handler(String func) {
		return handlers.get(func);
	}

	Session openSession(byte[] key) {
		Session s = new Session(Long.toHexString(random.nextLong() >>> 1), key);
		sessions.put(s.id, s);
		return s;
	}

	/**
	 * The rows of a tab-separated file in the data directory (system property broker.data, default
	 * stubs/data); blank lines and lines starting with '#' are skipped.
	 */
	public static List<String[]> readTable(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("broker.data", "stubs/data"), name))) {
			if (!line.isBlank() && !line.startsWith("#"))
				rows.add(line.split("\t", -1));
		}
		return rows;
	}

	private void exchange(HttpExchange ex) throws IOException {
		Map<String, String> req = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String func = req.get("tc_mfuncno") + "/" + req.get("tc_sfuncno");
		String sid = req.getOrDefault("TC_SESSION", "").replace("{", "").replace("}", "");
		Session session = sessions.get(sid);
		int flag = 0;
		byte[] body;
		if (session == null && !func.equals("100/1")) {
			flag = 100;
			body = "会话已失效，请重新登录".getBytes(StandardCharsets.UTF_16BE);
		} else {
			try {
				if ("36".equals(req.get("TC_ENCRYPT")))
					req.putAll(parse(decrypt(req, session.key)));
				Handler h = handlers.get(func);
				if (h == null)
					throw new Exception("不支持的功能号" + func);
				body = h.handle(req, session);
			} catch (Exception e) {
				body = Tcrs.error(String.valueOf(e.getMessage()));
			}
		}
		ex.getResponseHeaders().set("ETag", flag + ",0,0,0");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String decrypt(Map<String, String> req, byte[] key) throws Exception {
		Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "Blowfish"));
		byte[] plain = c.doFinal(Base64.getDecoder().decode(req.get("TC_REQDATA")));
		return new String(Arrays.copyOf(plain, Integer.parseInt(req.get("TC_REQLENGTH"))), StandardCharsets.UTF_8);
	}

	/** Splits at '&' and each item at its first '='; items without '=' are dropped, a later key wins. */
	static Map<String, String> parse(String form) {
		Map<String, String> m = new HashMap<>();
		for (String item : form.split("&")) {
			int eq = item.indexOf('=');
			if (eq > 0)
				m.put(item.substring(0, eq), item.substring(eq + 1));
		}
		return m;
	}
}
