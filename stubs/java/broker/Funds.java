// Broker server stand-in: new share subscription (100/18-20, 100/30) and funds (100/21-26, 504/24, 500/36-49), a
// small working replacement for the broker's server, for tests and local runs. State starts from
// stubs/data/newissues.txt, stubs/data/funds.txt and the golden-financing products of stubs/data/wealth.txt, and
// changes only by requests.
package broker;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Issues are open for subscription on one day, given in days from today; a subscription takes the cash at once.
 * Fund state is kept per customer (custid): holdings with their dividend method, the day's fund orders, and the
 * fund companies where the customer has a fund account (those of the funds held, and those opened by 500/44).
 */
public class Funds {
	static final String[] DIVIDEND = { "红利转投", "现金分红" };
	/** Columns of a fund row of funds.txt (after its "fund" column). */
	static final int CODE = 0, NAME = 1, TA = 2, COMPANY = 3, STYLE = 4, STYLENAME = 5, STATUS = 6, STATUSNAME = 7,
			NAV = 8;

	/** A new issue of newissues.txt; next is its next allotment number. */
	static class Issue {
		String code, name, market;
		LocalDate day, listing;
		BigDecimal price, pe;
		int issued, max;
		long next;

		/** Shares per allotment number: 1000 in Shanghai, 500 in Shenzhen. */
		int unit() {
			return market.equals("1") ? 1000 : 500;
		}
	}

	static class Holding {
		BigDecimal shares, avl;
		int dividend;
	}

	static class Order {
		String sno, code, kind, status = "已报";
		BigDecimal qty, amount;
	}

	/** One customer's funds. */
	static class Book {
		final Map<String, Holding> holdings = new LinkedHashMap<>();
		final List<Order> orders = new ArrayList<>();
		final Set<String> companies = new LinkedHashSet<>();
		String[] customer;
	}

	private final List<Issue> issues = new ArrayList<>();
	private final Map<String, String[]> funds = new LinkedHashMap<>();
	/** The golden-financing products of wealth.txt, in a fund row's columns: held and redeemed as funds, listed by none. */
	private final Map<String, String[]> products = new HashMap<>();
	private final Map<String, Book> books = new HashMap<>();
	private int sno = 1;

	public Funds(BrokerServer server) throws IOException {
		for (String[] r : BrokerServer.readTable("newissues.txt")) {
			Issue i = new Issue();
			i.code = r[0];
			i.name = r[1];
			i.market = r[2];
			i.day = LocalDate.now().plusDays(Integer.parseInt(r[3]));
			i.price = new BigDecimal(r[4]);
			i.issued = Integer.parseInt(r[5]);
			i.pe = new BigDecimal(r[6]);
			i.max = Integer.parseInt(r[7]);
			i.next = Long.parseLong(r[8]);
			i.listing = LocalDate.now().plusDays(Integer.parseInt(r[9]));
			issues.add(i);
		}
		for (String[] r : BrokerServer.readTable("wealth.txt"))
			if (r[0].equals("fund"))
				products.put(r[1], new String[] { r[1], r[2], "", r[3], "", "", "2", r[5], r[4] });
		for (String[] r : BrokerServer.readTable("funds.txt")) {
			Book b = r[0].equals("fund") ? null : books.computeIfAbsent(r[1], k -> new Book());
			switch (r[0]) {
			case "fund":
				funds.put(r[1], Arrays.copyOfRange(r, 1, r.length));
				break;
			case "customer":
				b.customer = r;
				break;
			case "holding":
				Holding h = new Holding();
				h.shares = h.avl = new BigDecimal(r[3]);
				h.dividend = Integer.parseInt(r[4]);
				b.holdings.put(r[2], h);
				b.companies.add(fund(r[2])[TA]);
				break;
			case "order":
				order(b, r[2], r[3], new BigDecimal(r[4]), new BigDecimal(r[5]));
				break;
			}
		}
		server.register("100/18", this::issues);
		server.register("100/30", this::quota);
		server.register("100/19", this::trial);
		server.register("100/20", this::subscribe);
		server.register("100/21", (req, s) -> kinds(TA, COMPANY));
		server.register("500/48", (req, s) -> kinds(TA, COMPANY));
		server.register("100/22", (req, s) -> kinds(STYLE, STYLENAME));
		server.register("100/23", (req, s) -> kinds(STATUS, STATUSNAME));
		server.register("100/26", this::search);
		server.register("504/24", this::netValues);
		server.register("500/41", this::holdings);
		server.register("500/42", (req, s) -> orders(req, s, false));
		server.register("500/43", (req, s) -> orders(req, s, true));
		server.register("500/36", this::redeem);
		server.register("500/37", this::cancel);
		server.register("500/39", this::dividend);
		server.register("500/49", this::customer);
		server.register("500/44", this::open);
	}

	/** A fund of funds.txt or a golden-financing product. */
	private String[] fund(String code) {
		return funds.getOrDefault(code, products.get(code));
	}

	private Book book(Map<String, String> req, BrokerServer.Session s) throws Exception {
		return books.computeIfAbsent(Trade.trader(req, s).custid, k -> new Book());
	}

	private Issue issue(String code) throws Exception {
		for (Issue i : issues)
			if (i.code.equals(code))
				return i;
		throw new Exception("没有新股" + code);
	}

	/** The issues of the markets asked for, with their listing day; status "0" marks those open today. */
	private byte[] issues(Map<String, String> req, BrokerServer.Session s) {
		List<String> markets = Arrays.asList(req.getOrDefault("market", "").split(","));
		Tcrs t = new Tcrs("").field("stkname", "股票名称", Tcrs.TEXT).field("stkcode", "申购代码", Tcrs.TEXT)
				.field("price", "发行价格", Tcrs.FLOAT).field("appdate", "申购日期", Tcrs.TEXT)
				.field("issued", "发行数量", Tcrs.INT).field("pe", "发行市盈率", Tcrs.FLOAT)
				.field("maxqty", "申购上限", Tcrs.INT).field("ipodate", "上市时间", Tcrs.TEXT)
				.field("status", "状态", Tcrs.TEXT);
		for (Issue i : issues)
			if (markets.contains(i.market))
				t.row(i.name, i.code, i.price, i.day.format(DateTimeFormatter.BASIC_ISO_DATE), i.issued, i.pe, i.max,
						i.listing.format(DateTimeFormatter.BASIC_ISO_DATE), i.day.equals(LocalDate.now()) ? "0" : "1");
		return t.bytes();
	}

	/** The shares of i the money buys, in whole allotment units. */
	private static int units(BigDecimal money, Issue i) {
		return money.divide(i.price, 0, RoundingMode.DOWN).intValue() / i.unit() * i.unit();
	}

	/** The most shares of i the cash buys, within the issue's limit. */
	private static int most(BigDecimal cash, Issue i) {
		return Math.min(i.max, units(cash, i));
	}

	/** Set 0 the cash (fundavl); set 1 per code in stkcode: stkname, stkcode, price, maxqty, maxbuy. */
	private byte[] quota(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Trade.Account a = Trade.trader(req, s);
		Tcrs t = new Tcrs("").field("stkname", "股票名称", Tcrs.TEXT).field("stkcode", "申购代码", Tcrs.TEXT)
				.field("price", "发行价格", Tcrs.FLOAT).field("maxqty", "申购上限", Tcrs.INT)
				.field("maxbuy", "最大可申购", Tcrs.INT);
		for (String code : req.get("stkcode").split(",")) {
			Issue i = issue(code);
			t.row(i.name, i.code, i.price, i.max, most(a.cash, i));
		}
		return Tcrs.join(new Tcrs("").field("fundavl", "可用资金", Tcrs.TEXT).row(a.cash).bytes(), t.bytes());
	}

	/** Refuses quantities of codes that are not open today, over an issue's limit, or that the cash does not cover. */
	private static void check(Trade.Account a, List<Issue> codes, List<Integer> qty) throws Exception {
		BigDecimal total = BigDecimal.ZERO;
		for (int k = 0; k < codes.size(); k++) {
			Issue i = codes.get(k);
			if (!i.day.equals(LocalDate.now()))
				throw new Exception(i.name + "(" + i.code + ")今日不能申购");
			if (qty.get(k) > i.max)
				throw new Exception(i.name + "(" + i.code + ")申购数量超过上限" + i.max + "股");
			total = total.add(i.price.multiply(BigDecimal.valueOf(qty.get(k))));
		}
		if (total.compareTo(a.cash) > 0)
			throw new Exception("可用资金不足，申购需" + total + "元");
	}

	/**
	 * The shares per code of codes under policyid with params (one per code): 0 shares as given, 1 the cash shared
	 * equally, 2 the given percent of the cash, 3 the given amount; amounts buy whole allotment units. Rows: code,
	 * name, price, shares, amount, market.
	 */
	private byte[] trial(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Trade.Account a = Trade.trader(req, s);
		String[] codes = req.get("codes").split(","), params = req.getOrDefault("params", "").split(",", -1);
		int policy = Integer.parseInt(req.get("policyid"));
		List<Issue> list = new ArrayList<>();
		List<Integer> qty = new ArrayList<>();
		for (int k = 0; k < codes.length; k++) {
			Issue i = issue(codes[k]);
			BigDecimal p = k < params.length && !params[k].isEmpty() ? new BigDecimal(params[k]) : BigDecimal.ZERO;
			BigDecimal money = policy == 1 ? a.cash.divide(BigDecimal.valueOf(codes.length), 2, RoundingMode.DOWN)
					: policy == 2 ? a.cash.multiply(p).divide(BigDecimal.valueOf(100)) : p;
			list.add(i);
			qty.add(policy == 0 ? p.intValue() : policy == 3 ? units(money, i) : most(money, i));
		}
		check(a, list, qty);
		Tcrs t = new Tcrs("").field("stkcode", "申购代码", Tcrs.TEXT).field("stkname", "股票名称", Tcrs.TEXT)
				.field("price", "发行价格", Tcrs.FLOAT).field("qty", "申购数量", Tcrs.INT)
				.field("amount", "申购金额", Tcrs.TEXT).field("market", "市场", Tcrs.TEXT);
		for (int k = 0; k < list.size(); k++)
			t.row(list.get(k).code, list.get(k).name, list.get(k).price, qty.get(k),
					list.get(k).price.multiply(BigDecimal.valueOf(qty.get(k))), list.get(k).market);
		return t.bytes();
	}

	/**
	 * Subscribes qty shares of each of codes (trade password trdpwd): takes the cash and gives allotment numbers, kept
	 * with the account's allotments (500/23).
	 */
	private byte[] subscribe(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Trade.Account a = Trade.trader(req, s);
		if (!a.password.equals(req.get("trdpwd")))
			throw new Exception("交易密码错误");
		String[] codes = req.get("codes").split(","), qtys = req.get("qty").split(",");
		List<Issue> list = new ArrayList<>();
		List<Integer> qty = new ArrayList<>();
		for (int k = 0; k < codes.length; k++) {
			list.add(issue(codes[k]));
			qty.add(Integer.valueOf(qtys[k]));
		}
		check(a, list, qty);
		Tcrs t = new Tcrs("").field("stkcode", "申购代码", Tcrs.TEXT).field("result", "结果", Tcrs.TEXT);
		for (int k = 0; k < list.size(); k++) {
			Issue i = list.get(k);
			int n = qty.get(k) / i.unit();
			a.cash = a.cash.subtract(i.price.multiply(BigDecimal.valueOf(qty.get(k))));
			t.row(i.code, "申购" + qty.get(k) + "股已受理，配号" + i.next + "起" + n + "个");
			a.lots.add(new String[] { Trade.today(), i.code, i.name, String.valueOf(i.next), String.valueOf(n), "0" });
			i.next += n;
		}
		return t.bytes();
	}

	/** The distinct value, text pairs of two fund columns (companies, types, states). */
	private byte[] kinds(int value, int text) {
		Tcrs t = new Tcrs("").field("value", "代码", Tcrs.TEXT).field("text", "名称", Tcrs.TEXT);
		Set<String> seen = new LinkedHashSet<>();
		for (String[] f : funds.values())
			if (seen.add(f[value]))
				t.row(f[value], f[text]);
		return t.bytes();
	}

	/**
	 * The funds matching the non-empty filters tacode, style, status, ofcode and ofname (hex of UTF-16BE, part of the
	 * name), count rows after row poststr; the code is the fourth column.
	 */
	private byte[] search(Map<String, String> req, BrokerServer.Session s) {
		String name = new String(HexFormat.of().parseHex(req.getOrDefault("ofname", "")), StandardCharsets.UTF_16BE);
		String from = req.getOrDefault("poststr", "");
		int after = from.isEmpty() ? 0 : Integer.parseInt(from), count = Integer.parseInt(req.getOrDefault("count", "20"));
		Tcrs t = new Tcrs("").field("ofname", "基金名称", Tcrs.TEXT).field("nav", "单位净值", Tcrs.FLOAT)
				.field("company", "基金公司", Tcrs.TEXT).field("ofcode", "基金代码", Tcrs.TEXT)
				.field("style", "基金类型", Tcrs.TEXT).field("status", "基金状态", Tcrs.TEXT)
				.field("poststr", "", Tcrs.TEXT);
		int n = 0;
		for (String[] f : funds.values())
			if (is(req, "tacode", f[TA]) && is(req, "style", f[STYLE]) && is(req, "status", f[STATUS])
					&& is(req, "ofcode", f[CODE]) && f[NAME].contains(name) && ++n > after && n <= after + count)
				t.row(f[NAME], new BigDecimal(f[NAV]), f[COMPANY], f[CODE], f[STYLENAME], f[STATUSNAME], n);
		return t.bytes();
	}

	private static boolean is(Map<String, String> req, String key, String value) {
		String v = req.getOrDefault(key, "");
		return v.isEmpty() || v.equals(value);
	}

	/** Net values of the funds in ofcode (comma-separated); the code is the fourth column. */
	private byte[] netValues(Map<String, String> req, BrokerServer.Session s) {
		Tcrs t = new Tcrs("").field("FundName", "基金名称", Tcrs.TEXT).field("UnitNetValue", "单位净值", Tcrs.FLOAT)
				.field("FundStatus", "基金状态", Tcrs.TEXT).field("TradingCode", "基金代码", Tcrs.TEXT);
		for (String code : req.getOrDefault("ofcode", "").split(",")) {
			String[] f = fund(code);
			if (f != null)
				t.row(f[NAME], new BigDecimal(f[NAV]), f[STATUSNAME], code);
		}
		return t.bytes();
	}

	/** The customer's fund holdings, with their value at the net value and the dividend method. */
	private byte[] holdings(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Tcrs t = new Tcrs("").field("ofname", "基金名称", Tcrs.TEXT).field("ofcode", "基金代码", Tcrs.TEXT)
				.field("ofbal", "基金份额", Tcrs.TEXT).field("ofavl", "可用份额", Tcrs.TEXT)
				.field("nav", "单位净值", Tcrs.FLOAT).field("value", "参考市值", Tcrs.TEXT)
				.field("dividmethod", "分红方式", Tcrs.TEXT);
		for (Map.Entry<String, Holding> e : book(req, s).holdings.entrySet()) {
			String[] f = fund(e.getKey());
			BigDecimal nav = new BigDecimal(f[NAV]);
			t.row(f[NAME], e.getKey(), e.getValue().shares, e.getValue().avl, nav,
					nav.multiply(e.getValue().shares).setScale(2, RoundingMode.HALF_UP), DIVIDEND[e.getValue().dividend]);
		}
		return t.bytes();
	}

	/** The day's fund orders; with open only those still cancellable. */
	private byte[] orders(Map<String, String> req, BrokerServer.Session s, boolean open) throws Exception {
		Tcrs t = new Tcrs("").field("ofname", "基金名称", Tcrs.TEXT).field("ofcode", "基金代码", Tcrs.TEXT)
				.field("kind", "业务", Tcrs.TEXT).field("orderqty", "委托份额", Tcrs.TEXT)
				.field("orderamt", "委托金额", Tcrs.TEXT).field("state", "状态", Tcrs.TEXT)
				.field("sno", "委托编号", Tcrs.TEXT);
		for (Order o : book(req, s).orders)
			if (!open || o.status.equals("已报"))
				t.row(fund(o.code)[NAME], o.code, o.kind, o.qty, o.amount, o.status, o.sno);
		return t.bytes();
	}

	private Order order(Book b, String code, String kind, BigDecimal qty, BigDecimal amount) {
		Order o = new Order();
		o.sno = String.valueOf(sno++);
		o.code = code;
		o.kind = kind;
		o.qty = qty;
		o.amount = amount;
		b.orders.add(o);
		if (kind.equals("赎回"))
			b.holdings.get(code).avl = b.holdings.get(code).avl.subtract(qty);
		return o;
	}

	/** Redeems orderqty shares of ofcode: they leave the available shares until the order is cancelled. */
	private byte[] redeem(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Book b = book(req, s);
		String code = req.get("ofcode");
		Holding h = b.holdings.get(code);
		BigDecimal qty = new BigDecimal(req.get("orderqty"));
		if (h == null)
			throw new Exception("没有持有基金" + code);
		if (!fund(code)[STATUS].equals("2"))
			throw new Exception("该基金当前不能赎回");
		if (qty.signum() <= 0 || qty.compareTo(h.avl) > 0)
			throw new Exception("赎回份额须大于0且不超过可用份额" + h.avl);
		Order o = order(b, code, "赎回", qty,
				qty.multiply(new BigDecimal(fund(code)[NAV])).setScale(2, RoundingMode.HALF_UP));
		return new Tcrs("").field("sno", "委托编号", Tcrs.TEXT).row(o.sno).bytes();
	}

	/** Cancels the open order sno: a redemption gives back its shares, a purchase its amount. */
	private byte[] cancel(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Trade.Account a = Trade.trader(req, s);
		Book b = book(req, s);
		for (Order o : b.orders)
			if (o.sno.equals(req.get("sno")) && o.status.equals("已报")) {
				o.status = "已撤";
				if (o.kind.equals("赎回"))
					b.holdings.get(o.code).avl = b.holdings.get(o.code).avl.add(o.qty);
				else
					a.cash = a.cash.add(o.amount);
				return new Tcrs("").field("sno", "委托编号", Tcrs.TEXT).row(o.sno).bytes();
			}
		throw new Exception("委托" + req.get("sno") + "不能撤单");
	}

	/** Keeps dividmethod (0 reinvest, 1 cash) for the held fund ofcode. */
	private byte[] dividend(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Holding h = book(req, s).holdings.get(req.get("ofcode"));
		if (h == null)
			throw new Exception("没有持有基金" + req.get("ofcode"));
		h.dividend = Integer.parseInt(req.get("dividmethod"));
		return new Tcrs("").field("ofcode", "基金代码", Tcrs.TEXT).field("dividmethod", "分红方式", Tcrs.TEXT)
				.row(req.get("ofcode"), DIVIDEND[h.dividend]).bytes();
	}

	/** The customer's details: custname, ~sex, idno, addr, postid. */
	private byte[] customer(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Tcrs t = new Tcrs("").field("custname", "客户姓名", Tcrs.TEXT).field("~sex", "性别", Tcrs.TEXT)
				.field("idno", "证件号码", Tcrs.TEXT).field("addr", "联系地址", Tcrs.TEXT)
				.field("postid", "邮政编码", Tcrs.TEXT);
		String[] c = book(req, s).customer;
		if (c != null)
			t.row(Trade.trader(req, s).name, c[2], c[3], c[4], c[5]);
		return t.bytes();
	}

	/** Opens a fund account at company tacode for the customer whose identity number is idno. */
	private byte[] open(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Book b = book(req, s);
		String ta = req.get("tacode");
		if (b.customer == null || !b.customer[3].equals(req.get("idno")))
			throw new Exception("证件号码与客户资料不符");
		if (!b.companies.add(ta))
			throw new Exception("已在该基金公司开户");
		return new Tcrs("").field("tacode", "基金公司", Tcrs.TEXT).field("ofacct", "基金账号", Tcrs.TEXT)
				.row(ta, ta + Trade.trader(req, s).custid).bytes();
	}
}
