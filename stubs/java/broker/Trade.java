// Broker server stand-in: the trade desk (sales centres 501/17, trade login and the 500/* functions), a small
// working replacement for the broker's server, for tests and local runs. State starts from stubs/data/accounts.txt.
package broker;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/**
 * Accounts live in memory, shared by every session; a session holds the account it logged in (500/1) and its
 * authid, which the 500/* requests of this desk must carry. The login's string result, the app's trade info, is
 * {@code custid=..&fundid=..&orgid=..&authid=..}. Markets: 0 Shenzhen A, 1 Shanghai A, 2 Shenzhen B, 3 Shanghai B.
 * An order fills whole at its price when it reaches the current price (a buy at or above it, a sell at or below
 * it; a market order at once), else it stays open until cancelled. Query replies are text columns with captions
 * after a hidden {@code poststr} (the row number), paged by {@code poststr} (the last row seen) and {@code count};
 * the transfer records (500/22), which the app does not page, come without it.
 */
public class Trade {
	static final String[] MARKETS = { "深A", "沪A", "深B", "沪B" }, CURRENCIES = { "人民币", "港币", "美元" };
	static final String[][] ORDER_FIELDS = { { "stkname", "证券名称" }, { "stkcode", "证券代码" }, { "~bsflag", "买卖" },
			{ "orderprice", "委托价格" }, { "orderqty", "委托数量" }, { "matchqty", "成交数量" }, { "~orderstatus", "状态" },
			{ "orderdate", "委托日期" }, { "ordertime", "委托时间" }, { "ordersno", "合同号" }, { "secuid", "股东代码" },
			{ "market", "市场" } },
			FILL_FIELDS = { { "stkname", "证券名称" }, { "stkcode", "证券代码" }, { "~bsflag", "买卖" },
					{ "matchprice", "成交价格" }, { "matchqty", "成交数量" }, { "matchamt", "成交金额" },
					{ "matchdate", "成交日期" }, { "matchtime", "成交时间" }, { "ordersno", "合同号" }, { "secuid", "股东代码" },
					{ "market", "市场" } },
			TRANSFER_FIELDS = { { "~banktrantype", "业务" }, { "bankname", "银行" }, { "tranamt", "金额" },
					{ "~moneytype", "币种" }, { "trandate", "日期" }, { "trantime", "时间" }, { "sno", "流水号" } };

	/** A customer's fund account and what it holds. */
	public static class Account {
		public String custid, fundid, orgid, name, password, fundpwd;
		/** Available cash: open buy orders have taken their amount out of it. */
		public BigDecimal cash;
		/** 6-digit code to the quantity that can be sold (open sell orders have taken theirs), and to cost price. */
		public Map<String, Integer> positions = new LinkedHashMap<>();
		public Map<String, BigDecimal> cost = new HashMap<>();
		/** Market to shareholder account. */
		public Map<String, String> secuid = new LinkedHashMap<>();
		public List<Order> orders = new ArrayList<>();
		List<Bank> banks = new ArrayList<>();
		/** Transfers and bank balance queries: the TRANSFER_FIELDS values. */
		List<String[]> transfers = new ArrayList<>();
		/** New-share allotments: date, code, name, first number, count, won quantity. */
		List<String[]> lots = new ArrayList<>();
	}

	/** An order; matched is 0 or qty. */
	public static class Order {
		public String sno, date, time, code, name, market, secuid, bs;
		public BigDecimal price;
		public int qty, matched;
		public boolean cancelled;

		boolean open() {
			return !cancelled && matched == 0 && date.equals(today());
		}
	}

	static class Bank {
		String code, name, moneytype, password;
		/** The functions it offers (see banks()), "124" unless the data row names them. */
		String functions;
		BigDecimal balance;
	}

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final List<String[]> centres = new ArrayList<>();
	private String[] notice;
	private final Random random = new Random();
	private int serial = 1000;

	public Trade(BrokerServer server) throws IOException {
		for (String[] r : BrokerServer.readTable("accounts.txt")) {
			Account a = accounts.get(r[1]);
			switch (r[0]) {
			case "org":
				centres.add(r);
				break;
			case "notice":
				notice = r;
				break;
			case "account":
				a = new Account();
				a.fundid = r[1];
				a.custid = r[2];
				a.orgid = r[3];
				a.name = r[4];
				a.password = r[5];
				a.fundpwd = r[6];
				a.cash = new BigDecimal(r[7]);
				accounts.put(a.fundid, a);
				break;
			case "secuid":
				a.secuid.put(r[2], r[3]);
				break;
			case "stock":
				a.positions.put(r[2], Integer.valueOf(r[3]));
				a.cost.put(r[2], new BigDecimal(r[4]));
				break;
			case "bank":
				Bank b = new Bank();
				b.code = r[2];
				b.name = r[3];
				b.moneytype = r[4];
				b.password = r[5];
				b.balance = new BigDecimal(r[6]);
				b.functions = r.length > 7 ? r[7] : "124";
				a.banks.add(b);
				break;
			case "order":
				Market.Stock st = Market.find(r[4]);
				Order o = new Order();
				o.sno = String.valueOf(++serial);
				o.date = r[2];
				o.time = r[3];
				o.code = st.code;
				o.name = st.name;
				o.market = market(st);
				o.secuid = a.secuid.get(o.market);
				o.bs = r[5];
				o.price = new BigDecimal(r[6]);
				o.qty = Integer.parseInt(r[7]);
				o.matched = Integer.parseInt(r[8]);
				a.orders.add(o);
				break;
			case "lot":
				a.lots.add(Arrays.copyOfRange(r, 2, 8));
				break;
			}
		}
		server.register("501/17", this::centres);
		server.register("500/1", this::login);
		server.register("100/5", this::notice);
		server.register("500/4", (req, s) -> stockInfo(req, s, true));
		server.register("500/5", (req, s) -> stockInfo(req, s, false));
		server.register("500/6", this::order);
		server.register("500/7", this::cancel);
		server.register("500/8", (req, s) -> orders(req, trader(req, s).orders, o -> o.date.equals(today())));
		server.register("500/10", (req, s) -> orders(req, trader(req, s).orders, Order::open));
		server.register("500/24", (req, s) -> orders(req, trader(req, s).orders, o -> between(req, o.date)));
		server.register("500/9", (req, s) -> fills(req, trader(req, s).orders, o -> o.date.equals(today())));
		server.register("500/26", (req, s) -> fills(req, trader(req, s).orders, o -> between(req, o.date)));
		server.register("500/11", this::positions);
		server.register("500/15", this::funds);
		server.register("500/23", this::allotments);
		server.register("500/25", this::winnings);
		server.register("500/20", this::banks);
		server.register("500/21", this::transfer);
		server.register("500/22", (req, s) -> table(req, TRANSFER_FIELDS, trader(req, s).transfers, false));
		server.register("500/67", this::bankBalance);
		server.register("500/12", (req, s) -> password(req, s, true));
		server.register("500/13", (req, s) -> password(req, s, false));
	}

	/** The account trade-logged-in on this session. */
	public static Account account(BrokerServer.Session s) throws Exception {
		Account a = (Account) s.state.get("trade.account");
		if (a == null)
			throw new Exception("请先进行交易登录");
		return a;
	}

	/** The logged-in account, when req carries this session's authid. */
	static Account trader(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Account a = account(s);
		if (!s.state.get("trade.authid").equals(req.get("authid")))
			throw new Exception("认证信息已失效，请重新登录");
		return a;
	}

	static String today() {
		return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	static String now() {
		return LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
	}

	static boolean between(Map<String, String> req, String date) {
		return date.compareTo(req.get("strdate")) >= 0 && date.compareTo(req.get("enddate")) <= 0;
	}

	/** The trade market of a stock, null for one that is not traded here (an index, Hong Kong). */
	static String market(Market.Stock st) {
		return st.type == 2 || st.exch > 2 ? null : String.valueOf(st.exch - 1 + (st.type == 101 ? 2 : 0));
	}

	static Market.Stock stock(String code) throws Exception {
		Market.Stock st = Market.find(String.valueOf(code));
		if (st == null || market(st) == null)
			throw new Exception("无此证券代码");
		return st;
	}

	private String newAuthid(BrokerServer.Session s) {
		String authid = Long.toHexString(random.nextLong() >>> 1);
		s.state.put("trade.authid", authid);
		return authid;
	}

	/** The sales centres: org_name, org_code. */
	private byte[] centres(Map<String, String> req, BrokerServer.Session s) {
		Tcrs t = new Tcrs("").field("org_name", "营业部", Tcrs.TEXT).field("org_code", "营业部代码", Tcrs.TEXT);
		for (String[] c : centres)
			t.row(c[2], c[1]);
		return t.bytes();
	}

	/**
	 * Logs in by fund account (inputtype Z) or by the shareholder account of market inputtype, with trdpwd.
	 * Set 0 is the trade info, set 1 a row per shareholder account.
	 */
	private byte[] login(Map<String, String> req, BrokerServer.Session s) throws Exception {
		String type = req.getOrDefault("inputtype", ""), id = req.getOrDefault("inputid", "");
		Account a = null;
		for (Account x : accounts.values())
			if (type.equals("Z") ? x.fundid.equals(id) : id.equals(x.secuid.get(type)))
				a = x;
		if (a == null)
			throw new Exception("账号不存在");
		Service.checkToken(req, a);
		if (!a.password.equals(req.get("trdpwd")))
			throw new Exception("交易密码错误");
		s.state.put("trade.account", a);
		String authid = newAuthid(s);
		Tcrs rows = new Tcrs("").field("market", "市场", Tcrs.TEXT).field("~market", "市场", Tcrs.TEXT)
				.field("secuid", "股东代码", Tcrs.TEXT).field("fundid", "资金账号", Tcrs.TEXT)
				.field("custid", "客户代码", Tcrs.TEXT).field("custname", "客户姓名", Tcrs.TEXT)
				.field("orgid", "营业部", Tcrs.TEXT);
		for (Map.Entry<String, String> e : a.secuid.entrySet())
			rows.row(e.getKey(), MARKETS[Integer.parseInt(e.getKey())], e.getValue(), a.fundid, a.custid, a.name,
					a.orgid);
		return Tcrs.join(new Tcrs("").message("custid=" + a.custid + "&fundid=" + a.fundid + "&orgid=" + a.orgid
				+ "&authid=" + authid).bytes(), rows.bytes());
	}

	/** The phone token instructions: direction, riskinfo. */
	private byte[] notice(Map<String, String> req, BrokerServer.Session s) {
		return new Tcrs("").field("direction", "使用说明", Tcrs.TEXT).field("riskinfo", "风险提示", Tcrs.TEXT)
				.row(notice[1], notice[2]).bytes();
	}

	/** The stock, its current price, market and the most the account can buy (whole lots of 100) or sell. */
	private byte[] stockInfo(Map<String, String> req, BrokerServer.Session s, boolean buy) throws Exception {
		Account a = trader(req, s);
		Market.Stock st = stock(req.get("stkcode"));
		BigDecimal price = st.price();
		int num = buy ? a.cash.divide(price.multiply(HUNDRED), 0, RoundingMode.DOWN).intValue() * 100
				: a.positions.getOrDefault(st.code, 0);
		return new Tcrs("").field("stkname", "证券名称", Tcrs.TEXT).field("num", "可委托数量", Tcrs.INT)
				.field("price", "现价", Tcrs.TEXT).field("market", "市场", Tcrs.TEXT)
				.row(st.name, num, price.toPlainString(), market(st)).bytes();
	}

	static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

	/**
	 * An order: bsflag's last value is the order type (B.. buy, S.. sell), price "null" a market order. A buy
	 * takes its amount from the cash, a sell its quantity from the position. Replies the contract number.
	 */
	private byte[] order(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Account a = trader(req, s);
		if (!a.password.equals(req.get("trdpwd")))
			throw new Exception("交易密码错误");
		Market.Stock st = stock(req.get("stkcode"));
		Order o = new Order();
		o.market = market(st);
		if (!o.market.equals(req.get("market")) || !a.secuid.get(o.market).equals(req.get("secuid")))
			throw new Exception("股东代码与证券市场不符");
		BigDecimal now = st.price();
		o.price = "null".equals(req.get("price")) ? now : new BigDecimal(req.get("price"));
		o.qty = Integer.parseInt(req.get("qty"));
		o.bs = req.get("bsflag").substring(0, 1);
		BigDecimal amount = o.price.multiply(BigDecimal.valueOf(o.qty)).setScale(2, RoundingMode.HALF_UP);
		if (o.bs.equals("B")) {
			if (o.qty % 100 != 0)
				throw new Exception("买入数量必须是100的整数倍");
			if (amount.compareTo(a.cash) > 0)
				throw new Exception("可用资金不足");
			a.cash = a.cash.subtract(amount);
		} else {
			int have = a.positions.getOrDefault(st.code, 0);
			if (o.qty > have)
				throw new Exception("可用股份不足");
			a.positions.put(st.code, have - o.qty);
		}
		o.sno = String.valueOf(++serial);
		o.date = today();
		o.time = now();
		o.code = st.code;
		o.name = st.name;
		o.secuid = req.get("secuid");
		a.orders.add(o);
		if (o.bs.equals("B") ? o.price.compareTo(now) >= 0 : o.price.compareTo(now) <= 0) {
			o.matched = o.qty;
			if (o.bs.equals("B")) {
				int have = a.positions.getOrDefault(o.code, 0);
				BigDecimal held = a.cost.getOrDefault(o.code, BigDecimal.ZERO).multiply(BigDecimal.valueOf(have));
				a.cost.put(o.code, held.add(amount).divide(BigDecimal.valueOf(have + o.qty), 3, RoundingMode.HALF_UP));
				a.positions.put(o.code, have + o.qty);
			} else
				a.cash = a.cash.add(amount);
		}
		return new Tcrs("").field("ordersno", "合同号", Tcrs.TEXT).row(o.sno).bytes();
	}

	/** Cancels an open order of today: gives back its amount or quantity. */
	private byte[] cancel(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Account a = trader(req, s);
		for (Order o : a.orders)
			if (o.sno.equals(req.get("ordersno")) && o.open()) {
				o.cancelled = true;
				if (o.bs.equals("B"))
					a.cash = a.cash.add(o.price.multiply(BigDecimal.valueOf(o.qty)).setScale(2, RoundingMode.HALF_UP));
				else
					a.positions.merge(o.code, o.qty, Integer::sum);
				return new Tcrs("").field("ordersno", "合同号", Tcrs.TEXT).row(o.sno).bytes();
			}
		throw new Exception("该委托已成交或已撤单，不能撤单");
	}

	private static byte[] orders(Map<String, String> req, List<Order> all, Predicate<Order> which) {
		List<String[]> rows = new ArrayList<>();
		for (Order o : all)
			if (which.test(o))
				rows.add(new String[] { o.name, o.code, o.bs.equals("B") ? "买入" : "卖出", o.price.toPlainString(),
						String.valueOf(o.qty), String.valueOf(o.matched),
						o.cancelled ? "已撤" : o.matched > 0 ? "已成" : "未成", o.date, o.time, o.sno,
						o.secuid, o.market });
		return table(req, ORDER_FIELDS, rows);
	}

	private static byte[] fills(Map<String, String> req, List<Order> all, Predicate<Order> which) {
		List<String[]> rows = new ArrayList<>();
		for (Order o : all)
			if (o.matched > 0 && which.test(o))
				rows.add(new String[] { o.name, o.code, o.bs.equals("B") ? "买入" : "卖出", o.price.toPlainString(),
						String.valueOf(o.matched),
						o.price.multiply(BigDecimal.valueOf(o.matched)).setScale(2, RoundingMode.HALF_UP).toPlainString(),
						o.date, o.time, o.sno, o.secuid, o.market });
		return table(req, FILL_FIELDS, rows);
	}

	/** Open sell orders' quantity of a code. */
	private static int selling(Account a, String code) {
		int n = 0;
		for (Order o : a.orders)
			if (o.open() && o.bs.equals("S") && o.code.equals(code))
				n += o.qty;
		return n;
	}

	/** Holdings: balance (with what open sells hold), available, cost, price, value, and income = profit. */
	private byte[] positions(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Account a = trader(req, s);
		List<String[]> rows = new ArrayList<>();
		for (Map.Entry<String, Integer> e : a.positions.entrySet()) {
			int bal = e.getValue() + selling(a, e.getKey());
			if (bal == 0)
				continue;
			Market.Stock st = stock(e.getKey());
			BigDecimal q = BigDecimal.valueOf(bal), value = st.price().multiply(q).setScale(2, RoundingMode.HALF_UP);
			BigDecimal cost = a.cost.getOrDefault(e.getKey(), BigDecimal.ZERO);
			rows.add(new String[] { st.code, st.name, String.valueOf(bal), String.valueOf(e.getValue()),
					cost.toPlainString(), st.price().toPlainString(), value.toPlainString(),
					value.subtract(cost.multiply(q)).setScale(2, RoundingMode.HALF_UP).toPlainString(), a.secuid.get(market(st)),
					market(st) });
		}
		return table(req, new String[][] { { "stkcode", "证券代码" }, { "stkname", "证券名称" }, { "stkbal", "股份余额" },
				{ "stkavl", "可用股份" }, { "costprice", "成本价" }, { "lastprice", "最新价" }, { "mktval", "市值" },
				{ "income", "浮动盈亏" }, { "secuid", "股东代码" }, { "market", "市场" } }, rows);
	}

	/**
	 * The funds, a row per currency: balance (with what open buys hold), available, stock value, total. All money
	 * is held in RMB here, so the HKD and USD rows are nil.
	 */
	private byte[] funds(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Account a = trader(req, s);
		BigDecimal bal = a.cash, value = BigDecimal.ZERO;
		for (Order o : a.orders)
			if (o.open() && o.bs.equals("B"))
				bal = bal.add(o.price.multiply(BigDecimal.valueOf(o.qty)).setScale(2, RoundingMode.HALF_UP));
		for (Map.Entry<String, Integer> e : a.positions.entrySet())
			value = value.add(stock(e.getKey()).price().multiply(BigDecimal.valueOf(e.getValue() + selling(a, e.getKey()))));
		value = value.setScale(2, RoundingMode.HALF_UP);
		List<String[]> rows = new ArrayList<>();
		rows.add(new String[] { CURRENCIES[0], bal.toPlainString(), a.cash.toPlainString(), value.toPlainString(),
				bal.add(value).toPlainString() });
		for (int i = 1; i < CURRENCIES.length; i++)
			rows.add(new String[] { CURRENCIES[i], "0.00", "0.00", "0.00", "0.00" });
		return table(req, new String[][] { { "~moneytype", "币种" }, { "fundbal", "资金余额" }, { "fundavl", "可用资金" },
				{ "stkvalue", "证券市值" }, { "totalasset", "总资产" } }, rows);
	}

	/** New-share allotment numbers between strdate and enddate. */
	private byte[] allotments(Map<String, String> req, BrokerServer.Session s) throws Exception {
		List<String[]> rows = new ArrayList<>();
		for (String[] l : trader(req, s).lots)
			if (between(req, l[0]))
				rows.add(new String[] { l[2], l[1], l[3], l[4], l[0] });
		return table(req, new String[][] { { "stkname", "证券名称" }, { "stkcode", "申购代码" }, { "firstno", "起始配号" },
				{ "count", "配号数量" }, { "date", "配号日期" } }, rows);
	}

	/** New shares won between strdate and enddate. */
	private byte[] winnings(Map<String, String> req, BrokerServer.Session s) throws Exception {
		List<String[]> rows = new ArrayList<>();
		for (String[] l : trader(req, s).lots)
			if (between(req, l[0]) && !l[5].equals("0"))
				rows.add(new String[] { l[2], l[1], l[5], l[0] });
		return table(req, new String[][] { { "stkname", "证券名称" }, { "stkcode", "申购代码" }, { "wonqty", "中签数量" },
				{ "date", "日期" } }, rows);
	}

	/**
	 * The banks, a row per function each offers: 1 bank to securities (bank password), 2 securities to bank (fund
	 * password), 4 bank balance (bank password); the flags say which password.
	 */
	private byte[] banks(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Tcrs t = new Tcrs("").field("bankcode", "银行代码", Tcrs.TEXT).field("bankname", "银行名称", Tcrs.TEXT)
				.field("moneytype", "币种", Tcrs.TEXT).field("function", "功能", Tcrs.TEXT)
				.field("fundpwdflag", "资金密码", Tcrs.TEXT).field("bankpwdflag", "银行密码", Tcrs.TEXT);
		for (Bank b : trader(req, s).banks)
			for (String f : b.functions.split(""))
				t.row(b.code, b.name, b.moneytype, f, f.equals("2") ? "1" : "0", f.equals("2") ? "0" : "1");
		return t.bytes();
	}

	private static Bank bank(Account a, Map<String, String> req) throws Exception {
		for (Bank b : a.banks)
			if (b.code.equals(req.get("bankcode")) && b.moneytype.equals(req.get("moneytype")))
				return b;
		throw new Exception("未开通该银行该币种的转账");
	}

	private String record(Account a, String what, Bank b, BigDecimal amount) {
		String sno = String.valueOf(++serial);
		a.transfers.add(new String[] { what, b.name, amount.toPlainString(), CURRENCIES[Integer.parseInt(b.moneytype)],
				today(), now(), sno });
		return sno;
	}

	/** banktrantype 1 moves tranamt from the bank (bankpwd) to the cash, 2 back (fundpwd). Replies no rows. */
	private byte[] transfer(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Account a = trader(req, s);
		Bank b = bank(a, req);
		BigDecimal amount = new BigDecimal(req.get("tranamt")).setScale(2, RoundingMode.HALF_UP);
		boolean in = "1".equals(req.get("banktrantype"));
		if (in ? !b.password.equals(req.get("bankpwd")) : !a.fundpwd.equals(req.get("fundpwd")))
			throw new Exception(in ? "银行密码错误" : "资金密码错误");
		if (amount.compareTo(in ? b.balance : a.cash) > 0)
			throw new Exception(in ? "银行余额不足" : "可用资金不足");
		b.balance = in ? b.balance.subtract(amount) : b.balance.add(amount);
		a.cash = in ? a.cash.add(amount) : a.cash.subtract(amount);
		record(a, in ? "银行转证券" : "证券转银行", b, amount);
		return new Tcrs("").field("sno", "流水号", Tcrs.TEXT).bytes();
	}

	/** Asks the bank for its balance: the answer is a transfer record; replies its serial number. */
	private byte[] bankBalance(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Account a = trader(req, s);
		Bank b = bank(a, req);
		if (!b.password.equals(req.get("bankpwd")))
			throw new Exception("银行密码错误");
		return new Tcrs("").field("sno", "流水号", Tcrs.TEXT).row(record(a, "查询银行余额", b, b.balance)).bytes();
	}

	/** Changes the trade (or fund) password from oldpwd to newpwd; replies a new authid. */
	private byte[] password(Map<String, String> req, BrokerServer.Session s, boolean trade) throws Exception {
		Account a = trader(req, s);
		if (!req.get("oldpwd").equals(trade ? a.password : a.fundpwd))
			throw new Exception("原密码错误");
		if (trade)
			a.password = req.get("newpwd");
		else
			a.fundpwd = req.get("newpwd");
		return new Tcrs("").field("authid", "认证标识", Tcrs.TEXT).row(newAuthid(s)).bytes();
	}

	static byte[] table(Map<String, String> req, String[][] fields, List<String[]> rows) {
		return table(req, fields, rows, true);
	}

	/**
	 * A query reply: a hidden poststr (the row number) where the screen pages (position), then the text fields, from
	 * row poststr on, count rows.
	 */
	static byte[] table(Map<String, String> req, String[][] fields, List<String[]> rows, boolean position) {
		Tcrs t = new Tcrs("");
		if (position)
			t.field("poststr", "定位串", Tcrs.TEXT);
		for (String[] f : fields)
			t.field(f[0], f[1], Tcrs.TEXT);
		String post = req.getOrDefault("poststr", "");
		int from = post.matches("\\d+") ? Integer.parseInt(post) : 0;
		int count = Integer.parseInt(req.getOrDefault("count", String.valueOf(rows.size())));
		for (int i = from; i < rows.size() && i < from + count; i++) {
			Object[] r = new Object[fields.length + 1];
			r[0] = String.valueOf(i + 1);
			System.arraycopy(rows.get(i), 0, r, 1, fields.length);
			t.row(position ? r : Arrays.copyOfRange(r, 1, r.length));
		}
		return t.bytes();
	}
}
