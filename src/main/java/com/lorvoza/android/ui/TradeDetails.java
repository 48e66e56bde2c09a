/*
 * Shows a paged list of trade ticks, each with time, price, volume and a direction mark. When
 * scrolling stops at the top or at the last row of a page, the page offset moves and the data is
 * requested again; buildRequestData sends the current offset and size. parseRequestData rebuilds
 * recList from the reply and posts FILL_CONTENT, after which fillContent binds recList to the
 * list.
 */
package com.lorvoza.android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.talvirex.quote.ENOFloat;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.QuoteAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeDetails extends AutoRefreshActivity
implements OnScrollListener {

	public ListView tradeDetails;
	/**
	 * Paging values are kept as strings and parsed with Integer.valueOf in updateScrollList.
	 */
	public String pageSize = "20";
	public String pageOffset = "0";
	public List recList = new ArrayList();
	public String tempTitle;
	
	public static final String TIME = "t";
	public static final String PRICE = "p";
	public static final String NUM = "n";
	public static final String ACT = "a";
	/**
	 * viewIds and showFields pair up by index, so each map key fills the row view at the same
	 * position.
	 */
	public int[] viewIds = new int[]{R.id.tb_time,R.id.tb_price,R.id.tb_num,R.id.tb_action};
	public String[] showFields = new String[]{TIME,PRICE, NUM, ACT};

	public Object buildRequestData() {
		return m_strReqUrl + "&direct=1&count=" + pageSize +
				"&offset=" + pageOffset;
	}

	public void fillContent() {
		// 绑定适配器
		tradeDetails.setAdapter(new QuoteAdapter(this, recList, R.layout.specialstkdetails,
								showFields, viewIds));
	}
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.trade_details);
		tradeDetails = (ListView)findViewById(R.id.trade_details);
		tradeDetails.setOnScrollListener(this);
		
		tempTitle = titleText.getText().toString();
		
		// The title starts as the base title plus "(0-20)".
		titleText.setText(tempTitle + "(" + pageOffset + "-" + pageSize + ")");
	}
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Paging is checked only when scrolling comes to rest; m_isRefresh stays false while the list
	 * is moving.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 当不滚动时
		case OnScrollListener.SCROLL_STATE_IDLE:
			m_isRefresh = true;
			updateScrollList(view);//实现翻页
			break;
		// 当滚动时
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			m_isRefresh = false;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			m_isRefresh = false;
			break;
		}
	}
	/**
	 * 滚动到顶部或底部时翻页
	 * @param view
	 */
	public void updateScrollList(AbsListView view) {
		boolean needRefresh = false;
		int offset = Integer.valueOf(pageOffset);
		int size = Integer.valueOf(pageSize);
		
		// At the first row the offset moves back one page, clamped at 0: offset 20 becomes 0, and
		// offset 0 stays 0 but is still requested again. When the last visible position is exactly
		// size-1, e.g. 19, offset 20 becomes 40.
		if (view.getFirstVisiblePosition() == 0) {
			int t = offset - size;
			offset = t<0?0:t;
			needRefresh = true;
		} else if (view.getLastVisiblePosition() == size-1) {
			offset += size;
			needRefresh = true;
		}
		
		if (needRefresh) {
			pageOffset = offset + "";
			makeRequest();
			// The title shows the range from the new offset to offset plus page size, e.g. "(40 -
			// 60)".
			String s = "(" + pageOffset + " - " + (Integer.valueOf(pageOffset).intValue() + Integer.valueOf(pageSize).intValue()) + ")";
			setWinTitle(tempTitle + s);
		}
	}
	
	public void parseRequestData(byte[] data, boolean isError) {
		super.parseRequestData(data, isError);
		m_isRefresh = true;
		recList.clear();
		
		if (isError) {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.alert_dialog_title0);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			showAlert(param);
			return;
		}
		
        // The reply holds two record sets. The first gives zrsp as the price reference, or an
        // empty ENOFloat if that set is an error; the second holds the ticks.
        TCRS[] mrs = TCRS.buildMRS(data, 0);
        ENOFloat zrsp = null;
        if (!mrs[0].IsError()) {
            mrs[0].moveTo(0);
            zrsp = mrs[0].getENOFloat("zrsp");
        } else {
        	zrsp = new ENOFloat();
        }

		TCRS rs = mrs[1];
		if (rs.IsError()) {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.alert_dialog_title0);
			param.setMsg(rs.getErrMsg());
			param.setMainThread(false);
			showAlert(param);
			return;
		}
		
		int records = rs.getRecords();
		for(int i=0; i<records; i++)
		{
			rs.moveTo(i);
			Map map = new HashMap();
			String act = "";
			// Column 0 is the direction: 0 gives "-", 1 gives "B", any other value "S".
			if(rs.getByte(0)==0){
				act = "-";
			}else if(rs.getByte(0)==1){
				act = "B";
			}else{
				act = "S";
			}
				
			// Column 1 holds the time as a number such as 930, padded to "0930" and shown as
			// "09:30"; 1455 becomes "14:55".
			String time = rs.getShortInt(1)+"";
			if(time.length()==3){
				time = "0" +time;
			}
			time = time.substring(0,2) +":" +time.substring(2);
			
			map.put(TIME, time);
			Map tempMap = new HashMap();
			tempMap.put("value", rs.getENOFloat(2));
			tempMap.put("fiducial", zrsp);
			map.put(PRICE, tempMap);
			
			tempMap = new HashMap();
			tempMap.put("value", ixretix.com.eno.utils.TCRS.toString(rs, 3));
			tempMap.put("color", Color.YELLOW);
			map.put(NUM, tempMap);
			
			tempMap = new HashMap();
			tempMap.put("value", act);
			// Only "B" is red; "S" and "-" are both green.
			tempMap.put("color", "B".equals(act) ? Color.RED : Color.GREEN);
			map.put(ACT, tempMap);
			recList.add(map);
		}
		
		// fillContent runs when the handler processes FILL_CONTENT.
		basicHandler.sendEmptyMessage(FILL_CONTENT);
		return;
	}

	
}
