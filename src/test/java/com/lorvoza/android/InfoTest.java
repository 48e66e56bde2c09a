package com.lorvoza.android;

import static com.lorvoza.android.StartTest.openGrid;
import static com.lorvoza.android.StartTest.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.preference.ListPreference;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.lorvoza.android.ui.FundRankParam;
import com.lorvoza.android.ui.FundRanking;
import com.lorvoza.android.ui.FundSelected;
import com.lorvoza.android.ui.GlobalIndex;
import com.lorvoza.android.ui.HisPriceChart;
import com.lorvoza.android.ui.ListMenu;
import com.lorvoza.android.ui.NewsList;
import com.lorvoza.android.ui.NewsView;
import com.lorvoza.android.ui.SectorList;
import com.lorvoza.android.ui.SectorRanking;
import com.lorvoza.android.ui.SectorStockList;
import com.lorvoza.android.ui.StockInfo;

public class InfoTest extends AppTest {

	static ListMenu open(ListMenu menu, String item) {
		menu.onItemClick(null, null, position(menu, item), 0);
		return menu;
	}

	/** The value of a cell of a list row: a plain text, or the value of a coloured cell. */
	static Object cell(List rows, int row, String key) {
		Object c = ((Map) rows.get(row)).get(key);
		return c instanceof Map ? ((Map) c).get("value") : c;
	}

	static BigDecimal number(List rows, int row, String key) {
		return new BigDecimal(cell(rows, row, key).toString());
	}

	static String text(NewsView v) {
		waitFor(() -> v.textView.getText().length() > 0);
		return v.textView.getText().toString();
	}

	/**
	 * J14: a sector of the sector list opens its stocks, by change; the sector ranking shows each sector's index, by
	 * change, and the sector without stocks last.
	 */
	@Test
	public void sectorsOpenTheirStocksAndRank() {
		ListMenu market = open(openGrid(register(), "市场"), "板块行情");
		SectorList sectors = next(SectorList.class);
		waitFor(() -> sectors.mainList.getChildCount() == 4);
		View first = sectors.mainList.getChildAt(0);
		click(sectors, R.id.win_btn1);
		waitFor(() -> sectors.mainList.getChildAt(0) != first);
		assertEquals(4, sectors.mainList.getChildCount());
		TextView wine = sectors.mainList.getChildAt(1).findViewById(R.id.item2);
		assertEquals("酒类", wine.getText().toString());
		wine.performClick();
		SectorStockList stocks = next(SectorStockList.class);
		waitFor(() -> stocks.recList.size() == 2);
		assertEquals("酒类", stocks.titleText.getText().toString());
		assertTrue(number(stocks.recList, 0, "f2").compareTo(number(stocks.recList, 1, "f2")) >= 0);
		assertTrue(List.of("明泉酒业", "五岭酒业").contains(cell(stocks.recList, 0, "f0")));

		open(market, "板块排行");
		SectorRanking ranking = next(SectorRanking.class);
		waitFor(() -> ranking.recList.size() == 7);
		BigDecimal change = number(ranking.recList, 0, "f2");
		assertEquals(change.multiply(BigDecimal.TEN).add(new BigDecimal("1000.00")), number(ranking.recList, 0, "f1"));
		for (int i = 1; i < 6; i++)
			assertTrue(number(ranking.recList, i - 1, "f2").compareTo(number(ranking.recList, i, "f2")) >= 0);
		assertEquals("--", cell(ranking.recList, 6, "f2"));
	}

	/** J15: the domestic index list quotes its indexes; the foreign one shows its columns, coloured by sign. */
	@Test
	public void indexListsShowDomesticQuotesAndForeignColumns() {
		ListMenu market = open(openGrid(register(), "市场"), "国内指数");
		GlobalIndex home = next(GlobalIndex.class);
		waitFor(() -> home.recList.size() == 2);
		assertEquals("上证指数", cell(home.recList, 0, "f0"));
		assertEquals("399001.1", ((Map) home.recList.get(1)).get("fcode"));

		open(market, "全球指数");
		GlobalIndex world = next(GlobalIndex.class);
		waitFor(() -> world.recList.size() == 5);
		assertEquals("周涨幅%", world.bannerFields[7]);
		assertEquals("北岸工业指数", cell(world.recList, 0, "f0"));
		// the first row under the header shown before any shift: 涨幅% then 涨跌
		assertEquals("涨幅%", world.field2.getText().toString());
		assertEquals("0.50", cell(world.recList, 0, "f2"));
		assertEquals("192.76", cell(world.recList, 0, "f3"));
		assertEquals("1.26", cell(world.recList, 0, "f7"));
		assertEquals(Color.GREEN, ((Map) ((Map) world.recList.get(1)).get("f3")).get("color"));
	}

	/** J16: stock info lists its items; a news list opens an item's text; a stock's chart opens its news. */
	@Test
	public void newsListsAndAStocksNewsOpenTheirTexts() {
		MainFrame main = register();
		ListMenu quotes = open(openGrid(main, "行情"), "个股信息");
		StockInfo info = next(StockInfo.class);
		assertEquals(3, info.listView.getCount());

		open(openGrid(main, "市场"), "财经要闻");
		NewsList news = next(NewsList.class);
		waitFor(() -> news.list.getCount() == 2);
		news.list.performItemClick(null, 0, 0);
		NewsView view = next(NewsView.class);
		assertEquals("2024-06-03\n央行今日开展逆回购操作，市场流动性保持合理充裕。\n\n", text(view));

		quotes.OnAccelerate("600000");
		HisPriceChart chart = next(HisPriceChart.class);
		waitFor(() -> "华东银行".equals(chart.stkName));
		chart.onMenuItemClick(null, 1);
		open(next(ListMenu.class), "公司公告");
		assertTrue(text(next(NewsView.class)).contains("每10股派发现金红利3.00元"));
	}

	static void pick(Activity a, int item) {
		click(a, R.id.win_btn0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Chooses the fund type in the options of the list and comes back to it. */
	static void fundType(FundRanking list, String type) {
		pick(list, 0);
		((ListPreference) next(FundRankParam.class).findPreference("fundtype")).setValue(type);
		list.onStart();
	}

	/** Scrolls the list to a view that shows the rows first to last. */
	static void scroll(FundRanking list, int first, int last) {
		list.onScrollStateChanged(new ListView(list) {
			public int getFirstVisiblePosition() {
				return first;
			}

			public int getLastVisiblePosition() {
				return last;
			}
		}, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static String code(FundRanking list) {
		return list.recList.isEmpty() ? null : list.getSelectedRowCode(0);
	}

	/** J17: the rating pages on and back; a new fund type starts it again from its first page. */
	@Test
	public void fundRatingPagesOnAndBack() {
		open(openGrid(register(), "基金"), "基金评级");
		FundRanking rating = next(FundRanking.class);
		rating.reqNum = 2;
		fundType(rating, "style=1^股票型基金");
		waitFor(() -> rating.recList.size() == 2);
		scroll(rating, 1, 1);
		waitFor(() -> "110031".equals(code(rating)));
		fundType(rating, "style=2^混合型基金");
		waitFor(() -> "000011".equals(code(rating)));
		fundType(rating, "style=1^股票型基金");
		waitFor(() -> rating.recList.size() == 2);
		scroll(rating, 1, 1);
		waitFor(() -> rating.recList.size() < 2);
		assertEquals("110031", code(rating));
		scroll(rating, 0, 1);
		waitFor(() -> rating.recList.size() == 2);
		assertEquals(List.of("", "2"), rating.m_vPostion);
	}

	/**
	 * J17: the fund ranking follows the type and period chosen in its options, and the rating the type; selected
	 * funds are added by code (not twice) and deleted from their row's menu, the last one too.
	 */
	@Test
	public void fundRankingFollowsItsOptionsAndSelectedFundsChange() {
		ListMenu funds = open(openGrid(register(), "基金"), "基金排行");
		FundRanking ranking = next(FundRanking.class);
		waitFor(() -> ranking.recList.size() == 1);
		assertEquals("混合型基金最近一天排行", ranking.titleText.getText().toString());
		pick(ranking, 0);
		FundRankParam param = next(FundRankParam.class);
		((ListPreference) param.findPreference("fundtype")).setValue("style=1^股票型基金");
		((ListPreference) param.findPreference("rankperoid")).setValue("ordertype=2^最近一周");
		ranking.onStart(); // as on coming back from the options
		waitFor(() -> ranking.recList.size() == 3);
		assertEquals("股票型基金最近一周排行", ranking.titleText.getText().toString());
		assertEquals("110020", ranking.getSelectedRowCode(0));
		open(funds, "基金评级");
		FundRanking rating = next(FundRanking.class);
		waitFor(() -> rating.recList.size() == 3);
		assertEquals("股票型基金评级", rating.titleText.getText().toString());
		assertEquals("161005", rating.getSelectedRowCode(0));

		open(funds, "自选基金");
		FundSelected selected = next(FundSelected.class);
		assertEquals("自选基金列表为空！", ShadowToast.getTextOfLatestToast());
		for (String code : new String[] { "110020", "161005", "161005" }) {
			int n = selected.recList.size();
			pick(selected, 0);
			((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.stock_code_edit)).setText(code);
			waitFor(() -> selected.recList.size() == Math.min(n + 1, 2));
		}
		assertEquals("基金代码已存在!", ShadowToast.getTextOfLatestToast());
		selected.onItemClick(null, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> selected.recList.size() == 1);
		assertEquals("161005", selected.getSelectedRowCode(0));
		selected.onItemClick(null, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, selected.contentListView.getChildCount());
	}
}
