/*
 * Robolectric tests of the service and settings screens, driven through the main grid's menus the
 * way a user would tap them. The static helpers open a grid entry's list item and return the
 * activity it starts, read the latest alert's text, apply for a phone token, and read the seed
 * factor stored for FUND_ACCOUNT. The token tests therefore rely on applyToken finishing before
 * factor() or a trade login is used. Each test starts from register(), which supplies the
 * MainFrame whose grid the helpers click. Screens that load data asynchronously are polled with
 * waitFor before their fields are filled or read.
 */
package com.lorvoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.ui.ApplyDynCode;
import com.lorvoza.android.ui.CustomerService;
import com.lorvoza.android.ui.DynamicCode;
import com.lorvoza.android.ui.ListMenu;
import com.lorvoza.android.ui.NetworkTraffic;
import com.lorvoza.android.ui.Preferences;
import com.lorvoza.android.ui.ProvinceCenterList;
import com.lorvoza.android.ui.SalesCenterList;
import com.lorvoza.android.ui.SalesCenterSetting;
import com.lorvoza.android.ui.SysPreferences;
import com.lorvoza.android.ui.TradeLogin;
import com.lorvoza.android.utils.Constants;

public class ServiceTest extends AppTest {
	/** 李华's fund account at centre 0102, as typed, and her trade password: the account the token is applied for. */
	static final String CENTRE = "0102", TOKEN_ACCOUNT = "00005678", TOKEN_PASSWORD = "112233",
			FUND_ACCOUNT = CENTRE + TOKEN_ACCOUNT;

	/**
	 * Looks up the item by its visible title in the list the grid entry opens, clicks it with null
	 * views, and returns the activity of class cls that the click started. The StartTest helpers
	 * throw AssertionError if the grid entry or item title is not found.
	 */
	static <T extends android.app.Activity> T open(MainFrame main, String grid, String item, Class<T> cls) {
		ListMenu menu = StartTest.openGrid(main, grid);
		menu.onItemClick(null, null, StartTest.position(menu, item), 0);
		return next(cls);
	}

	/**
	 * Returns "" rather than null when no dialog has been shown yet, so waitFor conditions can
	 * compare the result with equals directly. Unlike TradeTest.alert it does not reset the
	 * shadow, so it can return the text of an earlier dialog.
	 */
	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/** Applies on 手机令牌 for a token of TOKEN_ACCOUNT at CENTRE. */
	static DynamicCode applyToken(MainFrame main) {
		DynamicCode dyn = open(main, "服务", "手机令牌", DynamicCode.class);
		// On the token screen, win_btn0 is the button that leads to ApplyDynCode.
		click(dyn, R.id.win_btn0);
		ApplyDynCode apply = next(ApplyDynCode.class);
		// Centre selection only happens once the screen's status reaches 2, the same wait that
		// TradeLogin needs before its centre spinner is used.
		waitFor(() -> apply.m_nStatus == 2);
		selectCentre(apply.salesCtr, apply.selectedCtrList, CENTRE);
		apply.account.setText(TOKEN_ACCOUNT);
		apply.pwd.setText(TOKEN_PASSWORD);
		click(apply, R.id.win_btn0);
		// Polls until the latest alert shows the success string. Only then has the seed been
		// stored, so factor() can be read afterwards.
		waitFor(() -> apply.getString(R.string.applydyncodesuccess).equals(alert()));
		return dyn;
	}

	static int factor() {
		// Reads field 2 of the record for FUND_ACCOUNT. The tests expect it to be 1 right after
		// applying and to rise by one with each trade login.
		return SystemHUB.getParameter().getAccSeedFactor(FUND_ACCOUNT).getInt(2);
	}

	/** J28: the token screen shows the instructions; the seed applied for is stored and each trade login sends its next code. */
	@Test
	public void phoneTokenIsAppliedAndEachTradeLoginSendsItsCode() {
		MainFrame main = register();
		DynamicCode dyn = applyToken(main);
		// Constants.STR0 is filled asynchronously, so the test waits for it to be non-empty before
		// win_btn1 shows it in the text view.
		waitFor(() -> Constants.STR0.length() > 0);
		click(dyn, R.id.win_btn1);
		assertEquals(Constants.STR0, dyn.textView.getText().toString());
		assertEquals(1, factor());
		ListMenu trade = StartTest.openGrid(main, "交易");
		// Two logins in a row should read factor 2 and then 3. Logging out with 退出交易 at the end of
		// each pass makes the next 撤单 click ask for the login again.
		for (int next = 2; next <= 3; next++) {
			trade.onItemClick(null, null, StartTest.position(trade, "撤单"), 0);
			tradeLogin(trade, CENTRE, TOKEN_ACCOUNT, TOKEN_PASSWORD);
			assertTrue(SystemHUB.isTradeLogin());
			assertEquals(next, factor());
			trade.onItemClick(null, null, StartTest.position(trade, "退出交易"), 0);
		}
	}

	/** J28: a code at another counter is refused with the server's message, and the token is kept. */
	@Test
	public void wrongCodeIsRefused() {
		MainFrame main = register();
		applyToken(main);
		// Moves the stored factor to 7, away from the one the server expects. The code sent at
		// login no longer matches, and the server answers 动态口令错误; the seed record itself must
		// still exist afterwards.
		SystemHUB.getParameter().updateAccountFactor(FUND_ACCOUNT, 7);
		TradeLogin login = open(main, "交易", "交易登录", TradeLogin.class);
		waitFor(() -> login.m_nStatus == 2);
		selectCentre(login.salesCtr, login.selectedCtrList, CENTRE);
		login.account.setText(TOKEN_ACCOUNT);
		login.pwd.setText(TOKEN_PASSWORD);
		click(login, R.id.win_btn0);
		waitFor(() -> "动态口令错误".equals(alert()));
		assertFalse(SystemHUB.isTradeLogin());
		assertNotNull(SystemHUB.getParameter().getAccSeedFactor(FUND_ACCOUNT));
	}

	/** J29: after a trade login customer service lists the region's centre, the manager and the customer's centre; on to the centres. */
	@Test
	public void customerServiceListsItsEntriesAndOpensTheCentres() {
		MainFrame main = register();
		ListMenu trade = StartTest.openGrid(main, "交易");
		trade.onItemClick(null, null, StartTest.position(trade, "撤单"), 0);
		tradeLogin(trade);
		CustomerService cs = open(main, "服务", "客户服务", CustomerService.class);
		// The manager row becomes visible only when the customer-service data has arrived, so the
		// text fields are read after this wait.
		waitFor(() -> cs.itemManager.getVisibility() == View.VISIBLE);
		assertEquals("13500000101", cs.managerTel.getText().toString());
		assertEquals("深圳中心营业部  0755-82000101\n深圳市福田区示例大道101号", cs.districtCenterInfo.getText().toString());
		// For this customer, the region's centre and the customer's own centre are the same one,
		// so the two views show identical text.
		assertEquals(cs.districtCenterInfo.getText(), cs.salesCenterInfo.getText());
		click(cs, R.id.salescenterquery);
		SalesCenterList list = next(SalesCenterList.class);
		// The district list holds four rows once loaded, and row 3 is expected to be 华南. Its first
		// option opens the province's centre list.
		waitFor(() -> list.districtList.getChildCount() == 4);
		ViewGroup south = (ViewGroup) list.districtList.getChildAt(3);
		assertEquals("华南", ((TextView) south.findViewById(R.id.salescenter_district_item_name)).getText());
		((ViewGroup) south.findViewById(R.id.salescenter_district_item_options)).getChildAt(0).performClick();
		ProvinceCenterList centres = next(ProvinceCenterList.class);
		waitFor(() -> centres.ctrListView.getChildCount() == 1);
		assertEquals("深圳中心营业部(0755-82000101)",
				((TextView) centres.ctrListView.findViewById(R.id.lorvoza_ctr_name)).getText().toString());
	}

	/** J29: the centre setting finds, adds (as default), sets the default and deletes; trade login then offers those. */
	@Test
	public void salesCentreSettingKeepsTheCentresTradeLoginOffers() {
		MainFrame main = register();
		SalesCenterSetting set = open(main, "服务", "营业部设置", SalesCenterSetting.class);
		// The three centres from the server must be in allCtr before a code lookup can match.
		waitFor(() -> set.allCtr.getCount() == 3);
		EditText code = (EditText) set.findViewById(R.id.edtCtrInputCode);
		// The code 0999 is not among the server's centres, so the lookup answers with the
		// salesCenterNotExist toast.
		code.setText("0999");
		click(set, R.id.btnSetByCtrCode);
		assertEquals(set.getString(R.string.salesCenterNotExist), ShadowToast.getTextOfLatestToast());
		// Each pass looks a code up and then adds it. The last one added, 0102, becomes the
		// default, stored as record 15.
		for (String c : new String[] { "0201", "0102" }) {
			code.setText(c);
			click(set, R.id.btnSetByCtrCode);
			click(set, R.id.btnAddCtr);
		}
		assertEquals("0102", SystemHUB.getParameter().getRecord(15));
		// Selecting position 0, which is 0201 (added first), and pressing set-default moves record
		// 15 to 0201.
		set.selectedCtr.setSelection(0);
		click(set, R.id.btnSetDefaultCtr);
		assertEquals("0201", SystemHUB.getParameter().getRecord(15));
		// Deleting the selected default 0201 falls back to 0102. A second delete of the only
		// remaining centre is refused with canotDeleteCtr.
		click(set, R.id.btnDeleteSeCtr);
		assertEquals(set.getString(R.string.delCtrSucess), ShadowToast.getTextOfLatestToast());
		assertEquals("0102", SystemHUB.getParameter().getRecord(15));
		click(set, R.id.btnDeleteSeCtr);
		assertEquals(set.getString(R.string.canotDeleteCtr), ShadowToast.getTextOfLatestToast());
		TradeLogin login = open(main, "交易", "交易登录", TradeLogin.class);
		// Trade login then offers only the one kept centre, which it shows as 上海中心营业部.
		assertEquals(1, login.salesCtr.getCount());
		assertEquals("上海中心营业部", login.salesCtr.getSelectedItem());
	}

	/** J29: with no centre list (the server is down) and none chosen yet, add and set-default do nothing. */
	@Test
	public void salesCentreSettingWithNothingToPickDoesNothing() {
		ListMenu service = StartTest.openGrid(register(), "服务");
		// The server is stopped after the grid is open but before the settings screen starts, so
		// no centre list ever arrives. Add and set-default then find nothing selected and leave
		// selectedCtr empty.
		server.stop();
		service.onItemClick(null, null, StartTest.position(service, "营业部设置"), 0);
		SalesCenterSetting set = next(SalesCenterSetting.class);
		click(set, R.id.btnAddCtr);
		click(set, R.id.btnSetDefaultCtr);
		assertEquals(0, set.selectedCtr.getCount());
	}

	/** J4: the traffic screen shows the bytes counted so far and resets them, with today's date. */
	@Test
	public void networkTrafficShowsTheCountedBytesAndResets() {
		NetworkTraffic traffic = open(register(), "设置", "网络流量", NetworkTraffic.class);
		// The count is already above zero because registering has exchanged data. After the reset,
		// both the screen and record 22 read "0", and the reset date is today's.
		assertTrue(Long.parseLong(traffic.curNetworkTraffic.getText().toString()) > 0);
		click(traffic, R.id.cmd_reset);
		assertEquals("0", traffic.curNetworkTraffic.getText().toString());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), traffic.lastReset.getText().toString());
		assertEquals("0", SystemHUB.getParameter().getRecord(22));
	}

	/** J3: both settings screens keep compression, font size, interval and auto refresh; clearing the registration asks to register again. */
	@Test
	public void settingsAreKeptAndClearingTheRegistrationAsksToRegisterAgain() {
		MainFrame main = register();
		SysPreferences sys = open(main, "设置", "参数设置", SysPreferences.class);
		// Clicking the compression box turns it off. Item 2 of the text-size dialog and an
		// interval of 30 are then confirmed, and the preference screen must read back all three.
		click(sys, R.id.sys_perf_needDJ);
		click(sys, R.id.sys_perf_text_size);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		click(sys, R.id.sys_perf_interval_set_cntn);
		AlertDialog interval = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) interval.findViewById(R.id.calledit_edit)).setText("30");
		interval.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Preferences pref = open(main, "设置", "偏好设置", Preferences.class);
		assertFalse(pref.netCompress.isChecked());
		assertEquals("2", pref.textSize.getValue());
		assertEquals("30", pref.refreshInterval.getText());
		// onPreferenceChange returns false for an interval of 5 and shows a toast, so values under
		// 10 seconds are not stored.
		assertFalse(pref.onPreferenceChange(pref.refreshInterval, "5"));
		assertEquals("刷新间隔至少10秒！", ShadowToast.getTextOfLatestToast());
		// Clicking row 4 of the preference screen turns auto refresh off, which is stored as "0"
		// in record 11.
		pref.getPreferenceScreen().onItemClick(null, null, 4, 0);
		assertEquals("0", SystemHUB.getParameter().getRecord(11));
		// Confirming the clear-registration dialog removes the registration, so the next launch
		// goes to Register instead of MainFrame.
		click(sys, R.id.sys_perf_clear_reg_info);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		launch();
		next(com.lorvoza.android.ui.Register.class);
	}
}
