/*
 * Robolectric tests of the trading, query and bank-transfer screens, each run against the server
 * after a registration. loggedIn registers, opens the menu item that needs a login, and completes
 * tradeLogin, keeping the MainFrame in the static main. form, order, table and cell then drive the
 * order form, its TradeConfirm step and the query tables. alert waits for a dialog and resets it
 * so that consecutive server answers are read one at a time.
 */
package com.lorvoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.ui.AccountList;
import com.lorvoza.android.ui.BankBalanceQuery;
import com.lorvoza.android.ui.BankTransfer;
import com.lorvoza.android.ui.CandleStickChart;
import com.lorvoza.android.ui.CapitalQuery;
import com.lorvoza.android.ui.CapitalQueryTabs;
import com.lorvoza.android.ui.ChangePassword;
import com.lorvoza.android.ui.CommonTradeQuery;
import com.lorvoza.android.ui.DateRangePicker;
import com.lorvoza.android.ui.HisPriceChart;
import com.lorvoza.android.ui.HorizonScrollTable;
import com.lorvoza.android.ui.ListMenu;
import com.lorvoza.android.ui.StockTrading;
import com.lorvoza.android.ui.TradeCancel;
import com.lorvoza.android.ui.TradeConfirm;
import com.lorvoza.android.ui.TradeHisQuery;
import com.lorvoza.android.ui.TradeLogin;
import com.lorvoza.android.ui.TransactionConfirm;
import com.lorvoza.android.ui.TransactionQuery;

public class TradeTest extends AppTest {

	/**
	 * Set by every loggedIn call and overwritten by the next one. Later steps of the same test use
	 * it to open other grid entries under the same registration.
	 */
	static MainFrame main;

	/** Registers, opens the grid entry's list and its item that needs the trade login, and logs in. */
	static ListMenu loggedIn(String grid, String item) {
		main = register();
		ListMenu menu = StartTest.openGrid(main, grid);
		open(menu, item);
		tradeLogin(menu);
		return menu;
	}

	static void open(ListMenu menu, String item) {
		menu.onItemClick(null, null, StartTest.position(menu, item), 0);
	}

	/** Waits for an alert and returns its text; the next call waits for a new one. */
	static String alert() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		String text = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.reset();
		return text;
	}

	/** The order form the app opens, once it shows the stock of the code typed in. */
	static StockTrading form(String code) {
		StockTrading form = next(StockTrading.class);
		form.stockCode.setText(code);
		// The stock name is filled only after the code lookup returns, so price and quantity are
		// typed once the form knows the stock.
		waitFor(() -> form.stockName.getText().length() > 0);
		return form;
	}

	/** Fills in price and quantity, confirms on TradeConfirm and returns TradeConfirm's message. */
	static String order(StockTrading form, String price, String qty) {
		form.price.setText(price);
		form.number.setText(qty);
		click(form, R.id.win_btn0);
		// Submitting the form opens TradeConfirm. Its win_btn0 sends the order, and the server's
		// answer arrives as the alert returned here.
		TradeConfirm confirm = next(TradeConfirm.class);
		click(confirm, R.id.win_btn0);
		return alert();
	}

	static <T extends HorizonScrollTable> T table(Class<T> cls) {
		T t = next(cls);
		// The adapter is set only when the query result arrives, so recList is complete after this
		// wait.
		waitFor(() -> t.contentListView.getAdapter() != null);
		return t;
	}

	static String cell(HorizonScrollTable t, int row, String field) {
		// Each row in recList maps a field name to a map whose "value" key holds the text. An
		// absent field makes the second get run on null and throw NullPointerException.
		return (String) ((Map) ((Map) t.recList.get(row)).get(field)).get("value");
	}

	/** J18: centres from the server; empty fields and a wrong password are refused; a saved account comes back. */
	@Test
	public void tradeLoginRefusesEmptyFieldsAndAWrongPasswordAndOffersSavedAccounts() {
		ListMenu trade = StartTest.openGrid(register(), "交易");
		open(trade, "交易登录");
		TradeLogin login = next(TradeLogin.class);
		waitFor(() -> login.m_nStatus == 2);
		assertEquals(3, login.salesCtr.getCount());
		// With empty account and password fields, the login is refused locally with the tip38
		// toast before any request is sent.
		click(login, R.id.win_btn0);
		assertEquals(login.getString(R.string.tip38), ShadowToast.getTextOfLatestToast());
		login.account.setText(ACCOUNT);
		login.pwd.setText("000000");
		click(login, R.id.win_btn0);
		assertEquals("交易密码错误", alert());
		// Checking saveAccount stores the account on this successful login, so the AccountList
		// opened later can offer it.
		login.saveAccount.setChecked(true);
		login.pwd.setText(TRADE_PASSWORD);
		click(login, R.id.win_btn0);
		waitFor(login::isFinishing);
		assertTrue(SystemHUB.isTradeLogin());

		open(trade, "交易登录");
		TradeLogin again = next(TradeLogin.class);
		// The account is cleared and the type set to 1, and win_btn1 opens the saved-account list.
		// Choosing row 0 restores the account and resets the type to position 0.
		again.account.setText("");
		again.accountType.setSelection(1);
		click(again, R.id.win_btn1);
		AccountList list = next(AccountList.class);
		list.listView.setItemChecked(0, true);
		click(list, R.id.btnOK);
		// receiveResult hands AccountList's result back to the login screen, since Robolectric
		// does not deliver it by itself.
		shadowOf(again).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals(ACCOUNT, again.account.getText().toString());
		assertEquals(0, again.accountType.getSelectedItemPosition());
	}

	/** J19: a buy and a sell through TradeConfirm land in today's orders and move position and cash. */
	@Test
	public void buyAndSellChangePositionAndCash() {
		ListMenu trade = loggedIn("交易", "买入");
		StockTrading buy = form("600000");
		assertEquals("华东银行", buy.stockName.getText().toString());
		// A price of 0 and then a quantity of 0 are each refused with the same toast. The reset in
		// between ensures the second assertion sees a fresh toast.
		buy.price.setText("0");
		buy.number.setText("200");
		click(buy, R.id.win_btn0);
		assertEquals(buy.getString(R.string.input_infromation_completely_again), ShadowToast.getTextOfLatestToast());
		buy.price.setText("9.00");
		buy.number.setText("0");
		ShadowToast.reset();
		click(buy, R.id.win_btn0);
		assertEquals(buy.getString(R.string.input_infromation_completely_again), ShadowToast.getTextOfLatestToast());
		assertTrue(order(buy, "9.00", "200").startsWith("委托已提交,合同号为"));

		open(trade, "卖出");
		StockTrading sell = form("600000");
		// 1200 is the 1000 shares of 600000 already held plus the 200 just bought.
		assertEquals("最大可卖1200股", sell.availableNum.getText().toString());
		assertTrue(order(sell, "8.00", "300").startsWith("委托已提交"));

		open(trade, "委托查询");
		CommonTradeQuery orders = table(CommonTradeQuery.class);
		// The two orders are listed in the order they were placed, so row 1 is the sell of 300.
		assertEquals(2, orders.recList.size());
		assertEquals("卖出", cell(orders, 1, "~bsflag"));
		assertEquals("300", cell(orders, 1, "matchqty"));
		open(trade, "资金查询");
		CapitalQueryTabs funds = next(CapitalQueryTabs.class);
		String text = ((TextView) funds.getTabHost().getCurrentView()).getText().toString();
		// Buying 200 at 9.00 costs 1800 and selling 300 at 8.00 brings 2400; the expected
		// available cash reflects this net gain of 600.
		assertTrue(text, text.contains("可用资金: 100600.00"));
	}

	/** J20: an open order is cancelled from TradeCancel and leaves the list. */
	@Test
	public void openOrderIsCancelled() {
		ListMenu trade = loggedIn("交易", "买入");
		// Placing a buy at 8.00 leaves an open order, the only row in the cancel list.
		order(form("600000"), "8.00", "100");
		open(trade, "撤单");
		TradeCancel cancel = table(TradeCancel.class);
		assertEquals(1, cancel.recList.size());
		// Clicking row 0 of the cancel list opens TradeConfirm. After the cancel is confirmed,
		// reopening the list shows it empty.
		cancel.onItemClick(null, null, 0, 0);
		TradeConfirm confirm = next(TradeConfirm.class);
		click(confirm, R.id.win_btn0);
		assertEquals("撤单请求已提交!", alert());
		open(trade, "撤单");
		assertEquals(0, table(TradeCancel.class).recList.size());
	}

	/** J21: history between two dates (a bad date refused), holdings with their buy action. */
	@Test
	public void tradeQueriesShowHistoryAndHoldings() {
		ListMenu trade = loggedIn("交易", "历史委托");
		DateRangePicker picker = next(DateRangePicker.class);
		// An impossible start date is refused with a toast. A valid range then opens the history
		// table with three records.
		picker.startDate.setText("20240631");
		picker.confirm.performClick();
		assertEquals("开始日期不正确！", ShadowToast.getTextOfLatestToast());
		picker.startDate.setText("20240601");
		picker.endDate.setText("20240630");
		picker.confirm.performClick();
		TradeHisQuery his = table(TradeHisQuery.class);
		assertEquals(3, his.recList.size());
		assertEquals("600519", cell(his, 2, "stkcode"));

		open(trade, "持仓查询");
		CapitalQuery holdings = table(CapitalQuery.class);
		assertEquals("600000", holdings.getSelectedStkCode(0));
		assertEquals("1000", cell(holdings, 0, "stkbal"));
		// Opens the holdings query directly through switchToWnd with position=stkcode. The table
		// it opens is expected to hold 000002 in m_strPostionLast.
		SystemHUB.switchToWnd("tradequery", 304, "持仓查询", "position=stkcode&unlist=|poststr|&tc_mfuncno=500&tc_sfuncno=11",
				trade);
		assertEquals("000002", table(CommonTradeQuery.class).m_strPostionLast);
		// Selecting row 0 and then menu item 2 opens the buy form with that row's stock code
		// filled in.
		holdings.onItemClick(null, null, 0, 0);
		holdings.onMenuItemClick(null, 2);
		StockTrading buy = next(StockTrading.class);
		waitFor(() -> buy.stockName.getText().length() > 0);
		assertEquals("600000", buy.stockCode.getText().toString());
	}

	/** J22: money moves both ways through TransactionConfirm; the balance query and both transfers are listed. */
	@Test
	public void bankTransfersBothWaysAndBalance() {
		ListMenu bank = loggedIn("银证转账", "银行转证券");
		// The inward transfer uses the bank password 8888 and the outward one the fund password
		// 246800. Together with the balance query these give the three records listed afterwards.
		transfer(next(BankTransfer.class), "1000", "8888");
		assertEquals(bank.getString(R.string.transaction_success), ShadowToast.getTextOfLatestToast());
		open(bank, "证券转银行");
		transfer(next(BankTransfer.class), "500", "246800");
		open(bank, "银行余额");
		BankBalanceQuery balance = next(BankBalanceQuery.class);
		waitFor(() -> balance.m_State == 2);
		balance.m_txtPWD.setText("8888");
		click(balance, R.id.win_btn0);
		assertTrue(alert().startsWith("流水号为"));
		open(bank, "转账查询");
		TransactionQuery records = table(TransactionQuery.class);
		assertEquals(3, records.recList.size());
		assertEquals("业务", records.bannerFields[0]);
		assertEquals("证券转银行", cell(records, 1, "~banktrantype"));
		assertEquals("49500.00", cell(records, 2, "tranamt"));
	}

	static void transfer(BankTransfer form, String amount, String password) {
		// The bank spinner must have entries before setSelection(0). The toast reset ensures the
		// wait ends on this transfer's own result toast.
		waitFor(() -> form.reqStatus == 2 && form.bank.getCount() > 0);
		form.bank.setSelection(0);
		form.amount.setText(amount);
		form.password.setText(password);
		click(form, R.id.win_btn0);
		TransactionConfirm confirm = next(TransactionConfirm.class);
		// Clearing the toasts before confirming means the next non-null toast is the answer to
		// this transfer.
		ShadowToast.reset();
		click(confirm, R.id.win_btn0);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** J22: an account whose bank takes no transfer to the bank is told so. */
	@Test
	public void transferWithoutABankForTheDirectionIsRefused() {
		ListMenu bank = StartTest.openGrid(register(), "银证转账");
		open(bank, "证券转银行");
		// Account 00002468 at centre 0101 has no bank for this direction. The transfer is refused
		// with a toast before any confirmation screen opens.
		tradeLogin(bank, "0101", "00002468", TRADE_PASSWORD);
		BankTransfer out = next(BankTransfer.class);
		waitFor(() -> out.reqStatus == 2);
		out.amount.setText("500");
		out.password.setText("246800");
		click(out, R.id.win_btn0);
		assertEquals("该账户未开通转账银行，不能转账", ShadowToast.getTextOfLatestToast());
	}

	/** J21: the capital tabs show the server's refusal and a tab per record, however many. */
	@Test
	public void capitalTabsShowTheRefusalAndEveryRecord() {
		ListMenu trade = StartTest.openGrid(register(), "交易");
		// Opened before any trade login, the capital tabs show the server's refusal as an alert.
		SystemHUB.switchToWnd("CapitalQueryTabs", 305, "资金查询", "tc_mfuncno=500&tc_sfuncno=15", trade);
		next(CapitalQueryTabs.class);
		assertEquals("请先进行交易登录", alert());

		open(trade, "买入");
		tradeLogin(trade);
		order(form("600000"), "8.00", "100");
		SystemHUB.switchToWnd("CapitalQueryTabs", 306, "历史委托",
				"tc_mfuncno=500&tc_sfuncno=24&strdate=20240601&enddate=20991231", trade);
		CapitalQueryTabs his = next(CapitalQueryTabs.class);
		// After the order at 8.00, the history tabs include it, and tab 3 is expected to show that
		// price.
		his.getTabHost().setCurrentTab(3);
		String text = ((TextView) his.getTabHost().getCurrentView()).getText().toString();
		assertTrue(text, text.contains("委托价格: 8.00"));
	}

	/** J21: a network failure of the capital tabs is shown. */
	@Test
	public void capitalTabsShowANetworkFailure() {
		MainFrame main = register();
		// The server is stopped after registering, so the capital query fails and its alert
		// mentions 网络故障.
		server.stop();
		SystemHUB.switchToWnd("CapitalQueryTabs", 305, "资金查询", "tc_mfuncno=500&tc_sfuncno=15", main);
		next(CapitalQueryTabs.class);
		assertTrue(alert().contains("网络故障"));
	}

	/**
	 * J23: after the change the session goes on, the new password logs in and the old one is refused; a fund-password
	 * change leaves the trade password that orders send.
	 */
	@Test
	public void changedPasswordLogsInAndTheOldOneIsRefused() {
		ListMenu trade = loggedIn("交易", "修改交易密码");
		ChangePassword change = next(ChangePassword.class);
		change.pwd.setText(TRADE_PASSWORD);
		change.newPwd.setText("654321");
		// A confirmation that differs from the new password is refused locally with a toast, and
		// nothing is sent.
		change.confirmNewPwd.setText("654320");
		click(change, R.id.win_btn0);
		assertEquals("确认密码与新密码不符！", ShadowToast.getTextOfLatestToast());
		change.confirmNewPwd.setText("654321");
		click(change, R.id.win_btn0);
		assertEquals("交易密码修改成功!", alert());
		open(trade, "持仓查询");
		// The session continues after the change: the holdings query still returns two rows
		// without logging in again.
		assertEquals(2, table(CapitalQuery.class).recList.size());

		// Logging out and back in shows that the old password is now refused and the new one
		// accepted.
		open(trade, "退出交易");
		open(trade, "交易登录");
		TradeLogin login = next(TradeLogin.class);
		login.account.setText(ACCOUNT);
		login.pwd.setText(TRADE_PASSWORD);
		click(login, R.id.win_btn0);
		assertEquals("交易密码错误", alert());
		login.pwd.setText("654321");
		click(login, R.id.win_btn0);
		waitFor(SystemHUB::isTradeLogin);

		open(trade, "修改资金密码");
		ChangePassword fund = next(ChangePassword.class);
		fund.pwd.setText("246800");
		fund.newPwd.setText("864200");
		fund.confirmNewPwd.setText("864200");
		click(fund, R.id.win_btn0);
		assertEquals("资金密码修改成功!", alert());
		open(trade, "买入");
		// After the fund-password change, an order still goes through, so the trade password used
		// by orders was not affected.
		assertTrue(order(form("600000"), "9.00", "100").startsWith("委托已提交"));
	}

	/** A chart's buy action before the trade login: login first, then the order form with the code filled in. */
	@Test
	public void chartBuyLogsInThenOpensTheOrderForm() {
		// OnAccelerate with a stock code opens HisPriceChart, and its menu item 0 leads to the
		// candlestick chart.
		StartTest.openGrid(register(), "交易").OnAccelerate("600000");
		next(HisPriceChart.class).onMenuItemClick(null, 0);
		CandleStickChart chart = next(CandleStickChart.class);
		waitFor(() -> SystemHUB.RequestState == 2);
		// Menu item 3 is the buy action. Without a trade login it asks for the login first, and
		// only then opens the order form with the code filled in.
		chart.onMenuItemClick(null, 3);
		tradeLogin(chart);
		StockTrading buy = next(StockTrading.class);
		waitFor(() -> buy.stockName.getText().length() > 0);
		assertEquals("600000", buy.stockCode.getText().toString());
	}

	/** The server's refusals reach the user: an unknown code, an order beyond the cash, a wrong fund password. */
	@Test
	public void refusalsShowTheServersMessage() {
		loggedIn("交易", "买入");
		StockTrading buy = next(StockTrading.class);
		// An unknown code is answered by the server's alert as soon as it is typed.
		buy.stockCode.setText("999999");
		assertEquals("无此证券代码", alert());
		buy.stockCode.setText("600000");
		waitFor(() -> buy.stockName.getText().length() > 0);
		// 20000 shares at 9.00 would cost 180000, which the server refuses as exceeding the
		// available cash.
		assertEquals("可用资金不足", order(buy, "9.00", "20000"));
		// The static main from loggedIn lets the test reach the bank-transfer menu without
		// registering again.
		open(StartTest.openGrid(main, "银证转账"), "证券转银行");
		BankTransfer out = next(BankTransfer.class);
		waitFor(() -> out.reqStatus == 2 && out.bank.getCount() > 0);
		out.amount.setText("500");
		out.password.setText("000000");
		click(out, R.id.win_btn0);
		click(next(TransactionConfirm.class), R.id.win_btn0);
		assertEquals("资金密码错误", alert());
	}
}
