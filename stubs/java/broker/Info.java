// Broker server stand-in: sectors, foreign indexes, news and fund rankings (100/31-33, 31000/11, 504/*), a small
// working replacement for the broker's information server, for tests and local runs.
package broker;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every reply is computed from stubs/data/sectors.txt, indexes.txt, news.txt, fundnav.txt, the "fund" rows of
 * funds.txt and the securities of {@link Market}. A sector's index is 1000 at the previous close and moves with the
 * mean change of its stocks.
 */
public class Info {

	public Info(BrokerServer server) {
		server.register("100/32", this::sectors);
		server.register("100/31", this::sectorStocks);
		server.register("100/33", this::sectorRanking);
		server.register("31000/11", this::foreign);
		server.register("504/15", this::newsList);
		for (String f : new String[] { "504/11", "504/16", "504/17", "504/18" })
			server.register(f, this::newsText);
		server.register("504/22", (req, s) -> server.handler("100/22").handle(req, s));
		server.register("504/25", this::fundRanking);
		server.register("504/26", this::fundRating);
	}

	static List<Market.Stock> members(String[] sector) {
		List<Market.Stock> l = new ArrayList<>();
		for (String code : sector[3].split(","))
			if (!code.isEmpty())
				l.add(Market.find(code));
		return l;
	}

	/** 100/32: sector id, sector code, name. */
	byte[] sectors(Map<String, String> req, BrokerServer.Session s) throws IOException {
		Tcrs t = new Tcrs("").field("sector", "板块", Tcrs.TEXT).field("sectorcode", "板块代码", Tcrs.TEXT)
				.field("name", "名称", Tcrs.TEXT);
		for (String[] r : BrokerServer.readTable("sectors.txt"))
			t.row(r[0], r[1], r[2]);
		return t.bytes();
	}

	/** 100/31 sector, field: the sector's stocks, in field order. */
	byte[] sectorStocks(Map<String, String> req, BrokerServer.Session s) throws Exception {
		for (String[] r : BrokerServer.readTable("sectors.txt"))
			if (r[0].equals(req.get("sector")))
				return Market.fields("", members(r), Market.ids(req.get("field"))).bytes();
		throw new Exception("没有板块" + req.get("sector"));
	}

	/**
	 * 100/33: per sector its name, change %, index, leading stock, previous index, and that stock's code, exchid; a
	 * sector without stocks yet has index 0 and no leading stock.
	 */
	byte[] sectorRanking(Map<String, String> req, BrokerServer.Session s) throws IOException {
		Tcrs t = new Tcrs("").field("name", "名称", Tcrs.TEXT).field("zf", "涨幅%", Tcrs.FLOAT)
				.field("last", "现价", Tcrs.FLOAT).field("lead", "领涨股", Tcrs.TEXT).field("zrsp", "昨收", Tcrs.FLOAT)
				.field("code", "代码", Tcrs.TEXT).field("exchid", "市场", Tcrs.SHORT);
		BigDecimal base = new BigDecimal("1000.00");
		for (String[] r : BrokerServer.readTable("sectors.txt")) {
			List<Market.Stock> l = members(r);
			if (l.isEmpty()) {
				t.row(r[2], BigDecimal.ZERO, BigDecimal.ZERO, "", base, "", 0);
				continue;
			}
			Market.Stock lead = l.get(0);
			BigDecimal sum = BigDecimal.ZERO;
			for (Market.Stock m : l) {
				sum = sum.add((BigDecimal) m.field(21));
				if (((BigDecimal) m.field(21)).compareTo((BigDecimal) lead.field(21)) > 0)
					lead = m;
			}
			BigDecimal zf = sum.divide(BigDecimal.valueOf(l.size()), 2, RoundingMode.HALF_UP);
			t.row(r[2], zf, base.add(zf.multiply(BigDecimal.TEN)), lead.name, base, lead.code, lead.exch);
		}
		return t.bytes();
	}

	/** The change % of v from than. */
	static BigDecimal pct(BigDecimal v, String than) {
		BigDecimal b = new BigDecimal(than);
		return v.subtract(b).multiply(BigDecimal.valueOf(100)).divide(b, 2, RoundingMode.HALF_UP);
	}

	/** 31000/11: the foreign indexes, all columns text, headed by their descriptions. */
	byte[] foreign(Map<String, String> req, BrokerServer.Session s) throws IOException {
		Tcrs t = new Tcrs("");
		for (String d : new String[] { "名称", "最新", "涨幅%", "涨跌", "今开", "最高", "最低", "周涨幅%", "月涨幅%", "年涨幅%", "时间" })
			t.field("", d, Tcrs.TEXT);
		for (String[] r : BrokerServer.readTable("indexes.txt")) {
			BigDecimal last = new BigDecimal(r[2]);
			t.row(r[0], r[2], pct(last, r[1]), last.subtract(new BigDecimal(r[1])), r[3], r[4], r[5],
					pct(last, r[6]), pct(last, r[7]), pct(last, r[8]), r[9]);
		}
		return t.bytes();
	}

	/**
	 * The news a request names: by newsid, or by id (ids joined by ','); else those of column lmdm (default xgzx, new
	 * shares) about one of stkcode or ofcode (codes joined by ','), when given.
	 */
	static List<String[]> news(Map<String, String> req) throws IOException {
		String ids = req.getOrDefault("newsid", req.get("id")), codes = req.getOrDefault("stkcode", req.get("ofcode"));
		List<String[]> l = new ArrayList<>();
		for (String[] r : BrokerServer.readTable("news.txt"))
			if (ids != null ? Arrays.asList(ids.split(",")).contains(r[0]) : r[1].equals(req.getOrDefault("lmdm", "xgzx"))
					&& (codes == null || Arrays.asList(codes.split(",")).contains(r[2])))
				l.add(r);
		return l;
	}

	/** 504/15: id and title of each news item. */
	byte[] newsList(Map<String, String> req, BrokerServer.Session s) throws IOException {
		Tcrs t = new Tcrs("").field("id", "编号", Tcrs.INT).field("title", "标题", Tcrs.TEXT);
		for (String[] r : news(req))
			t.row(Integer.parseInt(r[0]), r[4]);
		return t.bytes();
	}

	/** 504/11, 504/16-18: title and text (date first) of each news item. */
	byte[] newsText(Map<String, String> req, BrokerServer.Session s) throws IOException {
		Tcrs t = new Tcrs("").field("title", "标题", Tcrs.TEXT).field("content", "内容", Tcrs.TEXT);
		for (String[] r : news(req))
			t.row(r[4], r[3] + "\n" + r[5]);
		return t.bytes();
	}

	/** The funds of type style, each its funds.txt columns then from 9 on those of its fundnav.txt row. */
	static List<String[]> funds(String style) throws IOException {
		Map<String, String[]> nav = new HashMap<>();
		for (String[] r : BrokerServer.readTable("fundnav.txt"))
			nav.put(r[0], r);
		List<String[]> l = new ArrayList<>();
		for (String[] r : BrokerServer.readTable("funds.txt"))
			if (r[0].equals("fund") && r[1 + Funds.STYLE].equals(style)) {
				String[] f = Arrays.copyOfRange(r, 1, 17);
				System.arraycopy(nav.get(r[1]), 1, f, 9, 7);
				l.add(f);
			}
		return l;
	}

	/** Growth % of fund f since net value column k (10..14: a day, a week, a month, six months, a year ago). */
	static BigDecimal growth(String[] f, int k) {
		return pct(new BigDecimal(f[Funds.NAV]), f[k]);
	}

	/** 504/25 style, ordertype (1-5: a day .. a year), count: the funds by growth, best first; the code is column 8. */
	byte[] fundRanking(Map<String, String> req, BrokerServer.Session s) throws IOException {
		int k = 9 + Integer.parseInt(req.get("ordertype"));
		List<String[]> l = funds(req.get("style"));
		l.sort(Comparator.comparing((String[] f) -> growth(f, k)).reversed());
		Tcrs t = new Tcrs("").field("ofname", "基金名称", Tcrs.TEXT).field("growth", "增长率%", Tcrs.FLOAT)
				.field("nav", "单位净值", Tcrs.FLOAT).field("totalnav", "累计净值", Tcrs.FLOAT)
				.field("style", "基金类型", Tcrs.TEXT).field("company", "基金公司", Tcrs.TEXT)
				.field("status", "基金状态", Tcrs.TEXT).field("ofcode", "基金代码", Tcrs.TEXT);
		for (String[] f : l.subList(0, Math.min(Integer.parseInt(req.get("count")), l.size())))
			t.row(f[Funds.NAME], growth(f, k), new BigDecimal(f[Funds.NAV]), new BigDecimal(f[9]), f[Funds.STYLENAME],
					f[Funds.COMPANY], f[Funds.STATUSNAME], f[Funds.CODE]);
		return t.bytes();
	}

	/**
	 * 504/26 style, poststr (the position of the last row sent, or empty), count: the funds by rating, best first, each with its position; the
	 * code is column 5.
	 */
	byte[] fundRating(Map<String, String> req, BrokerServer.Session s) throws IOException {
		List<String[]> l = funds(req.get("style"));
		l.sort(Comparator.comparing((String[] f) -> f[15]).reversed());
		int after = req.get("poststr").isEmpty() ? 0 : Integer.parseInt(req.get("poststr"));
		Tcrs t = new Tcrs("").field("poststr", "", Tcrs.INT).field("ofname", "基金名称", Tcrs.TEXT)
				.field("rating", "评级", Tcrs.TEXT).field("nav", "单位净值", Tcrs.FLOAT)
				.field("growth", "近一年增长率%", Tcrs.FLOAT).field("ofcode", "基金代码", Tcrs.TEXT)
				.field("company", "基金公司", Tcrs.TEXT);
		for (int i = after; i < Math.min(after + Integer.parseInt(req.get("count")), l.size()); i++) {
			String[] f = l.get(i);
			t.row(i + 1, f[Funds.NAME], "★".repeat(Integer.parseInt(f[15])), new BigDecimal(f[Funds.NAV]),
					growth(f, 14), f[Funds.CODE], f[Funds.COMPANY]);
		}
		return t.bytes();
	}
}
