// Broker server stand-in: the system functions (session 100/1, menu and configuration 100/2, phone
// registration 100/3), a small working replacement for the broker's server, for tests and local runs.
package broker;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Random;

/**
 * Data: rsa-private.txt (n, d of the key whose public half the app ships), phones.txt (phone, check
 * word: phones registered at start), menu.txt (the sys.menu rows), conf.txt (the sys.conf rows).
 */
class Logon {
	/** prd_soft_versn; the client compares its [0,3) and [6,..) with its own version. */
	static final String VERSION = "3.6.2.0.0.1";

	private final BrokerServer server;
	private final Map<String, String> phones = new HashMap<>();
	private final BigInteger n, d;
	private final Random random = new Random();

	Logon(BrokerServer server) throws IOException {
		this.server = server;
		for (String[] r : BrokerServer.readTable("phones.txt"))
			phones.put(r[0], r[1]);
		Map<String, String> rsa = new HashMap<>();
		for (String[] r : BrokerServer.readTable("rsa-private.txt"))
			rsa.putAll(BrokerServer.parse(r[0]));
		n = new BigInteger(rsa.get("n"), 16);
		d = new BigInteger(rsa.get("d"), 16);
		server.register("100/1", this::session);
		server.register("100/2", this::menu);
		server.register("100/3", this::register);
	}

	/**
	 * Opens a session keyed by userKey (hex of the RSA-encrypted key). isok is 1 when loginType is 1
	 * and loginPwd is MD5(loginID + check word) of a registered phone, else 0.
	 */
	private byte[] session(Map<String, String> req, BrokerServer.Session s) throws Exception {
		if (req.get("userKey") == null)
			throw new Exception("缺少会话密钥");
		byte[] key = new BigInteger(1, HexFormat.of().parseHex(req.get("userKey"))).modPow(d, n).toByteArray();
		int i = 0;
		while (i < key.length && key[i] == 0)
			i++;
		BrokerServer.Session ns = server.openSession(Arrays.copyOfRange(key, i, key.length));
		String phone = req.getOrDefault("loginID", "");
		String word = phones.get(phone);
		boolean ok = "1".equals(req.get("loginType")) && word != null
				&& HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest((phone + word).getBytes(StandardCharsets.UTF_8)))
						.equalsIgnoreCase(req.get("loginPwd"));
		return new Tcrs("").field("session", "", Tcrs.TEXT).field("isok", "", Tcrs.BYTE)
				.field("prd_soft_versn", "", Tcrs.TEXT).field("reginfo", "", Tcrs.TEXT).field("help", "", Tcrs.TEXT)
				.field("popmsg", "", Tcrs.TEXT).field("refresh", "", Tcrs.TEXT).field("servurl", "", Tcrs.TEXT)
				.field("prd_updateinfo", "", Tcrs.TEXT)
				.row(ns.id, ok ? 1 : 0, VERSION, "本机尚未注册，请输入11位手机号码注册。",
						"注册后凭手机号码和校验码登录；更换手机或清除注册信息后请重新注册。", "0", "1", "", "")
				.bytes();
	}

	/** The sets sys.menu (uid, parent uid (-1 = top), name, page?params, image, property) and sys.conf. */
	private byte[] menu(Map<String, String> req, BrokerServer.Session s) throws IOException {
		Tcrs menu = new Tcrs("sys.menu").field("uid", "", Tcrs.INT).field("puid", "", Tcrs.INT)
				.field("name", "", Tcrs.TEXT).field("page", "", Tcrs.TEXT).field("img", "", Tcrs.TEXT)
				.field("prop", "", Tcrs.SHORT);
		for (String[] r : BrokerServer.readTable("menu.txt"))
			menu.row(Integer.valueOf(r[0]), Integer.valueOf(r[1]), r[2], r[3], r[4], Short.valueOf(r[5]));
		Tcrs conf = new Tcrs("sys.conf").field("key", "", Tcrs.TEXT).field("value", "", Tcrs.TEXT);
		for (String[] r : BrokerServer.readTable("conf.txt"))
			conf.row(r[0], r[1]);
		return Tcrs.join(menu.bytes(), conf.bytes());
	}

	/** Registers mobile (11 digits) with a new six-digit check word, the reply's field 0. */
	private byte[] register(Map<String, String> req, BrokerServer.Session s) throws Exception {
		String phone = req.getOrDefault("mobile", "");
		if (!phone.matches("\\d{11}"))
			throw new Exception("手机号码应为11位数字");
		String word = String.format("%06d", random.nextInt(1000000));
		phones.put(phone, word);
		return new Tcrs("").field("checkword", "", Tcrs.TEXT).row(word).bytes();
	}
}
