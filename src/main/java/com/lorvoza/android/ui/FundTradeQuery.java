/*
 * Shows a paged list of funds from a server query and, when a row is tapped, offers a menu of
 * actions for that fund. onCreate reads the "status" URL parameter into tradeType, which later
 * chooses both the action menu and the window title. A tap stores the row's code in fundCode
 * before showDialog(10) builds the menu, because every menu handler reads that field. Paging state
 * lives in curPage together with the inherited m_vPostion and m_strPostionLast. Scrolling to
 * either end of the list changes the page and calls makeRequest, which goes through
 * buildRequestData and sends the saved position back to the server.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.talvirex.enotree.ENOTreeNode;
import com.talvirex.kjava.system.WebCol;
import com.talvirex.utils.ENOUtils;
import com.lorvoza.android.R;
import com.lorvoza.android.system.SystemHUB;

import java.util.Map;

/** Paged query of funds available for trading. */
public class FundTradeQuery extends CommonTradeQuery {
	/**
	 * Rows asked for per page; sent as the count parameter, and the list reaching row reqNum - 1
	 * is what triggers the next page.
	 */
	public int reqNum = 20;
	public int tradeType;							// value of the "status" URL parameter
	public int curPage;								// index of the page currently shown
	public String fundCode;							// code of the selected fund
	
	@Override
	public void btn1OnClick() {
		
	}
	 
	@Override
	public Object buildRequestData() {
		// Position parameter: empty when no position name is set, "&poststr=" when a name is set
		// but no last value, else "&name=value"; for example name "pos" with last "A1" gives
		// "&pos=A1".
		String m_postStr = "";
		if (m_strPostionName != null && !m_strPostionName.equals("")) {
			if (m_strPostionLast == null){
				m_postStr = "&poststr=";
			}
			else{
				m_postStr = "&" + m_strPostionName + "=" + m_strPostionLast;
			}
		}
		String parm1 = "&";
		// With reqNum 20 and no position this appends "&&qryflag=0&count=20" to the base URL,
		// since parm1 already begins with "&".
		parm1 += "&qryflag=0" + "&count=" + reqNum + m_postStr;
		return m_strReqUrl + parm1;
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Values 1 and 2 select their own menu and page title; any other value gets the combined
		// menu and leaves the title unchanged when paging.
		tradeType = ENOUtils.getURLParam(m_strReqUrl, "status", 0);
		// Without this registration onScrollStateChanged is never called and the list cannot page.
		contentListView.setOnScrollListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) {
		// The row id, not the position, indexes recList.
		fundCode = getSelectedRowCode((int)id);
		super.showDialog(10);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		DialogInterface.OnClickListener callback;
		switch(id) {
		case 10:
			callback = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onSelectedItemMenuItemClick(dialog, which);
				}
			};
			// Android reuses the dialog built here for later showDialog(10) calls, which still
			// works because the click handlers read fundCode at click time rather than capturing
			// it.
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(R.string.caozuo);
			if (tradeType == 1) {
				dialog = b.setItems(R.array.fundbuy_menu, callback).create();
			}
			else if(tradeType == 2) {
				dialog = b.setItems(R.array.fundapply_menu, callback).create();
			}
			else {
				// other query types offer subscription and purchase as well
				DialogInterface.OnClickListener callback2;
				callback2 = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onSelectedItemMenuItemClick2(dialog, which);
					}
				};
				dialog = b.setItems(R.array.fundCombination_menu, callback2).create();
			}
			return dialog;
		}
		return super.onCreateDialog(id);
	}
	
	/**
	 * which is the tapped index in the menu array; case 0 hands the code back to the calling
	 * screen in extra "fc" with result code 4 and closes this screen, and indexes without a case
	 * do nothing.
	 */
	public void onSelectedItemMenuItemClick(DialogInterface dialog, int which) {
		switch(which) {
		case 0:										// return the fund code to the caller
			Intent intent = new Intent();
			intent.putExtra("fc", fundCode);
			setResult(4, intent);
			finish();
			break;
		case 1:										// add to the selected funds
			addSelectedFund(fundCode);
			break;
		case 2:										// open the fund news column
			// Finds the column by alias in the column tree and opens its page with the fund code
			// appended as ofcode.
			int colID = ListMenu.getColIDByAlias("\u57fa\u91d1\u8d44\u8baf");
	    	ENOTreeNode node = SystemHUB.m_colTree.getTreeNode(colID);
	    	WebCol webCol = (WebCol)(node.obj);
	    	SystemHUB.switchToWnd(webCol.m_strPageName, node.nUID, webCol.m_strWCName, webCol.m_strPageParam + "&ofcode=" + fundCode, this);
	    	break;
		}
	}
	
	/**
	 * Same actions as the first handler shifted by two entries, so adding the fund is index 2 here
	 * and the news column is index 3.
	 */
	public void onSelectedItemMenuItemClick2(DialogInterface dialog, int which) {
		switch(which) {
		case 0:										// fund subscription
			SystemHUB.switchToWnd("of_jjrg", -1, "\u57fa\u91d1\u8ba4\u8d2d", "tc_mfuncno=500&tc_sfuncno=34&ofcode=" + fundCode, this);
			break;
		case 1:										// fund purchase
			SystemHUB.switchToWnd("of_jjsg", -1, "\u57fa\u91d1\u7533\u8d2d", "tc_mfuncno=500&tc_sfuncno=35&ofcode=" + fundCode, this);
			break;
		case 2:										// add to the selected funds
			addSelectedFund(fundCode);
			break;
		case 3:										// open the fund news column
			int colID = ListMenu.getColIDByAlias("\u57fa\u91d1\u8d44\u8baf");
	    	ENOTreeNode node = SystemHUB.m_colTree.getTreeNode(colID);
	    	WebCol webCol = (WebCol)(node.obj);
	    	SystemHUB.switchToWnd(webCol.m_strPageName, node.nUID, webCol.m_strWCName, webCol.m_strPageParam + "&ofcode=" + fundCode, this);
	    	break;
		}
	}
	
	@SuppressWarnings("unchecked")
	public String getSelectedRowCode(int position) {
		// The code is the "value" entry of the map stored under fieldids[3]; null is returned when
		// the record or that field map is absent.
		Map<String, Object> rec = (Map<String, Object>)recList.get(position);
		if (rec != null) {
			Map<String, Object> fv = (Map<String, Object>)rec.get(fieldids[3]);
			if (fv != null) {
				return (String)fv.get("value");
			}
		}
		return null;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		boolean scrollStop = (scrollState == SCROLL_STATE_IDLE);
		// A new page is requested only once scrolling has stopped and the communication service is
		// idle, so a fling or a pending request never starts a second one.
		boolean notWorking = (!SystemHUB.getCommServ().getIsWorking());
		if (scrollStop & notWorking)
			updateScrollList(view);
	}
	
	public void updateScrollList(AbsListView view) {
		// Reaching the first row goes back a page and reaching row reqNum - 1 goes forward. For
		// example, at the top with curPage 2, curPage becomes 1, the position saved at index 1 is
		// reused and the last two saved positions are dropped; at the top with curPage 0 nothing
		// happens.
		int firstVisibleItem = view.getFirstVisiblePosition();
		int lastVisibleItem = view.getLastVisiblePosition();
		boolean request = false;
		if (firstVisibleItem == 0) {
			if (curPage == 0)
				return;
			m_strPostionLast = (String)m_vPostion.get(--curPage);
			m_vPostion.remove(m_vPostion.size() - 1);
			m_vPostion.remove(m_vPostion.size() - 1);
			request = true;
		}
		else
			if(lastVisibleItem == reqNum - 1) {
				// For example, at the bottom with curPage 0, curPage becomes 1 and the position
				// stored at index 1 is sent.
				m_strPostionLast = (String)m_vPostion.get(++curPage);
				request = true;
			}
		if (request) {
			// The title shows curPage + 1, so page 0 is displayed as page 1.
			makeRequest();
			if(tradeType == 1)
				setWinTitle("\u53ef\u8ba4\u8d2d\u57fa\u91d1\u67e5\u8be2-\u7b2c" + (curPage + 1) + "\u9875");
			if(tradeType == 2)
				setWinTitle("\u53ef\u7533\u8d2d\u57fa\u91d1\u67e5\u8be2-\u7b2c" + (curPage + 1) + "\u9875");
		}
	}
}
