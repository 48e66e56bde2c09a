// Broker server stand-in: the credit desk (margin orders, repayment, credit queries) and the wealth products (JTL,
// golden financing), a small working replacement for the broker's server, for tests and local runs.
package broker;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * State starts from stubs/data/credit.txt (a credit account per fund account) and wealth.txt. The trade desk's
 * 500/4 (stock query) and 500/6 (order) are answered here when they carry a {@code creditflag}, so this desk is built
 * after Trade: 1 margin buy, 3 short sell, 7 sell to repay cash, 2 buy to repay stock, 4 repay with held stock. 500/75 tells the cash debt, or repays it
 * when {@code payoffasset} is sent. 500/70-74 list the credit account, 500/56-58 the JTL products and holdings,
 * 500/60 the golden-financing products.
 */
class Margin {

	/** A credit account: limits, cash, collateral, and what is owed in cash and per stock. */
	static class Credit {
		BigDecimal finLimit, shortLimit, cash, debt;
		Map<String, Integer> stocks = new LinkedHashMap<>(), shorts = new LinkedHashMap<>();
	}

	private final Map<String, Credit> credits = new HashMap<>();
	private final List<String[]> products = new ArrayList<>(), funds = new ArrayList<>();
	/** Fund account to its JTL holdings: code, quantity, match date, match code. */
	private final Map<String, List<String[]>> holdings = new HashMap<>();
	private int serial;

	Margin(BrokerServer server) throws IOException {
		for (String[] r : BrokerServer.readTable("credit.txt")) {
			Credit c = credits.get(r[1]);
			if (r[0].equals("credit")) {
				c = new Credit();
				c.finLimit = new BigDecimal(r[2]);
				c.shortLimit = new BigDecimal(r[3]);
				c.cash = new BigDecimal(r[4]);
				c.debt = new BigDecimal(r[5]);
				credits.put(r[1], c);
			} else
				(r[0].equals("stock") ? c.stocks : c.shorts).put(r[2], Integer.valueOf(r[3]));
		}
		for (String[] r : BrokerServer.readTable("wealth.txt")) {
			if (r[0].equals("product"))
				products.add(r);
			else if (r[0].equals("fund"))
				funds.add(r);
			else
				holdings.computeIfAbsent(r[1], k -> new ArrayList<>()).add(new String[] { r[2], r[3], r[4], r[5] });
		}
		BrokerServer.Handler cash4 = server.handler("500/4"), cash6 = server.handler("500/6");
		server.register("500/4", (req, s) -> req.containsKey("creditflag") ? stock(req, s) : cash4.handle(req, s));
		server.register("500/6", (req, s) -> req.containsKey("creditflag") ? order(req, s) : cash6.handle(req, s));
		server.register("500/75", this::repay);
		server.register("500/70", this::asset);
		server.register("500/71", this::limits);
		server.register("500/72", this::stocks);
		server.register("500/73", this::shorts);
		server.register("500/74", this::collateral);
		server.register("500/56", this::products);
		server.register("500/57", this::holdings);
		server.register("500/58", this::terminate);
		server.register("500/60", this::funds);
	}

	private Credit credit(BrokerServer.Session s) throws Exception {
		Credit c = credits.get(Trade.account(s).fundid);
		if (c == null)
			throw new Exception("该账户未开通融资融券");
		return c;
	}

	private static BigDecimal worth(Market.Stock k, int qty) {
		return k.price().multiply(BigDecimal.valueOf(qty)).setScale(2, RoundingMode.HALF_UP);
	}

	private static BigDecimal value(Map<String, Integer> m) {
		BigDecimal v = BigDecimal.ZERO.setScale(2);
		for (Map.Entry<String, Integer> e : m.entrySet())
			v = v.add(worth(Market.find(e.getKey()), e.getValue()));
		return v;
	}

	/** Whole lots of 100 that money buys at price. */
	private static int lots(BigDecimal money, BigDecimal price) {
		return money.max(BigDecimal.ZERO).divide(price, 0, RoundingMode.DOWN).intValue() / 100 * 100;
	}

	/** The most quantity of code that operation flag allows at price. */
	private static int most(Credit c, String flag, String code, BigDecimal price) throws Exception {
		int held = c.stocks.getOrDefault(code, 0), owed = c.shorts.getOrDefault(code, 0);
		switch (flag) {
		case "1":
			return lots(c.finLimit.subtract(c.debt), price);
		case "3":
			return lots(c.shortLimit.subtract(value(c.shorts)), price);
		case "7":
			return held;
		case "2":
			return Math.min(owed, c.cash.divide(price, 0, RoundingMode.DOWN).intValue());
		case "4":
			return Math.min(owed, held);
		}
		throw new Exception("不支持的信用交易类别" + flag);
	}

	/** The stock of stkcode for operation creditflag: stkname, num (most quantity), price, market; none if unknown. */
	private byte[] stock(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Credit c = credit(s);
		Tcrs t = new Tcrs("").field("stkname", "证券名称", Tcrs.TEXT).field("num", "最大数量", Tcrs.INT)
				.field("price", "价格", Tcrs.TEXT).field("market", "市场", Tcrs.TEXT);
		Market.Stock k = Market.find(String.valueOf(req.get("stkcode")));
		if (k != null && Trade.market(k) != null)
			t.row(k.name, most(c, req.get("creditflag"), k.code, k.price()), k.price().toPlainString(), Trade.market(k));
		return t.bytes();
	}

	/** A margin order of qty stkcode at price (the current price when none is sent), done at once: ordersno. */
	private byte[] order(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Credit c = credit(s);
		Market.Stock k = Trade.stock(req.get("stkcode"));
		String code = k.code, flag = req.get("creditflag");
		BigDecimal price = req.get("price") == null ? k.price() : new BigDecimal(req.get("price"));
		int qty = Integer.parseInt(req.getOrDefault("qty", "0"));
		if (qty <= 0 || qty > most(c, flag, code, price))
			throw new Exception("委托数量超过最大可委托数量");
		BigDecimal amount = price.multiply(BigDecimal.valueOf(qty)).setScale(2, RoundingMode.HALF_UP);
		if (flag.equals("1")) {
			c.debt = c.debt.add(amount);
			c.stocks.merge(code, qty, Integer::sum);
		} else if (flag.equals("3")) {
			c.cash = c.cash.add(amount);
			c.shorts.merge(code, qty, Integer::sum);
		} else if (flag.equals("7")) {
			BigDecimal repaid = amount.min(c.debt);
			c.debt = c.debt.subtract(repaid);
			c.cash = c.cash.add(amount.subtract(repaid));
			c.stocks.merge(code, -qty, Integer::sum);
		} else {
			if (flag.equals("2"))
				c.cash = c.cash.subtract(amount);
			else
				c.stocks.merge(code, -qty, Integer::sum);
			c.shorts.merge(code, -qty, Integer::sum);
		}
		c.stocks.values().removeIf(q -> q == 0);
		c.shorts.values().removeIf(q -> q == 0);
		return serial("ordersno", "合同号");
	}

	private byte[] serial(String name, String desc) {
		return new Tcrs("").field(name, desc, Tcrs.TEXT).row(String.valueOf(++serial)).bytes();
	}

	/** The cash debt (repay) and the cash to repay it with (mayrepay); with payoffasset, repays that amount. */
	private byte[] repay(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Credit c = credit(s);
		String pay = req.get("payoffasset");
		if (pay == null)
			return new Tcrs("").field("repay", "应还金额", Tcrs.TEXT).field("mayrepay", "可还金额", Tcrs.TEXT)
					.row(c.debt.toPlainString(), c.cash.toPlainString()).bytes();
		if (!pay.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(pay).signum() == 0)
			throw new Exception("请输入正确的还款金额");
		BigDecimal a = new BigDecimal(pay);
		if (a.compareTo(c.cash) > 0)
			throw new Exception("可用资金不足");
		if (a.compareTo(c.debt) > 0)
			throw new Exception("还款金额超过负债");
		c.cash = c.cash.subtract(a);
		c.debt = c.debt.subtract(a);
		return serial("serialno", "流水号");
	}

	/**
	 * One row: net asset; total asset, cash, stock value, total debt; then the credit figures. An account without a
	 * credit account has no row.
	 */
	private byte[] asset(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Tcrs t = new Tcrs("").field("netasset", "净资产", Tcrs.TEXT).field("asset", "总资产", Tcrs.TEXT)
				.field("fundbal", "资金余额", Tcrs.TEXT).field("mktval", "证券市值", Tcrs.TEXT)
				.field("debt", "总负债", Tcrs.TEXT).field("findebt", "融资负债", Tcrs.TEXT)
				.field("shortdebt", "融券负债", Tcrs.TEXT).field("finavl", "可用融资额度", Tcrs.TEXT)
				.field("shortavl", "可用融券额度", Tcrs.TEXT).field("ratio", "维持担保比例(%)", Tcrs.TEXT);
		Credit c = credits.get(Trade.account(s).fundid);
		if (c == null)
			return t.bytes();
		BigDecimal stock = value(c.stocks), shortValue = value(c.shorts), total = c.cash.add(stock),
				owed = c.debt.add(shortValue);
		return t.row(total.subtract(owed).toPlainString(), total.toPlainString(), c.cash.toPlainString(),
				stock.toPlainString(), owed.toPlainString(), c.debt.toPlainString(), shortValue.toPlainString(),
				c.finLimit.subtract(c.debt).toPlainString(), c.shortLimit.subtract(shortValue).toPlainString(),
				owed.signum() == 0 ? "" : total.multiply(BigDecimal.valueOf(100)).divide(owed, 2,
						RoundingMode.HALF_UP).toPlainString())
				.bytes();
	}

	/** The financing and short-selling limits, used and available. */
	private byte[] limits(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Credit c = credit(s);
		BigDecimal shortValue = value(c.shorts);
		return new Tcrs("").field("credittype", "额度类别", Tcrs.TEXT).field("limit", "授信额度", Tcrs.TEXT)
				.field("used", "已用额度", Tcrs.TEXT).field("avail", "可用额度", Tcrs.TEXT)
				.row("融资", c.finLimit.toPlainString(), c.debt.toPlainString(), c.finLimit.subtract(c.debt).toPlainString())
				.row("融券", c.shortLimit.toPlainString(), shortValue.toPlainString(),
						c.shortLimit.subtract(shortValue).toPlainString())
				.bytes();
	}

	/** The stock held in the credit account. */
	private byte[] stocks(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Tcrs t = new Tcrs("").field("stkcode", "证券代码", Tcrs.TEXT).field("stkname", "证券名称", Tcrs.TEXT)
				.field("stkbal", "股份余额", Tcrs.TEXT).field("price", "现价", Tcrs.TEXT).field("mktval", "市值", Tcrs.TEXT);
		for (Map.Entry<String, Integer> e : credit(s).stocks.entrySet()) {
			Market.Stock k = Market.find(e.getKey());
			t.row(k.code, k.name, e.getValue(), k.price().toPlainString(), worth(k, e.getValue()).toPlainString());
		}
		return t.bytes();
	}

	/** The stock owed from short selling; the code is column 6. */
	private byte[] shorts(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Trade.Account a = Trade.account(s);
		Tcrs t = new Tcrs("").field("stkname", "证券名称", Tcrs.TEXT).field("debtqty", "负债数量", Tcrs.TEXT)
				.field("price", "现价", Tcrs.TEXT).field("mktval", "负债市值", Tcrs.TEXT).field("~market", "市场", Tcrs.TEXT)
				.field("secuid", "股东代码", Tcrs.TEXT).field("stkcode", "证券代码", Tcrs.TEXT);
		for (Map.Entry<String, Integer> e : credit(s).shorts.entrySet()) {
			Market.Stock k = Market.find(e.getKey());
			t.row(k.name, e.getValue(), k.price().toPlainString(), worth(k, e.getValue()).toPlainString(),
					Trade.MARKETS[Integer.parseInt(Trade.market(k))], a.secuid.get(Trade.market(k)), k.code);
		}
		return t.bytes();
	}

	/**
	 * What can move as collateral: busiflag 0 the ordinary account's stock (into the credit account), 1 the credit
	 * account's (out of it). Columns 0 code, 1 name, 3 balance and 10 shareholder account are the ones the app reads.
	 */
	private byte[] collateral(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Trade.Account a = Trade.account(s);
		boolean out = "1".equals(req.get("busiflag"));
		Tcrs t = new Tcrs("").field("stkcode", "证券代码", Tcrs.TEXT).field("stkname", "证券名称", Tcrs.TEXT)
				.field("~market", "市场", Tcrs.TEXT).field("stkbal", "股份余额", Tcrs.TEXT)
				.field("stkavl", "可划转数量", Tcrs.TEXT).field("price", "现价", Tcrs.TEXT).field("mktval", "市值", Tcrs.TEXT)
				.field("acctype", "账户类别", Tcrs.TEXT).field("fundid", "资金账号", Tcrs.TEXT)
				.field("market", "市场代码", Tcrs.TEXT).field("secuid", "股东代码", Tcrs.TEXT);
		for (Map.Entry<String, Integer> e : (out ? credit(s).stocks : a.positions).entrySet()) {
			Market.Stock k = Market.find(e.getKey());
			String m = Trade.market(k);
			t.row(k.code, k.name, Trade.MARKETS[Integer.parseInt(m)], e.getValue(), e.getValue(),
					k.price().toPlainString(), worth(k, e.getValue()).toPlainString(),
					out ? "信用账户" : "普通账户", a.fundid, m, a.secuid.get(m));
		}
		return t.bytes();
	}

	/** The JTL products; the code is column 1. */
	private byte[] products(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Trade.account(s);
		Tcrs t = new Tcrs("").field("stkname", "产品名称", Tcrs.TEXT).field("stkcode", "产品代码", Tcrs.TEXT)
				.field("rate", "年化收益率(%)", Tcrs.TEXT).field("days", "期限(天)", Tcrs.TEXT)
				.field("minqty", "起购份额", Tcrs.TEXT).field("~market", "市场", Tcrs.TEXT);
		for (String[] p : products)
			t.row(p[2], p[1], p[4], p[5], p[6], Trade.MARKETS[Integer.parseInt(p[3])]);
		return t.bytes();
	}

	private String[] product(String code) {
		for (String[] p : products)
			if (p[1].equals(code))
				return p;
		return null;
	}

	/** The account's JTL holdings. */
	private byte[] holdings(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Tcrs t = new Tcrs("").field("stkcode", "产品代码", Tcrs.TEXT).field("stkname", "产品名称", Tcrs.TEXT)
				.field("market", "市场", Tcrs.TEXT).field("matchqty", "持有份额", Tcrs.TEXT)
				.field("matchdate", "成交日期", Tcrs.TEXT).field("matchcode", "成交编号", Tcrs.TEXT);
		for (String[] h : holdings.getOrDefault(Trade.account(s).fundid, List.of())) {
			String[] p = product(h[0]);
			t.row(h[0], p[2], p[3], h[1], h[2], h[3]);
		}
		return t.bytes();
	}

	/** Ends the holding of matchcode early; orderqty must be its whole quantity. */
	private byte[] terminate(Map<String, String> req, BrokerServer.Session s) throws Exception {
		List<String[]> list = holdings.getOrDefault(Trade.account(s).fundid, new ArrayList<>());
		for (String[] h : list)
			if (h[3].equals(req.get("matchcode")) && h[0].equals(req.get("stkcode"))) {
				if (!h[1].equals(req.get("orderqty")))
					throw new Exception("提前终止须按全部份额");
				list.remove(h);
				return serial("ordersno", "合同号");
			}
		throw new Exception("无此持有记录");
	}

	/** The golden-financing products; the code is column 2. */
	private byte[] funds(Map<String, String> req, BrokerServer.Session s) throws Exception {
		Trade.account(s);
		Tcrs t = new Tcrs("").field("ofname", "产品名称", Tcrs.TEXT).field("nav", "净值", Tcrs.TEXT)
				.field("ofcode", "产品代码", Tcrs.TEXT).field("status", "状态", Tcrs.TEXT)
				.field("manager", "管理人", Tcrs.TEXT);
		for (String[] f : funds)
			t.row(f[2], f[4], f[1], f[5], f[3]);
		return t.bytes();
	}
}
