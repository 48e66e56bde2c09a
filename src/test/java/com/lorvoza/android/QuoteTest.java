package com.lorvoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import broker.Market;
import broker.Tcrs;

import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.ui.BasicActivity;
import com.lorvoza.android.ui.CandleStickChart;
import com.lorvoza.android.ui.CompInfoView;
import com.lorvoza.android.ui.HisPriceChart;
import com.lorvoza.android.ui.ListMenu;
import com.lorvoza.android.ui.MarketRanking;
import com.lorvoza.android.ui.QuoteList;
import com.lorvoza.android.ui.RankParamSetting;
import com.lorvoza.android.ui.SelectedStock;
import com.lorvoza.android.ui.TradeDetails;
import com.lorvoza.android.ui.TradeLogin;

public class QuoteTest extends AppTest {

	/** Types an entry on the screen's code keyboard (button 2) and confirms it. */
	static void key(Activity a, String text) {
		click(a, R.id.win_btn_jp);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.input_dialog_edt)).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The params of the screen the keyboard entry opened, which must be of class cls. */
	static String keyOpens(Activity a, String text, Class<?> cls) {
		key(a, text);
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return it.getStringExtra(BasicActivity.REQ_URL);
	}

	/** Opens the item of the 行情 menu. */
	static <T extends Activity> T quotes(String item, Class<T> cls) {
		ListMenu menu = StartTest.openGrid(register(), "行情");
		menu.onItemClick(null, null, StartTest.position(menu, item), 0);
		return next(cls);
	}

	/** Picks item of the list dialog on top. */
	static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String cell(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	/** The value an info panel shows beside the title. */
	static String info(List<?> rows, String title) {
		for (Object r : rows)
			if (title.equals(((Map<?, ?>) r).get(CompInfoView.TITLE)))
				return (String) ((Map<?, ?>) r).get(CompInfoView.CONTENT);
		throw new AssertionError(title);
	}

	/** A long-press menu item for the row at pos. */
	static MenuItem rowItem(int id, int pos) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, pos, pos);
			}
		};
	}

	/** Scrolls the list to the row and lets it come to rest. */
	static void scrollTo(AbsListView.OnScrollListener screen, ListView lv, int row) {
		lv.setSelection(row);
		shadowOf(Looper.getMainLooper()).idle();
		screen.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static String titleOf(BasicActivity a) {
		return a.titleText.getText().toString();
	}

	/** J6: the code keyboard opens the chart for 3/4/6-digit codes and letters, the lists for 61-68, 03, 04, 06. */
	@Test
	public void codeKeyboardOpensChartsAndLists() {
		MainFrame main = register();
		assertEquals("tc_mfuncno=31000&tc_sfuncno=1&code=600519", keyOpens(main, "519", HisPriceChart.class));
		assertTrue(keyOpens(main, "0002", HisPriceChart.class).endsWith("code=000002"));
		assertTrue(keyOpens(main, "600000", HisPriceChart.class).endsWith("code=600000"));
		assertTrue(keyOpens(main, "hdyh", HisPriceChart.class).endsWith("code=HDYH"));
		String[] ranks = { "2^沪市&type=100^", "2^沪市&type=101^", "1^深市&type=100^", "1^深市&type=101^",
				"1|2^深沪&type=6^", "1|2^深沪&type=4^", "1|2^深沪&type=103^", "1|2^深沪&type=5^" };
		for (int i = 0; i < 8; i++)
			assertTrue(keyOpens(main, "6" + (i + 1), MarketRanking.class).startsWith("market=" + ranks[i]));
		assertTrue(keyOpens(main, "03", HisPriceChart.class).endsWith("code=000001.2"));
		assertTrue(keyOpens(main, "04", HisPriceChart.class).endsWith("code=399001.1"));
		keyOpens(main, "06", SelectedStock.class);
		key(main, "60.00");
		assertEquals("请输入字母或数字！", ShadowToast.getTextOfLatestToast());
	}

	/** J8: 03 opens the index chart with its overlay; pinyin initials show the matches to pick from, or say none. */
	@Test
	public void intradayChartAndPinyinSearch() {
		MainFrame main = register();
		key(main, "03");
		HisPriceChart chart = next(HisPriceChart.class);
		waitFor(() -> "上证指数(000001)分时图".equals(titleOf(chart)));
		assertEquals(121, chart.details.getRecords());
		assertEquals(Market.find("000001.2").price().toString(), info(chart.stkBasicInfo, "最新"));
		assertEquals(Market.find("000001.2").preClose.toString(), chart.m_DJpriceLast.toString());

		key(chart, "HD");
		HisPriceChart search = next(HisPriceChart.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		assertEquals("600010.2 华东药业", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(1));
		pick(1);
		waitFor(() -> "华东药业(600010)分时图".equals(titleOf(search)));

		key(search, "QQ");
		next(HisPriceChart.class);
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("没有相关股票"));
	}

	/** J9: the K-line button opens the day bars; the menu changes the period to weeks and the indicator to MACD. */
	@Test
	public void klineChangesPeriodAndIndicator() {
		key(register(), "600000");
		HisPriceChart chart = next(HisPriceChart.class);
		waitFor(() -> "华东银行(600000)分时图".equals(titleOf(chart)));
		chart.btnBar.getChildAt(1).performClick();
		CandleStickChart k = next(CandleStickChart.class);
		waitFor(() -> titleOf(k).startsWith("华东银行 K线分析-"));
		click(k, R.id.win_btn0);
		pick(6);
		pick(5);
		waitFor(() -> "华东银行 K线分析-周线".equals(titleOf(k)));
		assertEquals(60, k.kx_details.getRecords());
		click(k, R.id.win_btn0);
		pick(7);
		pick(k.techMenuItem.indexOf("MACD"));
		waitFor(() -> k.kx_details.getFields() == 17);

		k.parseRequestData(Tcrs.join(new Tcrs("kx_base").field("exchid", "", Tcrs.SHORT).row(2).bytes(), Tcrs.error("无K线数据")), false);
		waitFor(() -> true);
		assertEquals("无K线数据", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** J10: the detailed quote shows the order book and the panel; tapping an ask without a trade login opens it. */
	@Test
	public void detailedQuoteShowsTheBookAndBuysThroughTradeLogin() {
		QuoteList q = quotes("详细报价", QuoteList.class);
		waitFor(() -> q.quotes.getAdapter() != null);
		BigDecimal last = Market.find("600000.2").price();
		assertEquals("卖一", cell(q.quotes, 4, R.id.title));
		assertEquals(last.add(new BigDecimal("0.01")).toString(), cell(q.quotes, 4, R.id.entrust_price));
		assertEquals(last.toString(), info(q.stkBasicInfo, "最新"));
		q.onItemClick(q.quotes, q.quotes.getAdapter().getView(4, null, q.quotes), 4, 4);
		next(TradeLogin.class);

		// A new listing: a price, but no previous close.
		Tcrs t = new Tcrs("");
		Object[] row = new Object[34];
		for (int i = 0; i < 34; i++) {
			t.field("f" + i, "", i < 2 ? Tcrs.SHORT : i < 4 ? Tcrs.TEXT : i > 14 && i % 2 == 1 ? Tcrs.INT : Tcrs.FLOAT);
			row[i] = i < 2 ? 100 : i < 4 ? "600999" : i > 14 && i % 2 == 1 ? 100 : new BigDecimal(i == 4 ? "0.00" : "10.00");
		}
		q.parseQuote(new com.talvirex.utils.TCRS(t.row(row).bytes()));
		assertEquals("10.00", info(q.stkBasicInfo, "最新"));
		assertEquals("--%", info(q.stkBasicInfo, "幅度"));
	}

	/** J11: the ticks come newest first, 20 a page; scrolling to the end shows the next page, to the top the one before. */
	@Test
	public void ticksPageOnScroll() {
		TradeDetails t = quotes("成交明细", TradeDetails.class);
		waitFor(() -> t.tradeDetails.getCount() == 20);
		assertEquals("15:00", cell(t.tradeDetails, 0, R.id.tb_time));
		scrollTo(t, t.tradeDetails, 19);
		waitFor(() -> "14:20".equals(cell(t.tradeDetails, 0, R.id.tb_time)));
		assertEquals("成交明细(20 - 40)", titleOf(t));
		scrollTo(t, t.tradeDetails, 0);
		waitFor(() -> "15:00".equals(cell(t.tradeDetails, 0, R.id.tb_time)));
		assertEquals("成交明细(0 - 20)", titleOf(t));
	}

	/** J12: a chart adds to the stored list that my stocks shows; delete, move up and sort change list and storage. */
	@Test
	public void myStocksAddDeleteMoveSort() {
		MainFrame main = register();
		key(main, "600000");
		HisPriceChart chart = next(HisPriceChart.class);
		waitFor(() -> chart.stkName != null);
		click(chart, R.id.win_btn0);
		pick(2);
		assertEquals(chart.getString(R.string.alt_saved_code), ShadowToast.getTextOfLatestToast());
		ListMenu menu = StartTest.openGrid(main, "行情");
		menu.onItemClick(null, null, StartTest.position(menu, "我的股票"), 0);
		SelectedStock my = next(SelectedStock.class);
		waitFor(() -> my.stockList.getCount() == 4);
		assertEquals("华东银行", cell(my.stockList, 3, R.id.content0));

		my.onContextItemSelected(rowItem(SelectedStock.DEL, 1));
		my.onContextItemSelected(rowItem(SelectedStock.UP, 2));
		assertEquals("000001.2,600000.2,100100.3", SystemHUB.getParameter().getRecord(10));
		click(my, R.id.label2);
		List<String> byChange = new ArrayList<>(List.of("000001.2", "600000.2", "100100.3"));
		byChange.sort(Comparator.comparing((String c) -> Market.find(c).price().divide(Market.find(c).preClose, 6,
				RoundingMode.HALF_UP)).reversed());
		for (int i = 0; i < 3; i++)
			assertEquals(Market.find(byChange.get(i)).name, cell(my.stockList, i, R.id.content0));
		my.onContextItemSelected(rowItem(SelectedStock.DEL, 0));
		assertEquals(byChange.get(1) + "," + byChange.get(2), SystemHUB.getParameter().getRecord(10));
	}

	/** J12: a code that a stored code only contains is added; one the server does not know is refused. */
	@Test
	public void myStocksAddByCode() {
		SelectedStock my = quotes("我的股票", SelectedStock.class);
		waitFor(() -> my.stockList.getCount() == 3);
		my.getStockInfo("0010");
		waitFor(() -> "000001.2,399001.1,100100.3,600010.2".equals(SystemHUB.getParameter().getRecord(10))
				&& my.stockList.getCount() == 4);
		my.getStockInfo("600999");
		waitFor(() -> my.newStkCode == null);
		assertEquals(my.getString(R.string.alt_invalidStkCode),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** J13: the ranking pages by 20 on scroll; 所有排序 changes the market, which the list then shows. */
	@Test
	public void rankingPagesAndTakesItsOptions() {
		MarketRanking r = quotes("排行榜", MarketRanking.class);
		ActivityController<? extends Activity> rc = controller;
		waitFor(() -> r.stockList.getCount() == 20);
		assertEquals("深沪所有A股涨跌幅(0 - 20)", titleOf(r));
		scrollTo(r, r.stockList, 19);
		waitFor(() -> r.stockList.getCount() == 2);
		assertEquals("深沪所有A股涨跌幅(20 - 40)", titleOf(r));

		click(r, R.id.win_btn0);
		pick(0);
		rc.pause().stop();
		RankParamSetting p = next(RankParamSetting.class);
		((ListPreference) p.findPreference("market")).setValue("market=2^沪市");
		p.finish();
		shadowOf(r).receiveResult(p.getIntent(), Activity.RESULT_OK, null);
		rc.restart().resume();
		waitFor(() -> r.stockList.getCount() == 14);
		assertEquals("沪市所有A股涨跌幅(0 - 20)", titleOf(r));
	}

	/** J13: a tap on another header keeps the direction, one on the sort header turns it; a swipe keeps the rows in view. */
	@Test
	public void rankingHeadersAndSwipe() {
		MarketRanking r = quotes("排行榜", MarketRanking.class);
		waitFor(() -> r.stockList.getCount() == 20);
		click(r, R.id.scrollHeader1);
		click(r, R.id.scrollHeader2);
		assertEquals("涨幅%↓", r.field2.getText().toString());
		Market.Stock low = Market.all().stream().filter(s -> s.type == 100 && s.exch < 3).min(Comparator.comparing(
				(Market.Stock s) -> s.price().subtract(s.preClose).movePointRight(2).divide(s.preClose, 2, RoundingMode.HALF_UP))).get();
		waitFor(() -> low.name.equals(cell(r.stockList, 0, R.id.name)));

		r.stockList.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		r.onTouch(r.stockList, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		r.onTouch(r.stockList, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, r.stockList.getFirstVisiblePosition());
	}
}
