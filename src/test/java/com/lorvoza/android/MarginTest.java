/*
 * Drives the margin and credit trading screens and the wealth-product screens through a registered
 * app and the stub server, asserting what each order does to the credit account. Each test first
 * sets menu to a grid's list menu; open and list then click its items, logging in to trade only
 * when no trade login exists yet. Orders go through order, which fills the quantity, submits and
 * returns the server's answer from confirm, so a later list can be checked against the changed
 * account.
 */
package com.lorvoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.ui.BuyToRepay;
import com.lorvoza.android.ui.CashToRepay;
import com.lorvoza.android.ui.CollateralTransferQuery;
import com.lorvoza.android.ui.CreditAssetQuery;
import com.lorvoza.android.ui.CreditLimitQuery;
import com.lorvoza.android.ui.FundRedemption;
import com.lorvoza.android.ui.FundShareQuery;
import com.lorvoza.android.ui.GoldenFinancingProductQuery;
import com.lorvoza.android.ui.HorizonScrollTable;
import com.lorvoza.android.ui.JTLConfirm;
import com.lorvoza.android.ui.JTLProductQuery;
import com.lorvoza.android.ui.JTLTerminate;
import com.lorvoza.android.ui.ListMenu;
import com.lorvoza.android.ui.MarginBuy;
import com.lorvoza.android.ui.MarginOutstandingQuery;
import com.lorvoza.android.ui.MarginSell;
import com.lorvoza.android.ui.MarginStockQuery;
import com.lorvoza.android.ui.MarginTradeConfirm;
import com.lorvoza.android.ui.MarginTrading;
import com.lorvoza.android.ui.StockPayment;
import com.lorvoza.android.ui.StockToRepay;

/** J26 margin and credit trading and J27 wealth products, on the credit account of stubs/data/credit.txt. */
public class MarginTest extends AppTest {
	/**
	 * The list menu that open and list click in; every test must set it before calling either, and
	 * may change it to another grid's menu.
	 */
	ListMenu menu;

	/** Opens an item of menu, logging in to trade the first time. */
	<T extends Activity> T open(String item, Class<T> cls) {
		// Read before the click, so the login screen opened by the click is answered only on the
		// first trade screen; later opens in the same session skip tradeLogin.
		boolean login = !SystemHUB.isTradeLogin();
		menu.onItemClick(null, null, StartTest.position(menu, item), 0);
		if (login)
			tradeLogin(menu);
		return next(cls);
	}

	<T extends HorizonScrollTable> T list(String item, Class<T> cls) {
		return listed(open(item, cls));
	}

	/**
	 * Waits until the table has its adapter, which is taken to mean its rows have arrived, so cell
	 * can read recList right after.
	 */
	static <T extends HorizonScrollTable> T listed(T q) {
		waitFor(() -> q.contentListView.getAdapter() != null);
		return q;
	}

	/**
	 * Each cell of these tables is a map whose "value" entry holds the shown text; a plain value
	 * in the cell would fail the cast.
	 */
	static String cell(HorizonScrollTable q, int row, String field) {
		return (String) ((Map) ((Map) q.recList.get(row)).get(field)).get("value");
	}

	/**
	 * Setting the code makes the form query the stock; the maximum quantity appearing marks that
	 * the reply has been applied, so name and price are then filled.
	 */
	static void typed(MarginTrading form, String code) {
		form.stockCodeTxt.setText(code);
		waitFor(() -> form.maxTxt.getText().length() > 0);
	}

	/** Submits the form with qty and confirms; the confirmation's answer. */
	static String order(MarginTrading form, String qty) {
		// Waits for the maximum again, because forms opened from a list row fill their code
		// themselves and are never passed to typed.
		waitFor(() -> form.maxTxt.getText().length() > 0);
		form.quatityTxt.setText(qty);
		click(form, R.id.win_btn0);
		return confirm();
	}

	/**
	 * The reply arrives after the click, so alertMessage is polled until it is set; it holds
	 * either the order number text or a refusal.
	 */
	static String confirm() {
		MarginTradeConfirm c = next(MarginTradeConfirm.class);
		click(c, R.id.win_btn0);
		waitFor(() -> c.alertMessage != null);
		return c.alertMessage;
	}

	/** J26: a margin buy adds to the credit holdings, a short sale to the stock owed. */
	@Test
	public void marginBuyAndShortSaleChangeTheCreditAccount() {
		menu = StartTest.openGrid(register(), "融资融券");
		MarginBuy buy = open("融资买入", MarginBuy.class);
		typed(buy, "600000");
		assertEquals("华东银行", buy.stockNameTxt.getText().toString());
		assertTrue(order(buy, "1000").startsWith("委托已提交,合同号为"));
		assertEquals("4000", cell(list("信用持仓", MarginStockQuery.class), 0, "stkbal"));
		MarginSell sell = open("融券卖出", MarginSell.class);
		typed(sell, "600028");
		order(sell, "100");
		// The expected 2100 is the stock owed after the 100 shares of the short sale are added.
		assertEquals("2100", cell(list("融券负债(买券还券)", MarginOutstandingQuery.class), 0, "debtqty"));
	}

	/** J26: the debt and holding lists open the repay forms for the clicked stock. */
	@Test
	public void repayFormsOpenFromTheDebtAndHoldingLists() {
		menu = StartTest.openGrid(register(), "融资融券");
		list("融券负债(买券还券)", MarginOutstandingQuery.class).onItemClick(null, null, 0, 0);
		BuyToRepay buy = next(BuyToRepay.class);
		assertEquals("600028", buy.stockCodeTxt.getText().toString());
		order(buy, "500");
		MarginOutstandingQuery owed = list("融券负债(现券还券)", MarginOutstandingQuery.class);
		// 1500 is the stock owed after the 500 shares bought back are taken off.
		assertEquals("1500", cell(owed, 0, "debtqty"));
		owed.onItemClick(null, null, 1, 1);
		StockToRepay back = next(StockToRepay.class);
		order(back, "300");
		MarginStockQuery held = list("信用持仓", MarginStockQuery.class);
		// The second holding row, after 300 shares went back to repay the stock owed.
		assertEquals("200", cell(held, 1, "stkbal"));
		held.onItemClick(null, null, 0, 0);
		StockPayment pay = next(StockPayment.class);
		waitFor(() -> pay.debitTxt.getText().length() > 0);
		assertEquals("30000.00", pay.debitTxt.getText().toString());
		// The value of the 1000 shares sold, at the price the form shows; at 10.50 that is
		// 10500.00, and the debt read later must then be 30000.00 − 10500.00 = 19500.00, two
		// decimals kept by toPlainString.
		BigDecimal sold = new BigDecimal(pay.priceTxt.getText().toString()).multiply(BigDecimal.valueOf(1000));
		order(pay, "1000");
		CashToRepay cash = open("直接还款", CashToRepay.class);
		waitFor(() -> cash.debitTxt.getText().length() > 0);
		assertEquals(new BigDecimal("30000.00").subtract(sold).toPlainString(), cash.debitTxt.getText().toString());
	}

	/** J26: direct repayment shows the debt; an empty amount is refused, the whole debt can be paid. */
	@Test
	public void cashRepaymentPaysTheDebt() {
		menu = StartTest.openGrid(register(), "融资融券");
		CashToRepay cash = open("直接还款", CashToRepay.class);
		waitFor(() -> cash.debitTxt.getText().length() > 0);
		assertEquals("50000.00", cash.balanceTxt.getText().toString());
		// Submitted with no amount, the form still opens the confirmation, whose answer is the
		// refusal.
		click(cash, R.id.win_btn0);
		assertEquals("请输入正确的还款金额", confirm());
		// This button makes the next order pay the whole debt: afterwards the debt reads 0.00 and
		// the balance 20000.00, which is 50000.00 less the 30000.00 paid.
		click(cash, R.id.trade_AutoPayDebit);
		click(cash, R.id.win_btn0);
		assertTrue(confirm().startsWith("委托已提交"));
		CashToRepay again = open("直接还款", CashToRepay.class);
		waitFor(() -> again.debitTxt.getText().length() > 0);
		assertEquals("0.00", again.debitTxt.getText().toString());
		assertEquals("20000.00", again.balanceTxt.getText().toString());
	}

	/** J26: the credit asset tabs, the limits and the stock movable as collateral, each way. */
	@Test
	public void creditQueriesListTheAccount() {
		menu = StartTest.openGrid(register(), "融资融券");
		CreditAssetQuery asset = open("信用资产", CreditAssetQuery.class);
		waitFor(() -> asset.tabHost != null);
		asset.tabHost.setCurrentTab(1);
		assertTrue(((TextView) asset.tabHost.getCurrentView()).getText().toString().contains("资金余额: 50000.00"));
		CreditLimitQuery limits = list("信用额度", CreditLimitQuery.class);
		assertEquals("170000.00", cell(limits, 0, "avail"));
		CollateralTransferQuery moves = list("担保品划转", CollateralTransferQuery.class);
		assertEquals("1000", cell(moves, 0, "stkbal"));
		// Kept so the wait can tell the reloaded list from the old one; switching direction sets a
		// new adapter, and reading before that would still see 1000.
		Object into = moves.contentListView.getAdapter();
		moves.directionSpinner.setSelection(1);
		waitFor(() -> moves.contentListView.getAdapter() != into);
		assertEquals("3000", cell(moves, 0, "stkbal"));
	}

	/**
	 * J26, J27: the asset tabs of an account without a credit account stay empty; with the server gone they tell why,
	 * and the empty product list still opens its buy item.
	 */
	@Test
	public void creditAssetsAndProductsWithoutData() {
		MainFrame main = register();
		menu = StartTest.openGrid(main, "融资融券");
		// Logs in by hand with another account that has no credit account, instead of the default
		// login that open uses.
		menu.onItemClick(null, null, StartTest.position(menu, "信用资产"), 0);
		tradeLogin(menu, "0102", "00005678", "112233");
		CreditAssetQuery none = next(CreditAssetQuery.class);
		waitFor(() -> none.tabHost != null);
		none.tabHost.setCurrentTab(1);
		assertEquals("", ((TextView) none.tabHost.getCurrentView()).getText().toString());
		// With the server stopped, the next open fails to fetch and the screen shows the network
		// failure alert.
		server.stop();
		open("信用资产", CreditAssetQuery.class);
		waitFor(() -> "发送服务器失败!网络故障，请稍后重试。".equals(ServiceTest.alert()));
		menu = StartTest.openGrid(main, "理财");
		JTLProductQuery products = open("集合理财产品", JTLProductQuery.class);
		// The product query also fails, but its item menu still works: item 0 starts a screen
		// whose request ends at "code=" with no product code after it.
		waitFor(() -> products.alertMessage != null);
		click(products, R.id.win_btn0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("code=", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("r"));
	}

	/** The margin form tells of a code the server does not know, and refuses an order without a quantity. */
	@Test
	public void marginFormChecksItsInput() {
		menu = StartTest.openGrid(register(), "融资融券");
		MarginBuy buy = open("融资买入", MarginBuy.class);
		buy.stockCodeTxt.setText("999999");
		waitFor(() -> "无此股票数据".equals(ShadowToast.getTextOfLatestToast()));
		typed(buy, "600000");
		click(buy, R.id.win_btn0);
		assertEquals(buy.getString(R.string.input_infromation_completely_again), ShadowToast.getTextOfLatestToast());
	}

	/** J27: a JTL holding ends through its confirmation; a golden-financing product is redeemed and its holding goes down. */
	@Test
	public void jtlTerminationAndGoldenFinancingRedemption() {
		MainFrame main = register();
		menu = StartTest.openGrid(main, "理财");
		JTLProductQuery products = list("集合理财产品", JTLProductQuery.class);
		products.onItemClick(null, null, 0, 0);
		// Item 1 of the product's menu opens the list of JTL holdings that can be ended early.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		JTLTerminate held = listed(next(JTLTerminate.class));
		assertEquals(2, held.recList.size());
		held.onItemClick(null, null, 0, 0);
		JTLConfirm end = next(JTLConfirm.class);
		click(end, R.id.win_btn0);
		waitFor(() -> end.alertMessage != null);
		assertEquals("提前终止已提交,请在当日委托中查询！", end.alertMessage);
		// After the termination one of the two holdings is left in the reloaded list.
		assertEquals(1, list("提前终止", JTLTerminate.class).recList.size());
		list("金理财产品", GoldenFinancingProductQuery.class).onItemClick(null, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		FundRedemption form = next(FundRedemption.class);
		assertTrue(form.getIntent().getStringExtra("r").endsWith("ofcode=970002"));
		waitFor(() -> form.fundCodes.size() == 3 && form.netValueText.length() > 0);
		// The spinner is chosen by the code's index in fundCodes, so the form reloads net value
		// and shares for that fund.
		form.fundNameSpinner.setSelection(form.fundCodes.indexOf("970002"));
		waitFor(() -> "1.0548".equals(form.netValueText.getText().toString()));
		assertEquals("8000.00", form.avialableShareText.getText().toString());
		assertEquals("赎回已提交,请在当日委托中查询！", FundTest.redeem(form, "3000"));
		menu = StartTest.openGrid(main, "基金");
		// 8000.00 available less the 3000 redeemed leaves 5000.00 in the third share row.
		assertEquals("5000.00", cell(list("基金份额", FundShareQuery.class), 2, "ofavl"));
	}
}
