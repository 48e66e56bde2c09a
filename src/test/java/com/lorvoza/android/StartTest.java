/*
 * Start-up and main-menu tests, plus navigation helpers that ServiceTest and TradeTest reuse.
 * gridName reads a grid cell's title from the node in its view tag. openGrid clicks the cell with
 * a given title and returns the ListMenu it opens. item and position map between list rows and
 * their titles, so the tests address entries by their visible text rather than by index.
 */
package com.lorvoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.talvirex.enotree.ENOTreeNode;
import com.talvirex.kjava.system.WebCol;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.ui.ListMenu;
import com.lorvoza.android.ui.Register;
import com.lorvoza.android.ui.SelectedStock;
import com.lorvoza.android.ui.SysPreferences;

public class StartTest extends AppTest {

	/**
	 * Builds the cell through the adapter and reads m_strWCName of the WebCol held in the tag
	 * node's obj. A tag of any other shape throws ClassCastException.
	 */
	static String gridName(GridView grid, int pos) {
		View v = grid.getAdapter().getView(pos, null, grid);
		return ((WebCol) ((ENOTreeNode) v.getTag()).obj).m_strWCName;
	}

	/** J1: after registering, the next start logs on and shows the stored menu's nine entries. */
	@Test
	public void registeredStartShowsTheNineMenuEntries() {
		register();
		// A second launch after registering skips Register and lands on MainFrame.
		MainFrame main = launchAgain();
		assertEquals("行情", gridName(main.mGridview, 0));
		for (int i = 0; i < 9; i++)
			assertFalse(gridName(main.mGridview, i).isEmpty());
	}

	static MainFrame launchAgain() {
		launch();
		return next(MainFrame.class);
	}

	/** J2: an unregistered phone goes to Register; a short number is refused, an 11-digit one registers. */
	@Test
	public void registerRefusesAShortNumberAndAcceptsAPhone() {
		launch();
		Register reg = next(Register.class);
		((EditText) reg.findViewById(R.id.bind_phoneNum)).setText("1391234");
		// The seven-digit number is refused with the tips_telephone_tip toast. PHONE is then
		// accepted, and a fresh SysParameter reads it back from record 19, which shows it was
		// persisted.
		click(reg, R.id.register_regsubmit_button);
		assertEquals(reg.getString(R.string.tips_telephone_tip), ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.bind_phoneNum)).setText(PHONE);
		click(reg, R.id.register_regsubmit_button);
		next(MainFrame.class);
		assertEquals(PHONE, new com.lorvoza.android.system.SysParameter(reg).getRecord(19));
	}

	/** J3: the logon screen's settings button opens the settings, and a changed switch is kept. */
	@Test
	public void settingsFromTheLogonScreenAreKept() {
		Activity logon = launch();
		click(logon, R.id.win_btn_jp);
		SysPreferences pref = next(SysPreferences.class);
		CheckBox box = (CheckBox) pref.findViewById(R.id.sys_perf_interval_set);
		// The switch starts checked. After one click, reopening the settings from the logon screen
		// shows it unchecked, so the change was kept.
		assertTrue(box.isChecked());
		box.performClick();
		click(logon, R.id.win_btn_jp);
		pref = next(SysPreferences.class);
		assertFalse(((CheckBox) pref.findViewById(R.id.sys_perf_interval_set)).isChecked());
	}

	/** J5: a grid entry with children lists them; a leaf opens its screen; version and logout items answer. */
	@Test
	public void menusOpenListsScreensAndAnswerTheirItems() {
		MainFrame main = register();
		GridView grid = main.mGridview;
		View first = grid.getAdapter().getView(0, null, grid);
		// Grid entry 0 has children, so clicking it opens a ListMenu. Its leaf row 0 starts
		// SelectedStock, which is checked through the next started intent.
		grid.performItemClick(first, 0, 0);
		ListMenu quotes = next(ListMenu.class);
		assertEquals("我的股票", item(quotes, 0));
		quotes.onItemClick(null, null, 0, 0);
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SelectedStock.class.getName(), it.getComponent().getClassName());

		ListMenu trade = openGrid(main, "交易");
		// Logging out before any trade login only produces the msg_notlogin toast.
		trade.onItemClick(null, null, position(trade, "退出交易"), 0);
		assertEquals(trade.getString(R.string.msg_notlogin), ShadowToast.getTextOfLatestToast());
		ListMenu more = openGrid(main, "设置");
		more.onItemClick(null, null, position(more, "版本信息"), 0);
		assertEquals("当前版本号:3.6.2.0.0.1", ShadowToast.getTextOfLatestToast());
		DialogParam text = new DialogParam();
		text.setMsg("请稍候");
		// showMessage displays the DialogParam's message as a toast.
		more.showMessage(text);
		assertEquals("请稍候", ShadowToast.getTextOfLatestToast());
	}

	static ListMenu openGrid(MainFrame main, String name) {
		GridView grid = main.mGridview;
		// Only the first nine cells are scanned; a missing name fails with AssertionError carrying
		// that name.
		for (int i = 0; i < 9; i++)
			if (gridName(grid, i).equals(name)) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return next(ListMenu.class);
			}
		throw new AssertionError(name);
	}

	static String item(ListMenu m, int pos) {
		// Each list row is a map whose "title" key holds the shown text.
		return (String) ((java.util.Map) m.listView.getItemAtPosition(pos)).get("title");
	}

	/**
	 * Returns the first row whose title matches, or throws AssertionError naming the missing
	 * title.
	 */
	static int position(ListMenu m, String title) {
		ListView lv = m.listView;
		for (int i = 0; i < lv.getCount(); i++)
			if (title.equals(item(m, i)))
				return i;
		throw new AssertionError(title);
	}
}
