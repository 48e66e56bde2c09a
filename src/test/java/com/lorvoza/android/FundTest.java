package com.lorvoza.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.lorvoza.android.ui.ApplyNewStock;
import com.lorvoza.android.ui.DateRangePicker;
import com.lorvoza.android.ui.DividendSetting;
import com.lorvoza.android.ui.FundCancel;
import com.lorvoza.android.ui.FundOpenWarn;
import com.lorvoza.android.ui.FundOperationConfirm;
import com.lorvoza.android.ui.FundQuery;
import com.lorvoza.android.ui.FundRedemption;
import com.lorvoza.android.ui.FundShareQuery;
import com.lorvoza.android.ui.FundTradeQuery;
import com.lorvoza.android.ui.HorizonScrollTable;
import com.lorvoza.android.ui.ListMenu;
import com.lorvoza.android.ui.OpenFundAccount;
import com.lorvoza.android.ui.SubscribeNewStkConfirm;
import com.lorvoza.android.ui.SubscribeNewStock;
import com.lorvoza.android.ui.TradeHisQuery;

public class FundTest extends AppTest {

	/** Opens the item of the grid entry's menu, logging in to trade first where the item needs it. */
	static ListMenu open(String grid, String item, boolean login) {
		// register() starts from a fresh launch each time, so every test begins with a first
		// registration and reaches MainFrame before the grid is opened.
		ListMenu menu = StartTest.openGrid(register(), grid);
		menu.onItemClick(null, null, StartTest.position(menu, item), 0);
		// The login has to follow the item click: tradeLogin waits for the TradeLogin screen that
		// the item starts for a result, then hands that result back to menu.
		if (login)
			tradeLogin(menu);
		return menu;
	}

	static String cell(HorizonScrollTable t, int row, String field) {
		// A recList row maps each field name to a cell map whose "value" entry is the shown text.
		// A missing row or field makes the inner get run on null and throw.
		return (String) ((Map) ((Map) t.recList.get(row)).get(field)).get("value");
	}

	/** Redeems qty of the fund the form shows, confirms on FundOperationConfirm and returns its answer. */
	static String redeem(FundRedemption form, String qty) {
		form.redemptionText.setText(qty);
		click(form, R.id.win_btn0);
		// The form is reused across calls. The confirm screen's alertMessage carries the verdict,
		// so a refusal and an acceptance both come back as text.
		FundOperationConfirm confirm = next(FundOperationConfirm.class);
		click(confirm, R.id.win_btn0);
		waitFor(() -> confirm.alertMessage != null);
		return confirm.alertMessage;
	}

	/** J24: today's issue is picked and subscribed and its allotment numbers show; more than its limit is refused. */
	@Test
	public void newIssueIsSubscribedWithinItsLimit() {
		open("交易", "新股申购", true);
		ApplyNewStock list = next(ApplyNewStock.class);
		// Four issues are listed but only two can be subscribed. Row 0's date is ten days after
		// today, so the expected text is computed in yyyyMMdd form.
		waitFor(() -> list.recList.size() == 4);
		assertEquals(Arrays.asList("780688", "002988"), list.applyableStk);
		assertEquals(LocalDate.now().plusDays(10).format(DateTimeFormatter.BASIC_ISO_DATE), cell(list, 0, "ipoDate"));
		click(list, R.id.win_btn1);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(pick).clickOnItem(0);
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SubscribeNewStock form = next(SubscribeNewStock.class);
		waitFor(() -> form.inputs.size() == 1);
		assertEquals("可用资金：100000.00 元", form.avialableCapital.getText().toString());
		((EditText) form.inputs.get(0)).setText("13000");
		click(form, R.id.win_btn0);
		SubscribeNewStkConfirm refused = next(SubscribeNewStkConfirm.class);
		waitFor(() -> refused.alertMessage != null);
		assertEquals("华新科技(780688)申购数量超过上限12000股", refused.alertMessage);
		((EditText) form.inputs.get(0)).setText("8000");
		click(form, R.id.win_btn0);
		SubscribeNewStkConfirm confirm = next(SubscribeNewStkConfirm.class);
		// m_state is static, so it reflects the newest confirm screen. The submitting click is
		// made only once that state is firstOK.
		waitFor(() -> SubscribeNewStkConfirm.m_state == SubscribeNewStkConfirm.firstOK);
		click(confirm, R.id.win_btn0);
		waitFor(() -> confirm.alertMessage != null);
		// 8000 shares give 8 allotment numbers starting at 100200001, one number per 1000 shares.
		assertEquals("780688: 申购8000股已受理，配号100200001起8个\n", confirm.alertMessage);
		// Item 2 of the list's query dialog leads to a date range. Its query lists the allotment,
		// and firstno is the first number.
		click(list, R.id.win_btn0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		click(next(DateRangePicker.class), R.id.query);
		TradeHisQuery lots = next(TradeHisQuery.class);
		waitFor(() -> lots.recList.size() == 1);
		assertEquals("100200001", cell(lots, 0, "firstno"));
	}

	/** J25: the fund query lists the companies and opens one's funds; a search finds a fund by part of its name. */
	@Test
	public void fundQueryListsAndSearches() {
		// Fund lookup needs no trade login, so open is called with login false.
		open("基金", "基金查询", false);
		ListMenu query = next(ListMenu.class);
		query.onItemClick(null, null, StartTest.position(query, "按基金公司"), 0);
		FundQuery companies = next(FundQuery.class);
		// Three companies are listed. Company 1 has two funds, and its first row has code 110020.
		waitFor(() -> companies.contentList.size() == 3);
		companies.onListItemClick(1);
		FundTradeQuery found = next(FundTradeQuery.class);
		waitFor(() -> found.recList.size() == 2);
		assertEquals("110020", found.getSelectedRowCode(0));
		// The query menu is reused to start a name search. Part of a name is enough to match
		// exactly one fund.
		query.onItemClick(null, null, StartTest.position(query, "按基金名称"), 0);
		FundQuery search = next(FundQuery.class);
		search.queryContent.setText("稳健");
		click(search, R.id.win_btn0);
		FundTradeQuery byName = next(FundTradeQuery.class);
		waitFor(() -> byName.recList.size() == 1);
		assertEquals("000012", byName.getSelectedRowCode(0));
	}

	/**
	 * J25: a redemption is confirmed and the holding's available shares go down; more than them is refused, and so is
	 * one without the fund list, as when the server is down.
	 */
	@Test
	public void redemptionLowersTheHolding() {
		ListMenu funds = open("基金", "基金赎回", true);
		FundRedemption form = next(FundRedemption.class);
		// The net value is waited for before the available shares are read, so the holding's data
		// is known to be shown.
		waitFor(() -> "1.2345".equals(form.netValueText.getText().toString()));
		assertEquals("5000.00", form.avialableShareText.getText().toString());
		// 6000 exceeds the 5000.00 available and is refused. 1000 is accepted, which leaves
		// 4000.00 in row 0 of the share query.
		assertEquals("赎回份额须大于0且不超过可用份额5000.00", redeem(form, "6000"));
		assertEquals("赎回已提交,请在当日委托中查询！", redeem(form, "1000"));
		funds.onItemClick(null, null, StartTest.position(funds, "基金份额"), 0);
		FundShareQuery shares = next(FundShareQuery.class);
		waitFor(() -> shares.recList.size() == 3);
		assertEquals("4000.00", cell(shares, 0, "ofavl"));
		// With the server stopped, the new form gets no fund list and shows an alert. A code and
		// quantity typed by hand are still refused with a toast.
		server.stop();
		funds.onItemClick(null, null, StartTest.position(funds, "基金赎回"), 0);
		FundRedemption blank = next(FundRedemption.class);
		waitFor(() -> blank.alertMessage != null);
		blank.fundCodeText.setText("000011");
		blank.redemptionText.setText("1000");
		click(blank, R.id.win_btn0);
		assertEquals("请正确填写信息！", ShadowToast.getTextOfLatestToast());
	}

	/** J25: after another customer's login, a fund whose net value is not cached shows none, not the last one's. */
	@Test
	public void redemptionShowsNoOtherFundsNetValue() {
		MainFrame main = register();
		ListMenu funds = StartTest.openGrid(main, "基金");
		funds.onItemClick(null, null, StartTest.position(funds, "基金赎回"), 0);
		// The first customer sees 1.2345 for the fund shown first. After logging out through the
		// trade menu, a second account logs in.
		tradeLogin(funds);
		FundRedemption first = next(FundRedemption.class);
		waitFor(() -> "1.2345".equals(first.netValueText.getText().toString()));
		ListMenu trade = StartTest.openGrid(main, "交易");
		trade.onItemClick(null, null, StartTest.position(trade, "退出交易"), 0);
		funds.onItemClick(null, null, StartTest.position(funds, "基金赎回"), 0);
		tradeLogin(funds, "0101", "010200005678", "112233");
		FundRedemption form = next(FundRedemption.class);
		waitFor(() -> "1.2345".equals(form.netValueText.getText().toString()));
		// Selecting the second fund, 161005, must clear the net value field instead of keeping the
		// first fund's 1.2345.
		form.fundNameSpinner.setSelection(1);
		waitFor(() -> "161005".equals(form.fundCodeText.getText().toString()));
		assertEquals("", form.netValueText.getText().toString());
	}

	/** J25: the day's open fund order is cancelled and leaves the cancel list. */
	@Test
	public void fundOrderIsCancelled() {
		ListMenu funds = open("基金", "基金撤单", true);
		FundCancel list = next(FundCancel.class);
		waitFor(() -> list.recList.size() == 1);
		list.onItemClick(null, null, 0, 0);
		FundOperationConfirm confirm = next(FundOperationConfirm.class);
		click(confirm, R.id.win_btn0);
		waitFor(() -> confirm.alertMessage != null);
		assertEquals("撤单已提交,请在当日委托中查询！", confirm.alertMessage);
		funds.onItemClick(null, null, StartTest.position(funds, "基金撤单"), 0);
		FundCancel after = next(FundCancel.class);
		// A non-null m_rs means the cancel list's reply has been parsed. Zero rows then shows the
		// order has left the list, not that the reply is still pending.
		waitFor(() -> after.m_rs != null);
		assertEquals(0, after.recList.size());
	}

	/** J25: the chosen dividend method is kept and shows with the holding. */
	@Test
	public void dividendChoiceIsKept() {
		ListMenu funds = open("基金", "分红设置", true);
		DividendSetting form = next(DividendSetting.class);
		// The form is read only once it reaches setReq, and by then its fund code is 000011.
		waitFor(() -> form.m_nState == DividendSetting.setReq);
		assertEquals("000011", form.fundCodeText.getText().toString());
		// Spinner item 1 is the method that row 0 of the share query later shows as 现金分红.
		form.methodSpinner.setSelection(1);
		click(form, R.id.win_btn0);
		waitFor(() -> form.alertMessage != null);
		assertEquals("设置已提交，请在当日委托中查询。", form.alertMessage);
		funds.onItemClick(null, null, StartTest.position(funds, "基金份额"), 0);
		FundShareQuery shares = next(FundShareQuery.class);
		waitFor(() -> shares.recList.size() == 3);
		assertEquals("现金分红", cell(shares, 0, "dividmethod"));
	}

	/**
	 * J25: the notice leads to the account form, filled from the customer's details; a company opens once. Without
	 * the details, as when the server is down, the form is not sent.
	 */
	@Test
	public void fundAccountIsOpenedOnce() {
		ListMenu funds = open("基金", "基金开户", true);
		FundOpenWarn warn = next(FundOpenWarn.class);
		click(warn, R.id.win_btn0);
		OpenFundAccount form = next(OpenFundAccount.class);
		// The name comes from the customer details the server holds for the logged-in account, so
		// both the state and a non-empty name are waited for.
		waitFor(() -> form.m_nState == OpenFundAccount.CustomInfoReqOk && form.nameText.length() > 0);
		assertEquals("张明", form.nameText.getText().toString());
		form.fundCompanySpinner.setSelection(2);
		form.contactNumText.setText(PHONE);
		click(form, R.id.win_btn0);
		waitFor(() -> form.alertMessage != null);
		assertEquals("基金开户申请已提交，等待确认!", form.alertMessage);
		// alertMessage is cleared so the wait below sees the answer to the second send. The same
		// company chosen again is refused as already opened.
		form.alertMessage = null;
		click(form, R.id.win_btn0);
		waitFor(() -> form.alertMessage != null);
		assertEquals("已在该基金公司开户", form.alertMessage);
		// Without the server the customer details never arrive. Even with phone, address and post
		// code typed, the form is refused with a toast.
		server.stop();
		funds.onItemClick(null, null, StartTest.position(funds, "基金开户"), 0);
		click(next(FundOpenWarn.class), R.id.win_btn0);
		OpenFundAccount blank = next(OpenFundAccount.class);
		waitFor(() -> blank.alertMessage != null);
		blank.contactNumText.setText(PHONE);
		blank.contactAddText.setText("北京市东城区示例路1号");
		blank.postCodeText.setText("100010");
		click(blank, R.id.win_btn0);
		assertEquals("请输入完整的信息！", ShadowToast.getTextOfLatestToast());
	}
}
