// Broker server stand-in: customer service, sales-centre locations and the phone token (application 500/69, the
// code check at trade login), a small working replacement for the broker's server, for tests and local runs.
package broker;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Data: service.txt (provinces with their phone prefixes, centre locations and managers) and the centre names of
 * accounts.txt. A phone token is an HOTP seed (RFC 4226, HMAC-SHA1, 6 digits) given to an account by 500/69; its
 * counter starts at 1 and moves on with each code accepted.
 */
class Service {
	/** A token's seed and the counter its next code must use. */
	static class Token {
		byte[] seed;
		long counter = 1;
	}

	/** Keyed by the account objects of each server's trade desk, so servers do not share tokens. */
	private static final Map<Trade.Account, Token> tokens = new WeakHashMap<>();

	private final List<String[]> provinces = new ArrayList<>(), centres = new ArrayList<>();
	private final Map<String, String> names = new HashMap<>();
	private final BrokerServer.Handler login;

	Service(BrokerServer server) throws IOException {
		for (String[] r : BrokerServer.readTable("service.txt"))
			if (r[0].equals("province"))
				provinces.add(r);
			else
				centres.add(r);
		for (String[] r : BrokerServer.readTable("accounts.txt"))
			if (r[0].equals("org"))
				names.put(r[1], r[2]);
		login = server.handler("500/1");
		BrokerServer.Handler funds = server.handler("100/21");
		server.register("100/21", (req, s) -> req.containsKey("too") ? callBack(req) : funds.handle(req, s));
		server.register("500/69", this::apply);
		server.register("504/31", this::service);
		server.register("504/32", this::provinces);
		server.register("504/13", this::centres);
	}

	/**
	 * Trade login 500/1 with authtype 5: authdata must be the code of the account's token at its counter, which then
	 * moves on. Other authtypes are not checked here.
	 */
	static void checkToken(Map<String, String> req, Trade.Account a) throws Exception {
		if (!"5".equals(req.get("authtype")))
			return;
		Token t = tokens.get(a);
		if (t == null)
			throw new Exception("此认证方式没有申请");
		if (!hotp(t.seed, t.counter).equals(req.get("authdata")))
			throw new Exception("动态口令错误");
		t.counter++;
	}

	/** HOTP: HMAC-SHA1 of the 8-byte counter, dynamic truncation, 6 digits. */
	static String hotp(byte[] seed, long counter) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(seed, "HmacSHA1"));
		byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
		int o = h[19] & 0xf;
		int bin = (h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | h[o + 3] & 0xff;
		return String.format("%06d", bin % 1000000);
	}

	/**
	 * Token application: inputtype, inputid and trdpwd as at trade login (the trade desk checks them). Gives the
	 * account a new 20-byte seed, sent as hex, with its fund and shareholder accounts.
	 */
	private byte[] apply(Map<String, String> req, BrokerServer.Session s) throws Exception {
		BrokerServer.Session probe = new BrokerServer.Session("", null);
		login.handle(req, probe);
		Trade.Account a = Trade.account(probe);
		Token t = new Token();
		t.seed = new byte[20];
		new SecureRandom().nextBytes(t.seed);
		tokens.put(a, t);
		return new Tcrs("").field("custid", "", Tcrs.TEXT).field("fundidlist", "", Tcrs.TEXT)
				.field("secuidlist", "", Tcrs.TEXT).field("seed", "", Tcrs.TEXT)
				.row(a.custid, a.fundid, String.join(",", a.secuid.values()), HexFormat.of().formatHex(t.seed)).bytes();
	}

	/**
	 * Customer service rows (title, name, telephone, address): the centre of the province of the mobile's prefix,
	 * and after a trade login the account's manager and centre.
	 */
	private byte[] service(Map<String, String> req, BrokerServer.Session s) {
		Tcrs t = new Tcrs("").field("title", "", Tcrs.TEXT).field("name", "", Tcrs.TEXT).field("tel", "", Tcrs.TEXT)
				.field("addr", "", Tcrs.TEXT);
		String mobile = req.getOrDefault("mobile", "");
		for (String[] p : provinces)
			for (String prefix : p[4].split(","))
				if (mobile.startsWith(prefix))
					for (String[] c : centres)
						if (c[2].equals(p[1])) {
							t.row("您所在区域的营业部：", names.get(c[1]), c[3], c[4]);
							break;
						}
		Trade.Account a = (Trade.Account) s.state.get("trade.account");
		for (String[] c : centres)
			if (a != null && c[1].equals(a.orgid))
				t.row("您的客户经理：", c[6], c[7], "").row("您所在的营业部：", names.get(c[1]), c[3], c[4]);
		return t.bytes();
	}

	/** Asks the manager or centre whose number is too to call the registered phone (netaddr) back. */
	private byte[] callBack(Map<String, String> req) throws Exception {
		for (String[] c : centres)
			if (c[3].equals(req.get("too")) || c[7].equals(req.get("too")))
				return new Tcrs("").message("已通知" + req.get("too") + "回电至" + req.get("netaddr")).bytes();
		throw new Exception("号码" + req.get("too") + "不是客户服务号码");
	}

	/** The provinces: id, district, name. */
	private byte[] provinces(Map<String, String> req, BrokerServer.Session s) {
		Tcrs t = new Tcrs("").field("id", "", Tcrs.INT).field("district", "", Tcrs.TEXT).field("province", "",
				Tcrs.TEXT);
		for (String[] p : provinces)
			t.row(Integer.valueOf(p[1]), p[2], p[3]);
		return t.bytes();
	}

	/** The centres of province provinceid: code, name, telephone, address, location. */
	private byte[] centres(Map<String, String> req, BrokerServer.Session s) throws Exception {
		String id = req.getOrDefault("provinceid", "");
		if (provinces.stream().noneMatch(p -> p[1].equals(id)))
			throw new Exception("没有省份" + id);
		Tcrs t = new Tcrs("").field("id", "", Tcrs.INT).field("name", "", Tcrs.TEXT).field("contact", "", Tcrs.TEXT)
				.field("addr", "", Tcrs.TEXT).field("gps", "", Tcrs.TEXT);
		for (String[] c : centres)
			if (c[2].equals(id))
				t.row(Integer.valueOf(c[1]), names.get(c[1]), c[3], c[4], c[5]);
		return t.bytes();
	}
}
