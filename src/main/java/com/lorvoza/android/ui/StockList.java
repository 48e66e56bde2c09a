/*
 * Shows quote records in a list whose first column is fixed and whose three other columns slide
 * across a wider set of fields. A server reply goes to parseRequestData, which builds one Map per
 * record in fillData and then posts FILL_CONTENT so that fillContent binds a QuoteAdapter over
 * recList. Left/right D-pad keys or a mostly horizontal swipe change leftCol. moveCol then clamps
 * it, rebuilds showFields and the header texts, and rebinds the adapter at the same first visible
 * row. Clicking a row opens the "fschart" window for that row's fcode, and scrolling pauses auto
 * refresh through m_isRefresh.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirex.quote.ENOFloat;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.Constants;
import com.lorvoza.android.utils.QuoteAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Class StockList
 * 
 * Desc: The activity shows stock list.
 * 
 * @feature
 *          1. Switch columns when the screen is swiped
 *          2. Go to stock chart when an item is clicked
 * 
 */
public class StockList extends AutoRefreshActivity implements OnScrollListener, OnTouchListener {

	/**
	 * Index 0 always holds the name key (fieldNames[0]); indexes 1 to 3 hold fieldNames[i +
	 * leftCol].
	 */
	public String[]	showFields	= new String[4];											// four item for display

	/**
	 * Pairs index by index with showFields when the adapter binds a row, so both arrays must stay
	 * the same length.
	 */
	public int[]		viewIds		= new int[] { R.id.name, R.id.price, R.id.up, R.id.volume };
	/**
	 * Filled by fillData; the click and key handlers read "fcode" from these maps, and the adapter
	 * reads them by the showFields keys.
	 */
	public List		recList;																	// record list

	public ListView	stockList;
	public String		selectedStckCode;

	public TextView	field0;
	public TextView	field1;
	public TextView	field2;
	public TextView	field3;
	public String[]	bannerFields;

	public int			lastFirstVisiblePosition;

	/**
	 * moveCol keeps this in the range 0 to bannerFields.length - 4, so the three scrolling headers
	 * never index past bannerFields.
	 */
	public int			leftCol			= 0;

	public String		m_wMarketID;
	public String		m_wType;
	public String		m_wSort;
	public int			m_bDirect;
	public static String[] command		= { "个股资讯", "添加股票", "删除股票", "位置上移", "位置下移", "买入委托", "卖出委托" };
	public Vector longStkCode = new Vector();
	public String[]	menu			= new String[] { "添加自选", "买入委托", "卖出委托", "所有排序", "正序/逆序", "改变市场", "改变类型", "排序方式" };

	/**
	 * A null, empty or "-" code falls back to a fixed default, so the chart request always carries
	 * a code; the title is the name followed by the code in brackets.
	 */
	public void viewStockChart(String fcode, String name) {
		if (fcode == null || fcode.equals("") || fcode.equals("-"))
			fcode = "000001.2";
		SystemHUB.switchToWnd("fschart", -1,
				name + "(" + fcode + ")" + "分时走势",
				"tc_mfuncno=31000&tc_sfuncno=1&code=" + fcode, this);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle bundle) {
		// The layout goes to the superclass onCreate, which must run before any findViewById
		// below.
		super.onCreate(bundle, R.layout.stock_list);
		setMainProgressBar();
		// Starts with leftCol 0, so the columns show fieldNames[0] to fieldNames[3].
		for (int i = 0; i < showFields.length; i++) {
			showFields[i] = Constants.fieldNames[i];
		}

		recList = new ArrayList();
		stockList = (ListView) findViewById(R.id.stockListView);
		stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View arg1, int pos, long id) {
				onStockListItemClick(pos);
			}
		});
		

		// Acts only on ACTION_UP, when the list has already moved its selection, and returns false
		// so the list still handles the key itself.
		stockList.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (event.getAction()) {
				case KeyEvent.ACTION_UP:
					onStockListKeyDown(keyCode, event);
					break;
				}
				return false;
			}
		});

		stockList.setOnScrollListener(this);
		stockList.setOnTouchListener(this);

		field0 = (TextView) findViewById(R.id.fixedHeader);

		field1 = (TextView) findViewById(R.id.scrollHeader1);
		field2 = (TextView) findViewById(R.id.scrollHeader2);
		field3 = (TextView) findViewById(R.id.scrollHeader3);
		// bannerFields must be set before setBannerShowFields, which indexes it.
		setBannerFields(Constants.m_tableFields);

		setBannerShowFields();
	}

	@Override
	public void fillContent() {
		// Runs through FILL_CONTENT after each successful parse, with a new adapter over the
		// refreshed recList.
		stockList.setAdapter(new QuoteAdapter(this, recList, R.layout.list_item, showFields, viewIds));
		hideMainProgressBar();
	}

	/**
	 * stock list item click event
	 * 
	 */
	public void onStockListItemClick(int position) {
		Map item = (Map) stockList.getItemAtPosition(position);
		viewStockChart((String) item.get("fcode"), (String) item.get(Constants.fieldNames[0]));
	}

	/**
	 * Up/down keys remember the selected row's fcode. Forwarding to super.onKeyDown skips this
	 * class's onKeyDown override, so no column shift happens here.
	 */
	public boolean onStockListKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			Map item = (Map) stockList.getSelectedItem();
			if (item != null)
				selectedStckCode = (String) item.get("fcode");
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * remember the first visible row, so moveCol can set it back for the listview
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saved before the column shift, so the list can return to the same row after it is
		// rebound.
		lastFirstVisiblePosition = stockList.getFirstVisiblePosition();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			moveColLeft();
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			moveColRight();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A swipe counts only when the horizontal travel exceeds HSRange and the vertical travel stays
	 * under VSRange. For example, going from x=200 to x=50 gives -150, which is a leftward swipe
	 * and calls moveColRight if 150 > HSRange. Other events are passed to the list's own
	 * onTouchEvent.
	 */
	public boolean onTouch(View view, MotionEvent event) {

		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = x;
			startY = y;
			break;
		case MotionEvent.ACTION_UP:
			endX = x;
			endY = y;
			if (Math.abs(endX - startX) > Constants.HSRange && Math.abs(endY - startY) < Constants.VSRange) {
				if (endX - startX < 0) {
					moveColRight();
					return true;
				} else {
					moveColLeft();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			curX = x;
			curY = y;
			break;
		}
		return view.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no records there are no columns to shift, so the event is not handled here at all.
		if (recList.size() < 1) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = x;
			startY = y;
			break;
		case MotionEvent.ACTION_UP:
			endX = x;
			endY = y;

			if (Math.abs(endX - startX) > Constants.HSRange && Math.abs(endY - startY) < Constants.VSRange) {
				if (endX - startX < 0) {
					moveColRight();
					return true;
				} else {
					moveColLeft();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			curX = x;
			curY = y;
			break;

		}

		return super.onTouchEvent(event);
	}

	/**
	 * Fling and touch scrolling turn auto refresh off, and idle turns it back on, so refreshed
	 * data does not rebind the list mid-scroll.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:// 开始滚
			m_isRefresh = false;
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:// 空闲
			m_isRefresh = true;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 正在滚
			m_isRefresh = false;
			break;
		}

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * With 10 banner fields and 4 shown fields, leftCol is clamped to 0..6; at 6 the columns use
	 * fieldNames[7] to fieldNames[9]. This needs Constants.fieldNames to have at least
	 * bannerFields.length entries.
	 */
	public void moveCol() {
		showFields[0] = Constants.fieldNames[0];
		if (leftCol < 0) {
			leftCol = 0;
		}
		if (leftCol > bannerFields.length - showFields.length) {
			leftCol = bannerFields.length - showFields.length;
		}

		for (int i = 1; i < showFields.length; i++) {
			showFields[i] = Constants.fieldNames[i + leftCol];
		}

		setBannerShowFields();

		// setAdapter resets the list position, so the first visible row is read just before and
		// restored with setSelection after.
		lastFirstVisiblePosition = stockList.getFirstVisiblePosition();
		stockList.setAdapter(new QuoteAdapter(this, recList, R.layout.list_item, showFields, viewIds));

		stockList.setSelection(lastFirstVisiblePosition);
	}

	/**
	 * No bounds check here; moveCol clamps, so pressing at an edge just rebuilds the same columns.
	 */
	public void moveColRight() {
		leftCol++;
		moveCol();
	}

	public void moveColLeft() {
		leftCol--;
		moveCol();
	}

	/**
	 * A "<" prefix marks hidden columns to the left, and a ">" suffix marks more columns to the
	 * right. With 10 fields, leftCol 0 gives no "<" but a ">", and leftCol 6 gives a "<" and no
	 * ">".
	 */
	public void setBannerShowFields() {
		field0.setText(bannerFields[0]);
		if (leftCol > 0) {
			field1.setText("<" + bannerFields[leftCol + 1]);
		} else {
			field1.setText(bannerFields[leftCol + 1]);
		}
		field2.setText(bannerFields[leftCol + 2]);
		if (leftCol < bannerFields.length - 4) {
			field3.setText(bannerFields[leftCol + 3] + ">");
		} else {
			field3.setText(bannerFields[leftCol + 3]);

		}
	}

	public void setBannerFields(String[] f) {
		bannerFields = f;
	}

	/**
	 * recList is cleared first, so each reply replaces all rows. Columns 2 to 6 are read as
	 * ENOFloat values, with column 2 used as preClose, the base for the comparing cells.
	 */
	public void fillData(com.talvirex.utils.TCRS trsResp) {
		recList.clear();
		SystemHUB.println("Count:" + trsResp.getRecords());
		for (int i = 0; i < trsResp.getRecords(); i++) {
			Map map = new HashMap();

			// Moves the record cursor so that the getENOFloat and toString reads below apply to
			// record i.
			trsResp.moveTo(i);

			ENOFloat preClose = trsResp.getENOFloat(2);
			ENOFloat zf = trsResp.getENOFloat(3);
			ENOFloat zj = trsResp.getENOFloat(4);
			ENOFloat zg = trsResp.getENOFloat(5);
			ENOFloat sj = trsResp.getENOFloat(6);
			// fcode is the code joined to the exchange id by a dot, the form that viewStockChart
			// sends.
			String fcode = ixretix.com.eno.utils.TCRS.toString(trsResp, "code") + "." + trsResp.getShortInt("exchid");
			SystemHUB.println( fcode + " " + ixretix.com.eno.utils.TCRS.toString(trsResp, 1));

			map.put(Constants.fieldNames[0], ixretix.com.eno.utils.TCRS.toString(trsResp, 1)); // name
			// When sj is not positive, the price cell shows "--". Field 2 then takes column 8 only
			// if column 10 is positive and equals column 11; otherwise it shows "--".
			if (sj.m_nValue > 0) {
				Map mapSJ = new HashMap();

				mapSJ.put("value", sj);
				mapSJ.put("fiducial", preClose);

				map.put(Constants.fieldNames[1], mapSJ);
				Map mapZF = new HashMap();
				mapZF.put("value", trsResp.getENOFloat(9));
				mapZF.put("fiducial", new ENOFloat());
				map.put(Constants.fieldNames[2], mapZF);

			} else {
				map.put(Constants.fieldNames[1], "--");
				if (trsResp.getENOFloat(10).m_nValue > 0 && trsResp.getENOFloat(10).m_nValue == trsResp.getENOFloat(11).m_nValue) {
					Map mapZF = new HashMap();
					mapZF.put("value", trsResp.getENOFloat(8));
					mapZF.put("fiducial", new ENOFloat());
					map.put(Constants.fieldNames[2], mapZF);
				} else {
					map.put(Constants.fieldNames[2], "--");
				}
			}

			Map mapDiff = new HashMap();
			// Computed even when sj is not positive, with a zero base.
			mapDiff.put("value", ENOFloat.sub(sj, preClose));
			mapDiff.put("fiducial", new ENOFloat(0));
			map.put(Constants.fieldNames[3], mapDiff); // diff
			map.put(Constants.fieldNames[4], trsResp.getENOFloat(7).toMoney());
			map.put(Constants.fieldNames[5], trsResp.getENOFloat(8).toMoney());
			map.put(Constants.fieldNames[9], ixretix.com.eno.utils.TCRS.toString(trsResp, 0));
			map.put("fcode", fcode);

			// Fields 6 to 8 (zf, zj, zg against preClose) are shown only when zf is positive.
			if (zf.m_nValue > 0) {
				Map mapZG = new HashMap();
				mapZG.put("value", zf);
				mapZG.put("fiducial", preClose);
				map.put(Constants.fieldNames[6], mapZG);
				Map mapZJ = new HashMap();
				mapZJ.put("value", zj);
				mapZJ.put("fiducial", preClose);
				map.put(Constants.fieldNames[7], mapZJ);
				Map mapZF = new HashMap();
				mapZF.put("value", zg);
				mapZF.put("fiducial", preClose);
				map.put(Constants.fieldNames[8], mapZF);
			} else {
				map.put(Constants.fieldNames[6], "--");
				map.put(Constants.fieldNames[7], "--");
				map.put(Constants.fieldNames[8], "--");
			}

			recList.add(map);
		}
	}

	@Override
	public void parseRequestData(byte[] data, boolean isError) {
		super.parseRequestData(data, isError);
		needRefreshOnStartFlg = true;
		m_isRefresh = true;
		// An error reply is reported with the comm service's error message.
		if (isError) {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);

			param.setTitleId(R.string.msg_caption);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			showAlert(param);
			return;
		}
		com.talvirex.utils.TCRS trsResp = null;
		try {

			trsResp = new com.talvirex.utils.TCRS(data);

			// A reply flagged as an error is shown with a fixed message rather than text from the
			// reply.
			if (trsResp.IsError()) {

				DialogParam param = new DialogParam();
				param.clear();
				param.setActivity(0);
				param.setReqCode(0);

				param.setTitleId(R.string.msg_caption);
				param.setMsg("不支持的排序组合！");
				param.setMainThread(false);
				showAlert(param);
				return;
			}

			fillData(trsResp);

			// The refresh schedule starts only after fillData succeeds; every failure path returns
			// before FILL_CONTENT, so the list is not rebound.
			beginRefreshSchedule();
		} catch (Exception e) {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);

			param.setTitleId(R.string.msg_caption);
			param.setMsg("Parser exception: " + e.getMessage());
			param.setMainThread(false);
			showAlert(param);

			return;
		}
		basicHandler.sendEmptyMessage(FILL_CONTENT);
	}

}
