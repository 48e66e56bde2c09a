/*
 * Pages through a server-ranked stock list, one page of pageSize rows per request. The ranking
 * parameters are market, class, sort field and direction. They get defaults in onCreate, then may
 * be overwritten from the request URL in onCreate and from saved preferences on every onStart,
 * both through setHQPXParam. buildRequestData turns them, together with offset and pageSize, into
 * the query string. When scrolling stops at the top or bottom row, offset moves by one page and a
 * new request is sent. Header taps and the refresh menu flip the direction. The context menu adds
 * a stock to favorites or opens buy or sell, and remembers the code and type so
 * redirectAfterTradeLogin can reopen that trade.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talvirex.kjava.system.WebCol;
import com.talvirex.utils.ENOUtils;
import com.lorvoza.android.R;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.Constants;

import java.util.Map;
import java.util.Vector;

public class MarketRanking extends StockList implements View.OnClickListener {

	public final static int ADD = 0;
	public final static int BUY = 1;
	public final static int SELL = 2;

	public Vector m_stkCodeVt; // 所有股票代码列表
	/**
	 * Sent as "direct" and only ever 0 or 1; the header arrow shows ↓ for 0 and ↑ for 1.
	 */
	public int m_bDirect;
	/**
	 * The m_w* values go into the query; the *Name values only build the window title.
	 */
	public String m_wMarketID, m_wType, m_wSort, m_marketName, m_typeName, m_sortName;
	/**
	 * offset and pageSize are stored as strings and parsed with Integer.valueOf whenever paging or
	 * the title needs numbers.
	 */
	public String offset = "0";
	public String pageSize = "20";// 每页显示的数据条数

	/**
	 * tradeStkCode and tradeType are kept so that redirectAfterTradeLogin can repeat the last buy
	 * or sell request once login finishes.
	 */
	public String tradeStkCode;
	public int tradeType;

	@Override
	public void btn0OnClick() {
		showDialog(CHOICE_MR);
	}

	@Override
	public Object buildRequestData() {
		m_isRefresh = false;
		// With the defaults from onCreate, the query ends
		// "market=1|2&class=3&type=21&direct=1&offset=0&count=20".
		String temp = "&tc_mfuncno=31000&tc_sfuncno=3&field=3|4|11|13|14|15|16|17|18|21|50|70|1|7|6&market=" + this.m_wMarketID;
		temp += "&class=" + this.m_wType;
		temp += "&type=" + this.m_wSort;
		temp += "&direct=" + this.m_bDirect;
		temp += "&offset=" + offset;
		temp += "&count=" + pageSize;

		SystemHUB.println(":" + temp);
		return temp;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from any started activity, such as the ranking settings, resets paging to
		// the first page.
		offset = "0";
	}

	@Override
	public void onClick(View v) {
		// The direction flips only for the header holding bannerFields[2], the one for which
		// setArrowDirection sends a new request.
		if (((TextView) v).getText().toString().contains(bannerFields[2]))
			m_bDirect = m_bDirect == 0 ? 1 : 0;
		setArrowDirection(v);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		ContextMenu.ContextMenuInfo info = item.getMenuInfo();
		// The row id from the menu info is used as the index into recList, where each row map
		// holds the stock code under "fcode".
		int position = (int) ((AdapterView.AdapterContextMenuInfo) info).id;
		String stkCode = (String) ((Map) recList.get(position)).get("fcode");
		switch (menuId) {
		case ADD:
			SelectedStock.addStockCode(stkCode, this);
			break;
		case BUY:
			this.tradeStkCode = stkCode;
			// tradeType matches the first goToBuySale argument: 0 for buy, 1 for sell.
			this.tradeType = 0;
			goToBuySale(0, stkCode, null);
			break;
		case SELL:
			this.tradeStkCode = stkCode;
			this.tradeType = 1;
			goToBuySale(1, stkCode, null);
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		m_stkCodeVt = new Vector();
		// 入口默认涨幅降序
		m_bDirect = 1;
		m_marketName = "深沪";
		m_typeName = "所有A股";
		m_sortName = "涨跌幅";
		m_wMarketID = "1|2";
		m_wType = "3";
		m_wSort = "21";

		super.onCreate(savedInstanceState);

		// Parameters from the request URL override the defaults set above; m_strReqUrl is checked
		// only after super.onCreate.
		if ( m_strReqUrl != null ) {
			// 获取URL上的参数
			setHQPXParam(m_strReqUrl);
		}

		// This activity is the scroll listener, so onScrollStateChanged drives paging.
		stockList.setOnScrollListener(this);
		registerForContextMenu(stockList);

		// Taps on the three headers go to onClick, which flips the direction only for the header
		// showing bannerFields[2].
		field1.setOnClickListener(this);
		field2.setOnClickListener(this);
		field3.setOnClickListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MarketRanking.ADD, 0, R.string.label_addToFavorite);
		menu.add(0, MarketRanking.BUY, 0, R.string.label_trade);
		menu.add(0, MarketRanking.SELL, 0, R.string.label_trade_sell);
	}

	/**
	 * 刷新按钮
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case CHOICE_MR:
			return new AlertDialog.Builder(this).setTitle(R.string.label_menu).setItems(R.array.refreshMenu, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					onMenuItemClick(dialog, which);
				}
			}).create();
		}
		return super.onCreateDialog(id);
	}

	public void onMenuItemClick(DialogInterface dialog, int index) {

		switch (index) {
		case 0: {
			// Option 0 opens the "rankparam" settings window for a result under PARAMSETTING.
			startActivityForResult(SystemHUB.genIntent("rankparam", 0, "所有排序", "", this), PARAMSETTING);
			break;
		}
		case 1: {
			// Option 1 flips the direction, redraws the arrow on each header through
			// setArrowDirection, and requests the list again.
			this.m_bDirect = this.m_bDirect == 1 ? 0 : 1;
			setArrowDirection(this.field1);
			setArrowDirection(this.field2);
			setArrowDirection(this.field3);
			makeRequest();
			break;
		}
		case 2: {
			// Option 2 switches to the window stored at column-tree node 568, using that node's
			// page name, class name and parameters.
			WebCol col = (WebCol) SystemHUB.m_colTree.getTreeNode(568).obj;
			SystemHUB.switchToWnd(col.m_strPageName, 568, col.m_strWCName, col.m_strPageParam, this);
		}
			break;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Paging is checked only once scrolling has come to rest, not on every scroll step.
		if ( AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState ) {
			updateScrollList(view);
		}
	}

	/**
	 * 每次进入这个界面, 都读取一下保存的条件,以备在把股票画面切换到后台再切前台的时候可以默认显示此次浏览的条件,不用再去配置,
	 * 省得用户一个个的配置了...
	 */
	@Override
	public void onStart() {
		// The saved "market", "type" and "sort" values are joined with "&" so setHQPXParam can
		// read them as URL parameters. setHQPXParam ignores a null or empty value, so the current
		// setting is kept in that case.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String tmp = "";
		tmp = prefs.getString("market", "");
		tmp += "&" + prefs.getString("type", "");
		tmp += "&" + prefs.getString("sort", "");

		setHQPXParam(tmp);

		// setHQPXParam()是主要用于处理从别的界面切换过来的情况.
		// 配装完条件参数之后就可以看翻页的数据是否什么样子的...
		String temp = "(" + offset + " - " + (Integer.valueOf(offset).intValue() + Integer.valueOf(pageSize).intValue()) + ")";
		setWinTitle(m_marketName + m_typeName + m_sortName + temp);
		super.onStart();
	}

	@Override
	public void redirectAfterTradeLogin() {
		this.goToBuySale(this.tradeType, this.tradeStkCode, null);
	}

	public void setArrowDirection(View v) {
		TextView tv = (TextView) v;
		String strTemp = tv.getText().toString();
		// Only a header showing bannerFields[2] is relabelled and triggers a request. A "<" scroll
		// marker already on it is kept.
		if ( strTemp.contains(bannerFields[2]) ) {
			String prefix = "";
			if ( strTemp.contains("<") )
				prefix = "<";
			// The new label comes from Constants.m_tableFields[2], not from bannerFields.
			if ( this.m_bDirect == 0 ) {
				tv.setText(prefix + Constants.m_tableFields[2] + "↓");
			} else if ( this.m_bDirect == 1 ) {
				tv.setText(prefix + Constants.m_tableFields[2] + "↑");
			}
			makeRequest();
		}
	}

	@Override
	public void setBannerShowFields() {
		// leftCol shifts which banner fields headers 1 to 3 show. "<" marks hidden fields to the
		// left, and ">" on header 3 marks more to the right while leftCol is below length minus 4.
		// For example, with 6 fields, leftCol 0 shows fields 1, 2, 3 with ">" on the third, and
		// leftCol 2 shows fields 3, 4, 5 with "<" on the first and no ">".
		String tag = m_bDirect == 1 ? "↑" : "↓";
		field0.setText(bannerFields[0]);
		int left = leftCol;
		if ( left > 0 )
			field1.setText("<" + bannerFields[1 + left]);
		else
			field1.setText(bannerFields[1 + left]);
		field2.setText(bannerFields[2 + left]);
		if ( left < bannerFields.length - 4 )
			field3.setText(bannerFields[3 + left] + ">");
		else
			field3.setText(bannerFields[3 + left]);
		// The direction arrow is added only to header 1 or 2 when it shows bannerFields[2]; header
		// 3 never gets one.
		if ( field1.getText().toString().contains(bannerFields[2]) )
			field1.setText(field1.getText() + tag);
		if ( field2.getText().toString().contains(bannerFields[2]) )
			field2.setText(field2.getText() + tag);
	}

	@Override
	public void setBtnsText() {
		super.setBtnsText();
		btn0.setText(R.string.label_refresh);
	}

	/**
	 * 获取URL上的市场,类型分类和所有排序的不同参数
	 * 
	 * @param url
	 */
	public void setHQPXParam(String url) {
		String temp;

		// 第1参数是市场id, 第2个参数是类别, 第3个参数是所有排序
		temp = ENOUtils.getURLParam(url, "market");
		if ( temp != null && !"".equals(temp) ) {
			// A value has the form "id^name", so "X^Y" sets the id to X and the name to Y. Without
			// "^", the whole value is used for both.
			int n = temp.indexOf("^");
			m_wMarketID = (n == -1 ? temp : temp.substring(0, n));
			m_marketName = (n == -1 ? m_wMarketID : temp.substring(n + 1));
		}

		temp = ENOUtils.getURLParam(url, "type");
		if ( temp != null && !"".equals(temp) ) {
			int n = temp.indexOf("^");
			m_wType = (n == -1 ? temp : temp.substring(0, n));
			m_typeName = (n == -1 ? m_wType : temp.substring(n + 1));
		}

		temp = ENOUtils.getURLParam(url, "sort");
		if ( temp != null && !"".equals(temp) ) {
			int n = temp.indexOf("^");
			m_wSort = (n == -1 ? temp : temp.substring(0, n));
			m_sortName = (n == -1 ? m_wSort : temp.substring(n + 1));
		}
	}

	public void updateScrollList(AbsListView absListView) {
		int offsetInt = Integer.valueOf(offset);
		int pageSizeInt = Integer.valueOf(pageSize);
		boolean updateFlag = false;
		// At the top row, the offset steps back one page and is clamped at 0. For example, offset
		// 20 becomes 0, and offset 0 stays 0 but is still requested again. At the last row (index
		// pageSize - 1, so 19), the offset advances by one page.
		if ( absListView.getFirstVisiblePosition() == 0 ) {
			// 到顶部后再上滑请求之前页的数据
			updateFlag = true;
			offsetInt -= pageSizeInt;
			if ( offsetInt < 0 ) {
				offsetInt = 0;
			}
		} else if ( absListView.getLastVisiblePosition() == pageSizeInt - 1 ) {// 到底部后再下滑请求之后页的数据
			updateFlag = true;
			offsetInt += pageSizeInt;
		}
		if ( updateFlag ) {
			// offset must be updated before makeRequest, because buildRequestData reads it.
			offset = String.valueOf(offsetInt);
			makeRequest();

			String temp = "(" + offset + " - " + (Integer.valueOf(offset).intValue() + Integer.valueOf(pageSize).intValue()) + ")";
			setWinTitle(m_marketName + m_typeName + m_sortName + temp);
		}
	}
}
