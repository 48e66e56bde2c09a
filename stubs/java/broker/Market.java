// Broker server stand-in: quotes (31000/*), a small working replacement for the broker's quote server, for tests
// and local runs. Every reply is computed from stubs/data/securities.txt and the request.
package broker;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The trading day is always complete (09:30-11:30, 13:00-15:00; Hong Kong 10:00-12:00, 14:30-16:00) and falls on
 * the last weekday. A security moves from its open to price() in 2-minute steps; K-line bars lead back from price()
 * along a fixed wave. Field ids of 31000/3 and 31000/4: 1 exchid, 2 type, 3 code, 4 name, 11 previous close, 13
 * open, 14 high, 15 low, 16 last, 17 volume (lots), 18 amount, 20 change, 21 change %, 29 order ratio, 30 volume
 * ratio, 32 average, 50-59 bid price/size 1-5, 70-79 ask price/size 1-5 (sizes in shares); others are empty.
 */
public class Market {

	/** One security of securities.txt. */
	public static class Stock {
		public String code;
		public int exch;
		public int type;
		public String name;
		public String pinyin;
		public BigDecimal preClose;

		/** The current price: the previous close moved by -5.00%..+5.00%, fixed per code. */
		public BigDecimal price() {
			int bp = seed() - 500;
			return preClose.multiply(BigDecimal.valueOf(10000 + bp)).divide(BigDecimal.valueOf(10000),
					preClose.scale(), RoundingMode.HALF_UP);
		}

		int seed() {
			return Math.floorMod((code + exch).hashCode(), 1001);
		}

		/** Number of 2-minute points of the day. */
		int points() {
			return exch == 3 ? 106 : 121;
		}

		/** Time hhmm of point i. */
		int time(int i) {
			int m = exch == 3 ? (i <= 60 ? 600 + 2 * i : 870 + 2 * (i - 60)) : (i <= 60 ? 570 + 2 * i : 780 + 2 * (i - 60));
			return m / 60 * 100 + m % 60;
		}

		BigDecimal open() {
			return round(preClose.doubleValue() + (price().doubleValue() - preClose.doubleValue()) / 4);
		}

		/** Price at point i: from the open to price() with a wave on the way. */
		BigDecimal at(int i) {
			int n = points() - 1;
			double o = open().doubleValue();
			return i == n ? price() : round(o + (price().doubleValue() - o) * i / n
					+ preClose.doubleValue() * 0.004 * Math.sin(6 * Math.PI * i / n));
		}

		/** Lots traded in the 2 minutes to point i. */
		int lots(int i) {
			return Math.max(1, (10 + (i * 7 + seed()) % 40) * 100 / (preClose.intValue() + 1));
		}

		BigDecimal round(double v) {
			return BigDecimal.valueOf(v).setScale(preClose.scale(), RoundingMode.HALF_UP);
		}

		/** Value of field id over the whole day. */
		Object field(int id) {
			BigDecimal last = price(), high = last, low = last;
			long vol = 0;
			double amount = 0;
			for (int i = 0; i < points(); i++) {
				high = high.max(at(i));
				low = low.min(at(i));
				vol += lots(i);
				amount += lots(i) * 100.0 * at(i).doubleValue();
			}
			BigDecimal tick = BigDecimal.ONE.movePointLeft(preClose.scale());
			switch (id) {
			case 1:
				return exch;
			case 2:
				return type;
			case 3:
				return code;
			case 4:
				return name;
			case 11:
				return preClose;
			case 13:
				return open();
			case 14:
				return high;
			case 15:
				return low;
			case 16:
				return last;
			case 17:
				return BigDecimal.valueOf(vol);
			case 18:
				return BigDecimal.valueOf(Math.round(amount));
			case 20:
				return last.subtract(preClose);
			case 21:
				return last.subtract(preClose).multiply(BigDecimal.valueOf(100)).divide(preClose, 2, RoundingMode.HALF_UP);
			case 29:
				int bids = 0, asks = 0;
				for (int k = 0; k < 5; k++) {
					bids += (Integer) field(51 + 2 * k);
					asks += (Integer) field(71 + 2 * k);
				}
				return BigDecimal.valueOf((bids - asks) * 10000L / (bids + asks), 2);
			case 30:
				return BigDecimal.valueOf(50 + seed() % 150, 2);
			case 32:
				return round(amount / vol / 100);
			case TURNOVER:
				return BigDecimal.valueOf(vol, 3).setScale(2, RoundingMode.HALF_UP);
			case PE:
				return last.multiply(BigDecimal.valueOf(25)).divide(preClose, 2, RoundingMode.HALF_UP);
			}
			if (id >= 50 && id < 60 || id >= 70 && id < 80) {
				int k = id % 10 / 2;
				if (id % 2 == 1)
					return ((k * (id < 60 ? 7 : 11) + seed()) % 50 + 1) * 100;
				return id < 60 ? last.subtract(tick.multiply(BigDecimal.valueOf(k))) : last.add(tick.multiply(BigDecimal.valueOf(k + 1)));
			}
			return EMPTY;
		}
	}

	/** EMPTY: no value. Snapshot values without a field id: turnover % = lots / 1000, P/E = 25 x last / previous close. */
	static final int EMPTY = 999999999, TURNOVER = -1, PE = -2;

	private static List<Stock> stocks;

	public static synchronized List<Stock> all() {
		if (stocks == null) {
			List<Stock> l = new ArrayList<>();
			try {
				for (String[] r : BrokerServer.readTable("securities.txt")) {
					Stock s = new Stock();
					s.code = r[0];
					s.exch = Integer.parseInt(r[1]);
					s.type = Integer.parseInt(r[2]);
					s.name = r[3];
					s.pinyin = r[4];
					s.preClose = new BigDecimal(r[5]);
					l.add(s);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			stocks = l;
		}
		return stocks;
	}

	/** The security "600000.2", or "600000" on whichever exchange lists it; null if unknown. */
	public static Stock find(String code) {
		int dot = code.indexOf('.');
		for (Stock s : all()) {
			if (dot < 0 ? s.code.equals(code) : (s.code + "." + s.exch).equals(code))
				return s;
		}
		return null;
	}

	public Market(BrokerServer server) {
		server.register("31000/1", this::minutes);
		server.register("31000/2", this::kline);
		server.register("31000/3", this::ranking);
		server.register("31000/4", this::quote);
		server.register("31000/9", this::ticks);
		server.register("31000/10", this::search);
	}

	static Stock stock(Map<String, String> req) throws Exception {
		Stock s = find(req.getOrDefault("code", ""));
		if (s == null)
			throw new Exception("没有相关股票：" + req.getOrDefault("code", ""));
		return s;
	}

	/** The last weekday, moved back by n weekdays. */
	static LocalDate day(int n) {
		LocalDate d = LocalDate.now().plusDays(1);
		for (int i = -1; i < n;) {
			d = d.minusDays(1);
			if (d.getDayOfWeek().getValue() < 6)
				i++;
		}
		return d;
	}

	static int date(LocalDate d) {
		return Integer.parseInt(d.format(DateTimeFormatter.BASIC_ISO_DATE));
	}

	/** A set with the given field ids as columns (named by the screens: exchid, code), one row per security. */
	static Tcrs fields(String tag, List<Stock> list, int... ids) {
		Tcrs t = new Tcrs(tag);
		for (int id : ids)
			t.field(id == 1 ? "exchid" : id == 3 ? "code" : "f" + id, "", id == 1 || id == 2 ? Tcrs.SHORT
					: id == 3 || id == 4 ? Tcrs.TEXT : id % 2 == 1 && (id > 50 && id < 60 || id > 70 && id < 80) ? Tcrs.INT : Tcrs.FLOAT);
		for (Stock s : list) {
			Object[] row = new Object[ids.length];
			for (int i = 0; i < ids.length; i++)
				row[i] = s.field(ids[i]);
			t.row(row);
		}
		return t;
	}

	static int[] ids(String list) {
		return java.util.Arrays.stream(list.split("\\|")).filter(x -> !x.isEmpty()).mapToInt(Integer::parseInt).toArray();
	}

	/**
	 * 31000/1 code, time (hhmm; only later minutes are sent), addup=1 (index overlay): base (record 1 the market's
	 * index, also always for an index), minutes, snapshot and, with the overlay, the index's minutes "hq.fs".
	 */
	byte[] minutes(Map<String, String> req, BrokerServer.Session session) throws Exception {
		Stock s = stock(req);
		int after = Integer.parseInt(req.getOrDefault("time", "0"));
		Stock index = "1".equals(req.get("addup")) || s.type == 2 ? find(s.exch == 1 ? "399001.1" : "000001.2") : null;
		Tcrs base = new Tcrs("").field("date", "", Tcrs.INT).field("zrsp", "", Tcrs.FLOAT).field("open", "", Tcrs.FLOAT)
				.field("high", "", Tcrs.FLOAT).field("low", "", Tcrs.FLOAT).field("last", "", Tcrs.FLOAT)
				.field("exchid", "", Tcrs.SHORT).field("type", "", Tcrs.SHORT).field("code", "", Tcrs.TEXT)
				.field("name", "", Tcrs.TEXT).field("pinyin", "", Tcrs.TEXT).field("time", "", Tcrs.TEXT);
		for (Stock b : index == null ? List.of(s) : List.of(s, index))
			base.row(date(day(0)), b.preClose, b.open(), b.field(14), b.field(15), b.price(), b.exch, b.type, b.code,
					b.name, b.pinyin, date(day(0)) + (b.exch == 3 ? "160000" : "150000"));
		Tcrs snap = fields("", List.of(s), 13, 16, 21, 17, 18, 32, 29, 30, TURNOVER, PE, 50, 51, 52, 53, 54, 55, 56, 57,
				58, 59, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79);
		return index == null ? Tcrs.join(base.bytes(), points("", s, after).bytes(), snap.bytes())
				: Tcrs.join(base.bytes(), points("", s, after).bytes(), snap.bytes(), points("hq.fs", index, after).bytes());
	}

	/** Minute rows after hhmm: time, price, lots, price, average, lots. */
	static Tcrs points(String tag, Stock s, int after) {
		Tcrs t = new Tcrs(tag).field("time", "", Tcrs.SHORT).field("price", "", Tcrs.FLOAT).field("vol", "", Tcrs.FLOAT)
				.field("last", "", Tcrs.FLOAT).field("avg", "", Tcrs.FLOAT).field("maxvol", "", Tcrs.INT);
		double amount = 0;
		long vol = 0;
		for (int i = 0; i < s.points(); i++) {
			vol += s.lots(i);
			amount += s.lots(i) * s.at(i).doubleValue();
			if (s.time(i) > after)
				t.row(s.time(i), s.at(i), s.lots(i), s.at(i), s.round(amount / vol), s.lots(i));
		}
		return t;
	}

	/**
	 * 31000/2 code, type (period 257/259/262/268 = 5/15/30/60 minutes, 513 day, 769 week, 1025 month), count,
	 * techname ("" volume, MACD, KDJ, RSI, BOLL, SAR): kx_base and kx_details, oldest bar first.
	 */
	byte[] kline(Map<String, String> req, BrokerServer.Session session) throws Exception {
		Stock s = stock(req);
		int period = Integer.parseInt(req.getOrDefault("type", "513"));
		int minutes = period == 257 ? 5 : period == 259 ? 15 : period == 262 ? 30 : period == 268 ? 60
				: period == 513 ? 240 : period == 769 ? 1200 : period == 1025 ? 5040 : 0;
		if (minutes == 0)
			throw new Exception("不支持的周期：" + period);
		int count = Integer.parseInt(req.getOrDefault("count", "60"));
		int n = count + 100;
		double amp = 0.01 * Math.sqrt(minutes / 240.0), pre = s.price().doubleValue(), h = s.seed();
		double[] c = new double[n], o = new double[n], hi = new double[n], lo = new double[n];
		for (int k = 0; k < n; k++)
			c[n - 1 - k] = pre * (1 + 3 * amp * (Math.sin(0.3 * k + h) - Math.sin(h)) + 2 * amp * Math.sin(0.07 * k));
		for (int i = 0; i < n; i++) {
			o[i] = i == 0 ? c[0] : c[i - 1];
			hi[i] = Math.max(o[i], c[i]) * (1 + amp / 2);
			lo[i] = Math.min(o[i], c[i]) * (1 - amp / 2);
		}
		String tech = req.getOrDefault("techname", "");
		double[][] lines = tech(tech, c, hi, lo);
		Tcrs bars = new Tcrs("kx_details").field("date", "", Tcrs.INT).field("tm", "", Tcrs.TEXT)
				.field("price", "", Tcrs.FLOAT).field("open", "", Tcrs.FLOAT).field("high", "", Tcrs.FLOAT)
				.field("low", "", Tcrs.FLOAT).field("close", "", Tcrs.FLOAT).field("vol", "", Tcrs.FLOAT)
				.field("amount", "", Tcrs.FLOAT).field("zrsp", "", Tcrs.FLOAT).field("volume", "", Tcrs.INT)
				.field("ma30", "", Tcrs.FLOAT).field("ma10", "", Tcrs.FLOAT).field("ma5", "", Tcrs.FLOAT);
		for (int j = 0; j < lines.length; j++)
			bars.field(tech + (j + 1), "", Tcrs.FLOAT);
		double max = 0, min = Double.MAX_VALUE, maxVol = 0, techMax = lines.length > 0 ? -Double.MAX_VALUE : 0,
				techMin = lines.length > 0 ? Double.MAX_VALUE : 0;
		int perDay = 240 / minutes;
		for (int i = n - count; i < n; i++) {
			int k = n - 1 - i, lots = Math.max(1, (200 + (k * 13 + s.seed()) % 400) * 100 / (s.preClose.intValue() + 1));
			LocalDate d = minutes < 240 ? day(k / perDay) : minutes == 240 ? day(k) : minutes == 1200 ? day(0).minusWeeks(k)
					: day(0).minusMonths(k);
			int end = (perDay - k % Math.max(perDay, 1)) * minutes, m = end <= 120 ? 570 + end : 660 + end;
			String tm = minutes < 240 ? String.format(" %02d:%02d", m / 60, m % 60) : "";
			Object[] row = new Object[14 + lines.length];
			Object[] head = { date(d), tm, s.round(c[i]), s.round(o[i]), s.round(hi[i]), s.round(lo[i]), s.round(c[i]),
					BigDecimal.valueOf(lots), BigDecimal.valueOf(Math.round(lots * 100 * c[i])), s.round(o[i]), lots * 100,
					s.round(ma(c, i, 30)), s.round(ma(c, i, 10)), s.round(ma(c, i, 5)) };
			System.arraycopy(head, 0, row, 0, 14);
			for (int j = 0; j < lines.length; j++) {
				row[14 + j] = BigDecimal.valueOf(lines[j][i]).setScale(3, RoundingMode.HALF_UP);
				techMax = Math.max(techMax, lines[j][i]);
				techMin = Math.min(techMin, lines[j][i]);
			}
			bars.row(row);
			max = Math.max(max, hi[i]);
			min = Math.min(min, lo[i]);
			maxVol = Math.max(maxVol, lots);
		}
		Tcrs base = new Tcrs("kx_base").field("exchid", "", Tcrs.SHORT).field("type", "", Tcrs.SHORT)
				.field("code", "", Tcrs.TEXT).field("name", "", Tcrs.TEXT).field("zrsp", "", Tcrs.FLOAT)
				.field("max", "", Tcrs.FLOAT).field("min", "", Tcrs.FLOAT).field("maxvol", "", Tcrs.FLOAT)
				.field("techmax", "", Tcrs.FLOAT).field("techmin", "", Tcrs.FLOAT).field("techs", "", Tcrs.INT)
				.row(s.exch, s.type, s.code, s.name, s.preClose, s.round(max), s.round(min), BigDecimal.valueOf((long) maxVol),
						BigDecimal.valueOf(techMax).setScale(3, RoundingMode.HALF_UP),
						BigDecimal.valueOf(techMin).setScale(3, RoundingMode.HALF_UP), lines.length);
		return Tcrs.join(base.bytes(), bars.bytes());
	}

	static double ma(double[] x, int i, int n) {
		double sum = 0;
		for (int j = i - n + 1; j <= i; j++)
			sum += x[Math.max(j, 0)];
		return sum / n;
	}

	/** Exponential average over n. */
	static double[] ema(double[] x, int n) {
		double[] y = new double[x.length];
		for (int i = 0; i < x.length; i++)
			y[i] = i == 0 ? x[0] : (2 * x[i] + (n - 1) * y[i - 1]) / (n + 1);
		return y;
	}

	/** Smoothed average: y = (x + (n - 1) y') / n. */
	static double[] sma(double[] x, int n) {
		double[] y = new double[x.length];
		for (int i = 0; i < x.length; i++)
			y[i] = i == 0 ? x[0] : (x[i] + (n - 1) * y[i - 1]) / n;
		return y;
	}

	/**
	 * The indicator's series, in the columns the chart reads: MACD histogram, DIF, DEA; KDJ K, D, J; RSI 6, 12, 24;
	 * BOLL lower, upper, mid; SAR.
	 */
	static double[][] tech(String name, double[] c, double[] hi, double[] lo) throws Exception {
		int n = c.length;
		switch (name) {
		case "":
			return new double[0][];
		case "MACD": {
			double[] dif = new double[n], hist = new double[n], e12 = ema(c, 12), e26 = ema(c, 26);
			for (int i = 0; i < n; i++)
				dif[i] = e12[i] - e26[i];
			double[] dea = ema(dif, 9);
			for (int i = 0; i < n; i++)
				hist[i] = 2 * (dif[i] - dea[i]);
			return new double[][] { hist, dif, dea };
		}
		case "KDJ": {
			double[] rsv = new double[n], j = new double[n];
			for (int i = 0; i < n; i++) {
				double h = hi[i], l = lo[i];
				for (int k = Math.max(0, i - 8); k < i; k++) {
					h = Math.max(h, hi[k]);
					l = Math.min(l, lo[k]);
				}
				rsv[i] = (c[i] - l) / (h - l) * 100;
			}
			double[] k = sma(rsv, 3), d = sma(k, 3);
			for (int i = 0; i < n; i++)
				j[i] = 3 * k[i] - 2 * d[i];
			return new double[][] { k, d, j };
		}
		case "RSI": {
			double[] up = new double[n], move = new double[n];
			for (int i = 1; i < n; i++) {
				up[i] = Math.max(c[i] - c[i - 1], 0);
				move[i] = Math.abs(c[i] - c[i - 1]);
			}
			double[][] r = new double[3][n];
			int[] spans = { 6, 12, 24 };
			for (int m = 0; m < 3; m++) {
				double[] a = sma(up, spans[m]), b = sma(move, spans[m]);
				for (int i = 0; i < n; i++)
					r[m][i] = b[i] == 0 ? 50 : a[i] / b[i] * 100;
			}
			return r;
		}
		case "BOLL": {
			double[] low = new double[n], up = new double[n], mid = new double[n];
			for (int i = 0; i < n; i++) {
				mid[i] = ma(c, i, 20);
				double var = 0;
				for (int k = i - 19; k <= i; k++)
					var += Math.pow(c[Math.max(k, 0)] - mid[i], 2);
				low[i] = mid[i] - 2 * Math.sqrt(var / 20);
				up[i] = mid[i] + 2 * Math.sqrt(var / 20);
			}
			return new double[][] { low, up, mid };
		}
		case "SAR": {
			double[] sar = new double[n];
			boolean rising = true;
			double af = 0.02, ep = hi[0];
			sar[0] = lo[0];
			for (int i = 1; i < n; i++) {
				sar[i] = sar[i - 1] + af * (ep - sar[i - 1]);
				if (rising ? lo[i] < sar[i] : hi[i] > sar[i]) {
					rising = !rising;
					sar[i] = ep;
					ep = rising ? hi[i] : lo[i];
					af = 0.02;
				} else if (rising ? hi[i] > ep : lo[i] < ep) {
					ep = rising ? hi[i] : lo[i];
					af = Math.min(af + 0.02, 0.2);
				}
			}
			return new double[][] { sar };
		}
		}
		throw new Exception("不支持的指标：" + name);
	}

	/**
	 * 31000/3 market (exchange ids joined by '|'), class (security type; 3 = all A shares = 100), type (the field id
	 * to sort by), direct (1 descending, 0 ascending), offset, count, field: one set in field order.
	 */
	byte[] ranking(Map<String, String> req, BrokerServer.Session session) throws Exception {
		List<String> markets = List.of(req.getOrDefault("market", "1|2").split("\\|"));
		int type = Integer.parseInt(req.getOrDefault("class", "3"));
		type = type == 3 ? 100 : type;
		int sort = Integer.parseInt(req.getOrDefault("type", "21"));
		List<Stock> list = new ArrayList<>();
		for (Stock s : all()) {
			if (markets.contains(String.valueOf(s.exch)) && s.type == type)
				list.add(s);
		}
		if (!list.isEmpty() && !(list.get(0).field(sort) instanceof BigDecimal))
			throw new Exception("不支持的排序组合");
		Comparator<Stock> by = Comparator.comparing(s -> (BigDecimal) s.field(sort));
		list.sort("0".equals(req.get("direct")) ? by : by.reversed());
		int offset = Integer.parseInt(req.getOrDefault("offset", "0")), count = Integer.parseInt(req.getOrDefault("count", "20"));
		return fields("", list.subList(Math.min(offset, list.size()), Math.min(offset + count, list.size())),
				ids(req.getOrDefault("field", "3|4"))).bytes();
	}

	/** 31000/4 code (codes joined by '|'; unknown ones are left out), field: one row per code, in field order. */
	byte[] quote(Map<String, String> req, BrokerServer.Session session) {
		List<Stock> list = new ArrayList<>();
		for (String code : req.getOrDefault("code", "").split("\\|")) {
			if (find(code) != null)
				list.add(find(code));
		}
		return fields("", list, ids(req.getOrDefault("field", "1|3|4"))).bytes();
	}

	/** 31000/9 code, offset, count: zrsp, then the day's trades newest first (0 -, 1 B up, 2 S down; time; price; lots). */
	byte[] ticks(Map<String, String> req, BrokerServer.Session session) throws Exception {
		Stock s = stock(req);
		int offset = Integer.parseInt(req.getOrDefault("offset", "0")), count = Integer.parseInt(req.getOrDefault("count", "20"));
		Tcrs t = new Tcrs("").field("bs", "", Tcrs.BYTE).field("time", "", Tcrs.SHORT).field("price", "", Tcrs.FLOAT)
				.field("vol", "", Tcrs.TEXT);
		for (int i = s.points() - 1 - offset; i >= 0 && i > s.points() - 1 - offset - count; i--) {
			int cmp = i == 0 ? 0 : s.at(i).compareTo(s.at(i - 1));
			t.row(cmp == 0 ? 0 : cmp > 0 ? 1 : 2, s.time(i), s.at(i), s.lots(i));
		}
		return Tcrs.join(new Tcrs("").field("zrsp", "", Tcrs.FLOAT).row(s.preClose).bytes(), t.bytes());
	}

	/** 31000/10 pattern: "hq.info" with the securities whose pinyin initials or code start with it. */
	byte[] search(Map<String, String> req, BrokerServer.Session session) {
		String p = req.getOrDefault("pattern", "").toUpperCase();
		Tcrs t = new Tcrs("hq.info").field("code", "", Tcrs.TEXT).field("exchid", "", Tcrs.SHORT).field("name", "", Tcrs.TEXT);
		for (Stock s : all()) {
			if (!p.isEmpty() && (s.pinyin.startsWith(p) || s.code.startsWith(p)))
				t.row(s.code, s.exch, s.name);
		}
		return t.bytes();
	}
}
