/*
 * Shows the user's saved stock codes as a quote table whose first column is fixed and whose other
 * three columns scroll sideways over Constants.fieldNames. The codes live in the static
 * longStkCode, which is loaded from and saved to the CLIENT_STOCK parameter as a comma-joined
 * string, while recList holds one row map per code in the same order. makeRequest sends either a
 * refresh of every code or a lookup of one new code held in newStkCode. parseRequestData then
 * either rebuilds the rows through SetComps, or appends the found code and schedules a refresh
 * through onTimeoutNotify. Context menu actions move, delete or trade a row and change both lists
 * at the same position.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirex.kjava.system.ENOTimeout;
import com.talvirex.kjava.system.TimeoutNotify;
import com.talvirex.quote.ENOFloat;
import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SysParameter;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.Constants;
import com.lorvoza.android.utils.QuoteAdapter;

import ixretix.com.eno.kjava.net.ENOCommServ;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SelectedStock extends AutoRefreshActivity implements
		OnScrollListener, TimeoutNotify, OnClickListener, OnTouchListener {
	/**
	 * Shared by every instance and by the static addStockCode; entries added by parseRequestData
	 * have the form code + "." + exchid, and the order matches recList row for row after a refresh
	 * or sortStk.
	 */
	public static List longStkCode = new ArrayList();
	/**
	 * Index 0 always holds the name key; moveCol sets indexes 1 to 3 from leftCol.
	 */
	public String[] showFields = new String[4]; // 要显示的字段
	public int[] viewIds = { R.id.content0, R.id.content1, R.id.content2, R.id.content3 };
	public ListView stockList;
	public List recList;

	/**
	 * Offset of the three scrolling columns; moveCol keeps it between 0 and m_tableFields.length -
	 * 4.
	 */
	public int leftCol = 0;
	public int sortDirection = 0; // 0: 未排序, 否则为比较结果的乘数
	public TextView field0, field1, field2, field3;
	public DialogParam param;
	/**
	 * 0 for buy and 1 for sell, as set by buyItem and sellItem; it is kept with tradeStkCode so
	 * redirectAfterTradeLogin can repeat the request.
	 */
	public int tradeType;
	public String tradeStkCode;
	/**
	 * Non-empty only while a single code is being looked up; it switches both buildRequestData and
	 * parseRequestData to the add path.
	 */
	public String newStkCode;
	/**
	 * Recorded before column changes and while scrolling, and restored after each new adapter so
	 * the list returns to the same rows.
	 */
	public int lastFirstVisiblePosition;
	
	/**
	 * Context menu item ids, shared by onCreateContextMenu and onContextItemSelected.
	 */
	public static final int UP = 1, DOWN = 2, BUY = 3, SELL = 4,
						    DEL = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.selected_list);
		setMainProgressBar();
		// Starts with the first four field keys, which is what moveCol also gives for leftCol 0.
		for (int i = 0; i < showFields.length; i++)
			showFields[i] = Constants.fieldNames[i];

		recList = new ArrayList();
		stockList = (ListView) findViewById(R.id.list);
		// A tap opens the chart for the code under fieldNames[10], which both matched and
		// placeholder rows carry.
		stockList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				Map rec = (Map) stockList.getItemAtPosition(position);
				String stkCode = (String) rec.get(Constants.fieldNames[10]);
				String stkName = (String) rec.get(Constants.fieldNames[0]);
				viewStockChart(stkCode, stkName);
			}
		});
		stockList.setOnScrollListener(this);
		// The touch listener catches horizontal swipes and hands every other event back to the
		// list.
		stockList.setOnTouchListener(this);
		this.registerForContextMenu(stockList);

		field0 = (TextView) findViewById(R.id.label0);
		field1 = (TextView) findViewById(R.id.label1);
		field2 = (TextView) findViewById(R.id.label2);
		field3 = (TextView) findViewById(R.id.label3);
		// Only the three scrolling labels take clicks; onClick sorts only when the clicked label
		// shows column 2's title.
		field1.setOnClickListener(this);
		field2.setOnClickListener(this);
		field3.setOnClickListener(this);
		setBannerFields();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The position is recorded first so that moveCol can restore it after it replaces the
		// adapter.
		markLastVisiblePostion();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT: // 0x15
			moveColLeft();
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT: // 0x16
			moveColRight();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The duplicate check below tests whether a stored entry is the code or begins with the code
	 * and a dot, e.g. "600000" is present when "600000.2" is stored.
	 */
	public void getStockInfo(String code) {
		if (longStkCode.toString().matches(".*[\\[ ]" + Pattern.quote(code) + "[.,\\]].*")) {
			showMessage(R.string.alt_stkExist);
			return;
		}
		// A four-character entry is taken as its six-character form with "60" in front, e.g.
		// "0000" becomes "600000", and is checked again from the start.
		if (code.length() == 4) { // 沪市A股
			getStockInfo("60" + code);
			return;
		}
		// Only five- or six-character codes go on to the lookup.
		if (code.length() != 6 && code.length() != 5) {
			showAlert(R.string.alt_title, R.string.alt_invalidStkCode);
			return;
		}
		if (longStkCode.indexOf(code) >= 0) {
			showAlert(R.string.alt_title, R.string.alt_stkExist);
			return;
		}
		// 查找代码
		newStkCode = code;
		makeRequest();
	}

	public void moveItemUp(int pos) {
		// Swaps the row with the one above in both lists, e.g. [A,B,C] at pos 2 becomes [A,C,B];
		// the new order is saved at once.
		if (pos == 0) {
			return;
		}
		Object stkCode = longStkCode.get(pos);
		longStkCode.remove(pos);
		longStkCode.add(pos - 1, stkCode);
		saveCode(longStkCode);
		stkCode = recList.get(pos);
		recList.remove(pos);
		recList.add(pos - 1, stkCode);
		stockList.invalidateViews();
	}

	public void sellItem(int pos) {
		// Takes the code from the row at pos and opens the trade screen in sell mode (tradeType
		// 1).
		tradeStkCode = (String) ((Map) stockList.getItemAtPosition(pos))
				.get(Constants.fieldNames[10]);
		tradeType = 1;
		goToBuySale(tradeType, tradeStkCode, null);
	}

	public void buyItem(int pos) {
		tradeStkCode = (String) ((Map) stockList.getItemAtPosition(pos))
				.get(Constants.fieldNames[10]);
		tradeType = 0;
		goToBuySale(tradeType, tradeStkCode, null);
	}

	public void moveItemDown(int pos) {
		if (pos == longStkCode.size() - 1) {
			return; // 已经在最后
		}
		Object stkCode = longStkCode.get(pos);
		// Adding at pos + 2 before removing pos moves the entry one place down: [A,B,C] at pos 0
		// becomes [A,B,A,C] and then [B,A,C].
		longStkCode.add(pos + 2, stkCode);
		longStkCode.remove(pos);
		saveCode(longStkCode);
		stkCode = recList.get(pos);
		recList.add(pos + 2, stkCode);
		recList.remove(pos);
		stockList.invalidateViews();
	}

	public void delCode(int pos) {
		// The same position is removed from the codes, the saved record and the rows, so all three
		// stay aligned.
		longStkCode.remove(pos);
		saveCode(longStkCode);
		recList.remove(pos);
		stockList.invalidateViews();
	}

	public static void saveCode(List codes) {
		// Joins the codes with commas and no trailing separator, e.g. [a, b] gives "a,b", and an
		// empty list stores an empty string; a failed save is only printed.
		String tmp = "";
		for (int i = 0; i < codes.size(); i++) {
			if (tmp.length() > 0)
				tmp += ",";
			tmp += (String) codes.get(i);
		}
		try {
			SystemHUB.getParameter().saveRecord(SysParameter.CLIENT_STOCK, tmp);
		} catch (Exception e) {
			SystemHUB.println(e.getMessage());
		}
	}

	public void makeRequest() {
		// Shows progress and clears m_isRefresh, which parseRequestData sets again.
		basicHandler.sendEmptyMessage(SHOW_PROGRESS);
		m_isRefresh = false;
		if (m_strReqUrl != null && !m_strReqUrl.equals("")) {
			// The codes are reloaded from storage before each request, so codes saved through
			// addStockCode are included.
			initSelStkCode();
			// With nothing stored and no code being added there is nothing to request.
			if (longStkCode.size() <= 0
					&& (newStkCode == null || "".equals(newStkCode))) {
				showMessage(R.string.alt_addStk);
				return;
			}
			SystemHUB.RequestState = 1;
			SystemHUB.TempWidth = 0;
			// The activity is passed to the comm service as its callback; buildRequestData
			// supplies the URL and parseRequestData takes the reply.
			ENOCommServ.setCommand(SystemHUB.getCommServ(), this,
					this, this);
		}
	}

	public static void initSelStkCode() {
		longStkCode.clear();
		// Entries are comma separated and empty ones are skipped, so "a,,b" yields [a, b].
		String[] codes = ENOUtils.split(SystemHUB.getParameter().getRecord(SysParameter.CLIENT_STOCK),
				",");
		for (int i = 0; i < codes.length; i++) {
			if ("".equals(codes[i]))
				continue;
			longStkCode.add(codes[i]);
		}
	}

	public Object buildRequestData() {
		StringBuffer reqStrBuf = new StringBuffer(String.valueOf(m_strReqUrl));
		reqStrBuf.append("&code=");
		// The add path asks for one record with fields 1, 3 and 4. The refresh path joins every
		// code with "|" and adds the count, e.g. codes 600000.2 and 000001.1 give
		// "&code=600000.2|000001.1&count=2&field=...".
		if (newStkCode != null && !"".equals(newStkCode)) {
			reqStrBuf.append(newStkCode).append("&field=1|3|4&count=1");
		} else {
			int stkCodeCount = longStkCode.size();
			for (int i = 0; i < stkCodeCount; i++) {
				if (i > 0) {
					reqStrBuf.append("|");
				}
				reqStrBuf.append((String) longStkCode.get(i));
			}
			reqStrBuf.append("&count=").append(stkCodeCount).append(
					"&field=3|4|11|13|14|15|16|17|18|21|50|70|1|20|");
		}
		return reqStrBuf.toString();
	}

	public void parseRequestData(byte[] data, boolean isError) {
		super.parseRequestData(data, isError);
		// Set again here, so refreshing resumes once any reply has arrived, error or not.
		m_isRefresh = true;
		// An error reply is reported with the comm service's error message and no rows change.
		if (isError) {
			param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.alt_title);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			showAlert(param);
			return;
		}
		TCRS rs = new TCRS(data);
		if (rs.IsError()) {
			param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.alt_title);
			param.setMsg(rs.getErrMsg());
			param.setMainThread(false);
			showAlert(param);
			return;
		}
		// newStkCode==null-说明是刷新请求
		// 增加股票的查询，这时newStkCode不为空，rs.rows为1-成功
		if ((newStkCode == null || "".equals(newStkCode))) {
			// Refresh path: one row per stored code, in stored order, then FILL_CONTENT is posted
			// to the handler.
			recList.clear();
			for (int i = 0, limi = longStkCode.size(); i < limi; i++) {
				String stkCode = (String) longStkCode.get(i);
				SetComps(recList, rs, stkCode);
			}
			basicHandler.sendEmptyMessage(FILL_CONTENT);
			return;
		} else {
			// Add path: the lookup counts only with exactly one record, and its code and exchid
			// form the stored entry, e.g. code 600000 with exchid 2 gives "600000.2".
			if(rs.getRecords() == 1) {
				rs.moveTo(0);
				String _code = ixretix.com.eno.utils.TCRS.toString(rs, "code") + "." + rs.getShortInt("exchid");
				longStkCode.add(_code);
				saveCode(longStkCode);
				// After 1000 ms onTimeoutNotify clears newStkCode and runs a full refresh that
				// includes the new code.
				ENOTimeout.wakeupAfter(this, -1, 1000);	
			} else {
				// Clearing newStkCode keeps the next refresh from repeating the failed lookup.
				newStkCode = null;
				param = new DialogParam();
				param.clear();
				param.setTitleId(R.string.alt_title);
				param.setMsgId(R.string.alt_invalidStkCode);
				param.setMainThread(false);
				showAlert(param);
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		markLastVisiblePostion();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// m_isRefresh is cleared during a touch scroll or fling and set again once the list is
		// idle.
		case OnScrollListener.SCROLL_STATE_IDLE:
			m_isRefresh = true;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case OnScrollListener.SCROLL_STATE_FLING:
			m_isRefresh = false;
			break;
		default:
			break;
		}
	}

	public void markLastVisiblePostion() {
		lastFirstVisiblePosition = stockList.getFirstVisiblePosition();
	}

	public void moveColLeft() {
		leftCol--;
		moveCol();
	}

	public void moveColRight() {
		leftCol++;
		moveCol();
	}

	public void moveCol() {
		// Column 0 stays the name, and the clamp keeps the scrolling columns inside the table,
		// e.g. with 10 table fields leftCol runs from 0 to 6, and leftCol 2 shows fieldNames 3, 4
		// and 5.
		showFields[0] = Constants.fieldNames[0];
		if (leftCol < 0)
			leftCol = 0;
		if (leftCol > Constants.m_tableFields.length - showFields.length)
			leftCol = Constants.m_tableFields.length - showFields.length;
		for (int i = 1; i < showFields.length; i++)
			showFields[i] = Constants.fieldNames[i + leftCol];
		setBannerFields();
		// A new adapter with the new keys redraws every row, then the saved position is restored.
		stockList.setAdapter(new QuoteAdapter(this, recList,
				R.layout.selected_item, showFields, viewIds));
		stockList.setSelection(lastFirstVisiblePosition);
	}

	public void onTimeoutNotify(int stackID) {
		// This is the timer set in parseRequestData after a code is added; the refresh runs with
		// newStkCode cleared.
		newStkCode = null;
		makeRequest();
	}

	public void onClick(View v) {
		TextView view = (TextView) v;
		// sortDirection starts at 0, so the first click makes it -1 and later clicks alternate
		// between 1 and -1. It flips for any label, but only a label showing column 2's title gets
		// the new arrow and a re-sort, and a leading "<" on it is kept.
		if (sortDirection == 0) {
			sortDirection = 1;
		}
		sortDirection = -1 * sortDirection;
		String prefix = "";
		if (view.getText().toString().contains("<")) {
			prefix = "<";
		}
		if (view.getText().toString().contains(Constants.m_tableFields[2])) {
			if (sortDirection > 0) {
				view
						.setText(prefix + Constants.m_tableFields[2] + "\u2193");
			} else if (sortDirection < 0) {
				view
						.setText(prefix + Constants.m_tableFields[2] + "\u2191");
			}
			sortStk();
		}
	}

	public void fillContent() {
		// Sorting also reorders longStkCode to match the new rows before the adapter is set.
		sortStk();
		hideMainProgressBar();
	}

	public void sortStk() {
		// With sortDirection 0 every comparison returns 0, and since Collections.sort is stable
		// the rows keep their stored order.
		Collections.sort(recList, new StkComparator());
		// The codes follow the rows, so that delete and move act on the row shown.
		longStkCode.clear();
		for (int i = 0; i < recList.size(); i++)
			longStkCode.add(((Map) recList.get(i)).get(Constants.fieldNames[10]));
		stockList.setAdapter(new QuoteAdapter(this, recList,
				R.layout.selected_item, showFields, viewIds));
		stockList.setSelection(lastFirstVisiblePosition);
	}

	public void setBannerFields() {
		String sortFlag = "";
		if (sortDirection == 0) {
			sortFlag = "";
		}
		// The up arrow marks -1 and the down arrow marks 1, matching the text that onClick sets.
		if (sortDirection < 0) {
			sortFlag = "\u2191";
		}
		if (sortDirection > 0) {
			sortFlag = "\u2193";
		}
		field0.setText(Constants.m_tableFields[0]);
		// A "<" on field1 means columns are hidden to the left, and a ">" on field3 means more
		// columns lie to the right; with 10 fields it shows until leftCol reaches 6.
		if (leftCol > 0) {
			field1.setText("<" + Constants.m_tableFields[1 + leftCol]);
		} else {
			field1.setText(Constants.m_tableFields[1 + leftCol]);
		}
		field2.setText(Constants.m_tableFields[2 + leftCol]);
		if (leftCol < Constants.m_tableFields.length - 4) {
			field3.setText(Constants.m_tableFields[3 + leftCol] + ">");
		} else {
			field3.setText(Constants.m_tableFields[3 + leftCol]);
		}
		// The arrow goes on whichever of field1 and field2 currently shows column 2's title.
		if (field1.getText().toString().contains(
				Constants.m_tableFields[2])) {
			field1.setText(field1.getText() + sortFlag);
		}
		if (field2.getText().toString().contains(
				Constants.m_tableFields[2])) {
			field2.setText(field2.getText() + sortFlag);
		}
	}

	public static void addStockCode(String code, BasicActivity act) {
		if (code == null) {
			act.showMessage(R.string.alt_userCustomCode);
			return;
		}
		// The stored codes are reloaded first, so the duplicate check and the save both work on
		// the stored list.
		initSelStkCode();
		// 判断是否已经存在
		if (longStkCode.toString().matches(".*[\\[ ]" + Pattern.quote(code) + "[.,\\]].*")) {
			act.showMessage(R.string.alt_stkExist);
			return;
		}
		longStkCode.add(code);
		saveCode(longStkCode);
		act.showMessage(R.string.alt_saved_code);
	}

	public class StkComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			try {
				Map r1 = (Map) o1;
				Map r2 = (Map) o2;
				// Compares the "value" entries of column 2. A row whose column 2 is the "--" or
				// "-" string, or has no value, throws and counts as equal.
				Map v1 = (Map) r1.get(Constants.fieldNames[2]);
				Map v2 = (Map) r2.get(Constants.fieldNames[2]);
				ENOFloat z1 = (ENOFloat) v1.get("value");
				ENOFloat z2 = (ENOFloat) v2.get("value");
				return sortDirection * ENOFloat.compare(z1, z2);
			} catch (Exception e) {
				return 0;
			}
		}
	}

	public void viewStockChart(String stkCode, String stkName) {
		// An empty or "-" code falls back to "000001.2", so the chart window still gets a code.
		if (stkCode == null || stkCode.equals("") || stkCode.equals("-")) {
			stkCode = "000001.2";
		}
		SystemHUB.switchToWnd("fschart", -1, stkName + "("
				+ stkCode + ")" + "分时走势",
				"tc_mfuncno=31000&tc_sfuncno=1&code=" + stkCode, this);
	}

	public void SetComps(List recList, TCRS rs, String stkCode) {
		// Scans the reply for the record whose code and exchid match stkCode and builds one row
		// from it; the first match ends the scan.
		boolean match = false;
		Map rec = null;
		for (int i = 0; i < rs.getRecords(); i++) {
			rec = new HashMap(); // 每次都要建立新对象
			rs.moveTo(i);
			ENOFloat zhShou = rs.getENOFloat(2);
			ENOFloat mMai = rs.getENOFloat(3);
			ENOFloat mMaiGot = rs.getENOFloat(4);
			ENOFloat mMaih = rs.getENOFloat(5);
			ENOFloat hMaih = rs.getENOFloat(6);
			String code = ixretix.com.eno.utils.TCRS.toString(rs, "code") + "." + rs.getShortInt("exchid");
			if (stkCode.equals(code)) {
				match = true;
			} else {
				continue;
			}

			rec.put(Constants.fieldNames[0], ixretix.com.eno.utils.TCRS.toString(rs, 1));

			// When record column 6 is positive, field 1 shows it with column 2 as fiducial and
			// field 2 shows column 9. Otherwise field 1 is "--", and field 2 shows column 8 only
			// when column 10 is positive and equal to column 11.
			if (hMaih.m_nValue > 0) { // 是否是停牌
				Map val = new HashMap();
				val.put("value", hMaih);
				val.put("fiducial", zhShou);
				rec.put(Constants.fieldNames[1], val);
				val = new HashMap();
				val.put("value", rs.getENOFloat(9));
				val.put("fiducial", new ENOFloat());
				rec.put(Constants.fieldNames[2], val);
			} else {
				rec.put(Constants.fieldNames[1], "--");
				if (rs.getENOFloat(10).m_nValue > 0
						&& rs.getENOFloat(10).m_nValue == rs.getENOFloat(11).m_nValue) {
					Map val = new HashMap();
					val.put("value", rs.getENOFloat(8));
					val.put("fiducial", new ENOFloat());
					rec.put(Constants.fieldNames[2], val);
				} else {
					rec.put(Constants.fieldNames[2], "--");
				}
			}
			// Fields 3, 4, 5, 9 and 10 are filled for every matched record, and fields 4 and 5
			// hold money-formatted text.
			Map val3 = new HashMap();
			val3.put("value", rs.getENOFloat(13));
			val3.put("fiducial", new ENOFloat());
			rec.put(Constants.fieldNames[3], val3);
			rec.put(Constants.fieldNames[4], rs.getENOFloat(7).toMoney());
			rec.put(Constants.fieldNames[5], rs.getENOFloat(8).toMoney());
			rec.put(Constants.fieldNames[9], ixretix.com.eno.utils.TCRS.toString(rs, 0));
			rec.put(Constants.fieldNames[10], stkCode);
			// Fields 6 to 8 pair record columns 3, 4 and 5 with column 2 as fiducial only when
			// column 3 is positive, and show "--" otherwise.
			if (mMai.m_nValue > 0) {
				Map val = new HashMap();
				val.put("value", mMai);
				val.put("fiducial", zhShou);
				rec.put(Constants.fieldNames[6], val);
				val = new HashMap();
				val.put("value", mMaiGot);
				val.put("fiducial", zhShou);
				rec.put(Constants.fieldNames[7], val);
				val = new HashMap();
				val.put("value", mMaih);
				val.put("fiducial", zhShou);
				rec.put(Constants.fieldNames[8], val);
			} else {
				rec.put(Constants.fieldNames[6], "--");
				rec.put(Constants.fieldNames[7], "--");
				rec.put(Constants.fieldNames[8], "--");
			}
			break;
		}
		if (!match) {
			// No record matched: a placeholder row shows the code as its name, "-" in the other
			// fields, and the code again in the last table field.
			rec = new HashMap();
			rec.put(Constants.fieldNames[0], stkCode);
			for (int k = 1; k < Constants.m_tableFields.length - 1; k++) {
				rec.put(Constants.fieldNames[k], "-");
			}
			rec.put(Constants.fieldNames[Constants.m_tableFields.length - 1],
					stkCode);
			rec.put(Constants.fieldNames[10], stkCode);
		}
		// Exactly one row is added per call, so during a refresh recList index i stays tied to
		// longStkCode index i.
		recList.add(rec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no rows there are no columns to move, so the event is left unhandled.
		if (recList.size() < 1) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: // Touch screen pressed
			// 记录当前的位置
			startX = x;
			startY = y;
			break;
		case MotionEvent.ACTION_MOVE: // Contact has moved across screen
			// 滑动的过程
			curX = x;
			curY = y;
			break;
		case MotionEvent.ACTION_UP: // Contact released from screen
			endX = x;
			endY = y;
			// A swipe counts when it moves more than HSRange sideways and less than VSRange
			// vertically. Swiping left reveals columns to the right and swiping right does the
			// reverse; any other release falls through to the break.
			if (Math.abs(endX - startX) > Constants.HSRange && Math.abs(endY - startY) < Constants.VSRange) {
				if ((endX - startX) < 0) {
					moveColRight();
				} else {
					moveColLeft();
				}
				return true;
			}
		case MotionEvent.ACTION_CANCEL: // Contact cancelled for external
		case MotionEvent.ACTION_OUTSIDE: // Movement outside the app’s display
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: // Touch screen pressed
			// 记录当前的位置
			startX = x;
			startY = y;
			break;
		case MotionEvent.ACTION_MOVE: // Contact has moved across screen
			// 滑动的过程
			curX = x;
			curY = y;
			break;
		case MotionEvent.ACTION_UP: // Contact released from screen
			endX = x;
			endY = y;
			if (Math.abs(endX - startX) > Constants.HSRange && Math.abs(endY - startY) < Constants.VSRange) {
				if ((endX - startX) < 0) {
					moveColRight();
				} else {
					moveColLeft();
				}
				return true; // consume here
			}
		case MotionEvent.ACTION_CANCEL: // Contact cancelled for external
		case MotionEvent.ACTION_OUTSIDE: // Movement outside the app’s display
		default:
			break;
		}
		// Events that are not swipes go back to the list's own handling, so taps, long presses and
		// scrolling still work.
		return v.onTouchEvent(event);
	}

	public void redirectAfterTradeLogin() {
		// Repeats the trade request kept by buyItem or sellItem, and only after trade login has
		// succeeded.
		if (SystemHUB.isTradeLogin()) {
			goToBuySale(tradeType, tradeStkCode, null);
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids are the DEL to SELL constants, which onContextItemSelected dispatches.
		menu.add(0, DEL, 0, R.string.delStk);
		menu.add(0, UP, 0, R.string.moveUp);
		menu.add(0, DOWN, 0, R.string.moveDown);
		menu.add(0, BUY, 0, R.string.buyIntoSave);
		menu.add(0, SELL, 0, R.string.sellOutSave);
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		// The row id is used as the position in both longStkCode and recList.
		int idx = (int) info.id;
		switch (item.getItemId()) {
		case DEL:
			delCode(idx);
			break;
		case UP:
			moveItemUp(idx);
			break;
		case DOWN:
			moveItemDown(idx);
			break;
		case BUY:
			buyItem(idx);
			break;
		case SELL:
			sellItem(idx);
			break;
		}
		return super.onContextItemSelected(item);
	}
}
