/*
 * Shows a paged list of fund rankings (frame type PH) or fund ratings (PJ) fetched from the
 * server, using the request, parse and fill cycle of CommonTradeQuery. m_nState drives that cycle.
 * If SystemHUB has no fund-style recordset cached, the first request fetches the styles,
 * parseRequestData caches them and takes the first row as the current style, and fillContent then
 * issues the ranking or rating request. onStart reads the style and order chosen on the
 * FundRankParam screen from the default shared preferences and passes them to setHQPXType.
 * Scrolling to either end of the list moves between pages using position markers kept in
 * m_vPostion.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.talvirex.enotree.ENOTreeNode;
import com.talvirex.kjava.system.WebCol;
import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import java.util.Map;
import java.util.Vector;

public class FundRanking extends CommonTradeQuery {

	public static final int PH = 1;
	public static final int PJ = 2;
	public static final int Phparam = 7;
	
	public static final int fundPH = 6;
	/**
	 * State values follow styleReq in steps of one: styleReqSend is 2 and HQReq is 3, and fundType
	 * (5) is also the request code used when the parameter screen is started.
	 */
	public static final int styleReq = 1;
	public static final int styleReqSend = styleReq+1;
	public static final int HQReq = styleReq+2;
	public static final int addFundcode = HQReq+1;
	public static final int fundType = addFundcode+1;
	public static final int fundInfo = 8;//基金资讯
	public static final int goHome = 9;//主页
	public static final int error = 0;
	public int m_nState;
	/**
	 * Number of rows asked for per request; updateScrollList treats a visible last row at index
	 * reqNum - 1 as the end of a page.
	 */
	public int reqNum = 20;
	public static final String RANKTYPE = "rt";
	public int m_nFrameType;
	public TCRS styleRs;
	public int curPage = 0;
	public String m_styleName;
	public String m_orderName;
	public String m_nordertype;
	public String m_nstyle;
	public String fundCode;
	/**
	 * The preference string that setHQPXType last applied; a different string resets paging.
	 */
	public String lastStrUrl = "";
	@Override
	public void btn0OnClick() {
		showDialog(CHOICE_FUND_RANK);
	}
	
	@Override
	public Object buildRequestData() {
		m_isRefresh = false;
		String reqstr = "";
		// The style query is sent only once, and switching to styleReqSend makes parseRequestData
		// treat the reply as the style list rather than as rows.
		if (m_nState == styleReq) {
		reqstr = "tc_mfuncno=504&tc_sfuncno=22";
		m_nState = styleReqSend;
		}else if(m_nState == HQReq){
			switch (m_nFrameType) {
			case FundRanking.PH:
				reqstr = "tc_mfuncno=504&tc_sfuncno=25&style=" +m_nstyle
				+"&ordertype="+m_nordertype;
				break;
			case FundRanking.PJ:
				String poststr = "";
				// Ratings are paged by a server marker: from the second page on, the last saved
				// marker goes in the named parameter; otherwise an empty poststr asks for the
				// start.
				if (m_strPostionName != null && !m_strPostionName.equals("")) {
					if (m_strPostionLast != null && curPage !=0) {
						poststr = "&"+ m_strPostionName+ "=" + m_strPostionLast;
					} else {
						poststr = "&poststr=";
					}
				}
				reqstr = "tc_mfuncno=504&tc_sfuncno=26&style=" +m_nstyle
				+"&qryflag=0" + poststr;
				break;
			default:
				break;
			}
			// The count is added only to the ranking and rating requests, not to the style query.
			reqstr += "&count=" + reqNum;
		}
		return reqstr;
	}
	
	@Override
	public void fillContent() {
		// After the style reply there are no rows to show yet, so the real query is issued instead
		// of filling the list.
		if (m_nState == styleReqSend) {
			m_nState = HQReq;
			makeRequest();
		}else{
			super.fillContent();
			setWinTitle(m_styleName+m_orderName+((m_nFrameType == FundRanking.PH)?"排行":"评级"));
		}
	}
	public String getSelectedRowCode(int pos) {
		String szCode = null;
		Map record = (Map)recList.get(pos);
		if (record != null) {
			String fieldid;
			// Ranking rows and rating rows keep the fund code under different column ids.
			if (m_nFrameType == FundRanking.PH) {
				fieldid = fieldids[7];
			}else{
				fieldid = fieldids[4];
			}
			Map field = (Map)record.get(fieldid);
			if (field != null) {
				szCode = (String) field.get("value");
			}
		}
		return szCode;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// When the extra is absent, the screen shows the ranking.
		m_nFrameType = intent.getIntExtra(RANKTYPE, FundRanking.PH);
		m_nState = styleReq;
		styleRs = SystemHUB.getFundStyle();
		// With a cached style list, the first request goes straight to the ranking or rating
		// query.
		if (null != styleRs) 
			 m_nState = HQReq;
		// These defaults hold until the preferences or the style reply set other values.
		m_nstyle = "1";
		m_styleName = "股票型基金";
		if(m_nFrameType == PH){
					m_nordertype = "1";
					m_orderName = "最近一天";
			}else{
					m_nordertype = "";
					m_orderName = "";
			}
		m_isEncryptData = false; 
		m_strReqUrl = "tc_mfunc";
		
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case CHOICE_FUND_RANK:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.menu_dlg_title)
			.setItems(R.array.fundrank_menu, new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onMenuItemClick(dialog, which);

				}
			})
			.create();
			break;
		case CHOICE_FUND_RANK_ITEM:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.menu_dlg_title)
			.setItems(R.array.fundrankitem_menu, new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onSelectedItemMenuItemClick(dialog, which);

				}
			})
			.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id is used as the list position into recList.
		fundCode = getSelectedRowCode((int)id);
		showDialog(CHOICE_FUND_RANK_ITEM);

	}
	
	public void onMenuItemClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			// Passing the frame type lets the parameter screen decide whether to offer the period
			// list.
			FundRankParam.PARMTYPE = m_nFrameType;
			startActivityForResult(SystemHUB.genIntent("fundrankparam", 0, "排序选项","", this), fundType);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			updateScrollList(view);
		
	}
	
	public void onSelectedItemMenuItemClick(DialogInterface dialog, int which) {
		switch(which){
		case 0: 
			addSelectedFund(fundCode);
			break;
		case 1:
			// Looks up the fund information column by its alias and opens its page with the chosen
			// code appended as ofcode.
			int colid = ListMenu.getColIDByAlias("基金资讯");
			ENOTreeNode node = SystemHUB.m_colTree.getTreeNode(colid);
			WebCol col0 = (WebCol) node.obj;
			SystemHUB.switchToWnd(col0.m_strPageName, node.nUID,
					 col0.m_strWCName, col0.m_strPageParam + "&ofcode=" + fundCode, this);
			break;
		}
	}
	
	@Override
	public void onStart() {
		// The saved selections are read before super.onStart so the style and order fields are
		// already set when the base start runs. For ranking the two values are joined with '&',
		// for example "style=1^A&ordertype=3^B".
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String content = pref.getString("fundtype", "");
        if(FundRanking.PH == m_nFrameType){
        	String perid = pref.getString("rankperoid", "");
        	content = content+"&"+perid;
        }
        setHQPXType(content);
        super.onStart();
	}

	@Override
	public void parseRequestData(byte[] result, boolean isError) {
		recList.clear();
		m_isRefresh = false;
		basicHandler.sendEmptyMessage(HIDE_PROGRESS);
		SystemHUB.RequestState = 2;
		
		// A transport error and a parse exception both move to the error state, while an error
		// inside the recordset only shows its message and keeps the current state.
		if (isError) {
			DialogParam param = new DialogParam();	
			param.clear();
			param.setActivity(this.error);
			param.setReqCode(this.error);
			param.setTitleId(R.string.warning_dialog_title);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);	
			showAlert(param);
			m_nState = this.error;
			return;
		} else {
			m_rs = new TCRS(result);
			if (m_rs.IsError()) {
				DialogParam param = new DialogParam();	
				param.clear();
				param.setActivity(this.error);
				param.setReqCode(this.error);
				param.setTitleId(R.string.warning_dialog_title);
				param.setMsg(m_rs.getErrMsg());
				param.setMainThread(false);	
				showAlert(param);
				return;
			} else {
				if (m_nState != styleReqSend) {
					try {
						parseResponse(result);
					} catch (Exception e) {
						m_nState = this.error;
						DialogParam param = new DialogParam();	
						param.clear();
						param.setActivity(this.error);
						param.setReqCode(this.error);
						param.setTitleId(R.string.warning_dialog_title);
						param.setMsg("parseResponse exception: "+e.getMessage());
						param.setMainThread(false);	
						showAlert(param);
						return;
					}
				} else {
					// A style reply is not parsed into rows: it is cached in SystemHUB and its
					// first row becomes the current style, while an empty reply shows a warning
					// and enters the error state.
					styleRs = m_rs;
					if (!styleRs.IsEof()) {
						SystemHUB.setFundStyle(styleRs);
						m_nstyle = styleRs.toString(0);
						m_styleName = styleRs.toString(1);
					} else {
						DialogParam param = new DialogParam();	
						param.clear();
						param.setActivity(this.error);
						param.setReqCode(this.error);
						param.setTitleId(R.string.warning_dialog_title);
						param.setMsg("查不到相关基金类型");
						param.setMainThread(false);	
						showAlert(param);
						m_nState = this.error;
					}
				}
				
			}

		}
		// Reached after a successful parse, a stored style list or an empty style reply; the error
		// paths above return before it.
		basicHandler.sendEmptyMessage(fundPH);																									
	}
	@Override
	public void setBtnsText() {
		super.setBtnsText();		
		btn0.setText(R.string.but_pxxz);//排序选择
	}
	
	public void setHQPXType(String content) {
		// A changed selection clears the paging marker, the page and the markers kept, so the query
		// starts again from the first page.
		if (!lastStrUrl.equals(content)) {
			m_strPostionLast = "";
			curPage = 0;
			m_vPostion = new Vector();
			m_vPostion.addElement("");
		}
		
		// Each value holds a code and a name split at the first '^', so "3^B" gives the code "3"
		// and the name "B"; without a '^' the whole value serves as both. A null or empty value
		// leaves the current fields as they are.
		String val = ENOUtils.getURLParam(content, "style");
		if (val != null && !"".equals(val)) {
			int p = val.indexOf('^');
			String name = (p==-1)?val:val.substring(0, p);
			m_nstyle = name;
			name = (p==-1)?m_nstyle:val.substring(p+1);
			m_styleName = name;
		}
		
		val = ENOUtils.getURLParam(content, "ordertype");
		if (val != null && !"".equals(val)) {
			int p = val.indexOf('^');
			String name = (p==-1)?val:val.substring(0, p);
			m_nordertype = name;
			name = (p==-1)?m_nordertype:val.substring(p+1);
			m_orderName = name;
		}
		lastStrUrl = content;
	}


	public void updateScrollList(AbsListView view) {
		boolean sentRequest = false;
		// At the top of the list, when an earlier page exists, the previous page's marker is taken
		// and the last two markers are dropped. When the last visible row is at index reqNum - 1
		// (19 with 20 rows), the next page's marker is taken. The marker is sent only in rating
		// requests.
		int f = view.getFirstVisiblePosition();
		if (f == 0) {
			if (curPage != 0) {
					m_strPostionLast = (String)m_vPostion.get(--curPage);
					m_vPostion.remove(m_vPostion.size()-1);
					m_vPostion.remove(m_vPostion.size()-1);
					sentRequest = true;
				}
		} else if (view.getLastVisiblePosition() == reqNum - 1) {
			m_strPostionLast = (String)m_vPostion.get(++curPage);
			sentRequest = true;
		}
			
			if (sentRequest) {
				makeRequest();
				// Because of operator order, the page number is added only to the rating title.
				setWinTitle(m_styleName+m_orderName+((m_nFrameType == FundRanking.PH)?"排行":"评级"+"-第"+ (curPage +1)+ "页"));
			}
	}
	
	
}
