/*
 * Fetches one result set for the URL passed as the "r" intent extra and shows each record as a
 * tab. onCreate stores the URL and calls makeRequest. The comm service then calls buildRequestData
 * for the request text and parseRequestData with the reply, which posts FILL_CONTENT to
 * basicHandler so that fillContent runs on the thread that created the handler. fillContent picks
 * the visible columns, fills recList with one field-to-cell map per record and adds a tab per
 * record. createTabContent builds each tab's content through setTabView, which reads the
 * bannerFields, fieldids and recList that fillContent set.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.talvirex.kjava.net.NetNotifier;
import com.talvirex.protocol.ENOBodyBuilder;
import com.talvirex.protocol.ENOBodyParser;
import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.eno.kjava.net.ENOCommServ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CapitalQueryTabs extends TabActivity implements 
	TabHost.TabContentFactory,
	ENOBodyBuilder, 
	ENOBodyParser, 
	NetNotifier
{
	/**
	 * The only message code basicHandler acts on; any other code is ignored.
	 */
	public final int FILL_CONTENT = 0;
	
	public String m_strReqUrl = null;
	public TabHost tabHost;
	public TextView titleText;
	
	// 请求到的页面所需要的内容
	public String[] bannerFields;
	public String[] fieldids;
	/**
	 * Each entry maps a visible field id to a map holding "value" (the text, with empty shown as
	 * "-") and "color" (the row's sign color).
	 */
	public List recList = new ArrayList();
	
	public byte[] resData;
	public boolean isResError;
	
	public Handler basicHandler = new Handler(){
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what)
			{
				case FILL_CONTENT:
					fillContent();
					break;
				default:
					break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Tag "tab"+i maps to the content of record i.
	 */
	public View createTabContent(String tag)
	{
		if ("tab0".equals(tag))
		{
			return setTabView(0);
		}
		else if ("tab1".equals(tag))
		{
			return setTabView(1);
		}
		else if ("tab2".equals(tag))
		{
			return setTabView(2);
		}
		// Tags beyond tab2 are parsed from the text after "tab", so "tab12" gives record 12; a tag
		// not shaped tabN would throw NumberFormatException.
		return setTabView(Integer.parseInt(tag.substring(3)));
	}
	public void fillContent()
	{
		if (!isResError)
		{
			TCRS tcrsData = new TCRS(resData);
			if (tcrsData.IsError())
			{
				String msg = tcrsData.getErrMsg();
				new AlertDialog.Builder(this).setTitle(R.string.err_title).setMessage(msg)
						.setPositiveButton(R.string.str_sure, null).show();
				return;
			}
			tabHost = this.getTabHost();
			
			// unlist names the columns to hide, each wrapped in pipes: with unlist=|fee|memo| a
			// column named fee is hidden, but a name lacking its closing pipe is not matched.
			String strSignField = ENOUtils.getURLParam(m_strReqUrl, "sign");
			String strUnlist = ENOUtils.getURLParam(m_strReqUrl, "unlist");
			
			String strPostField = ENOUtils.getURLParam(m_strReqUrl, "position");
			// When no position parameter is given, the field poststr is used, and whichever column
			// matches it is hidden.
			if (strPostField == null || "".equals(strPostField))
				strPostField = "poststr";
			
			int signIdx = -1; // sign字段所在的列号
			int positionIdx = -1; // position字段所在的列号
			int colCount = tcrsData.getFields(); // 字段数目
			int fieldCount = 0; // 显示字段数目
			boolean[] hiddenCols = new boolean[colCount];
			int realIdx = 0;
			
			int recCount = tcrsData.getRecords();
			
			for (int i = 0; i < colCount; i++)
			{
				String tmpField = tcrsData.getFieldName(i);
				boolean isHidden = false; // 此列是否不显示
				
				// Only the first matching column is taken for sign and for position; the sign
				// column stays visible unless unlist names it.
				if (signIdx == -1 && strSignField != null && strSignField.equals(tmpField))
				{ // 找到sign字段所在列号
					signIdx = i;
				}
				if (positionIdx == -1 && strPostField != null && strPostField.equals(tmpField))
				{ // 找到position字段所在列号，此列不显示
					positionIdx = i;
					isHidden = true;
				}
				else if (strUnlist != null && strUnlist.indexOf("|" + tmpField + "|") != -1)
				{ // 此字段要求不显示
					isHidden = true;
				}
				hiddenCols[i] = isHidden;
				if (!isHidden)
					fieldCount++;
			}
			
			bannerFields = new String[fieldCount]; // 列标题
			fieldids = new String[fieldCount]; // 列字段ID
			// k advances only on visible columns, so bannerFields[k] and fieldids[k] line up with
			// the k-th displayed column.
			for (int i = 0, k = 0; i < colCount; i++)
			{
				if (!hiddenCols[i])
				{
					bannerFields[k] = tcrsData.getFieldDesc(i);
					fieldids[k] = tcrsData.getFieldName(i);
					k++;
				}
			}
		
			int color = Color.WHITE;
			String value = null;
			int recIdx = 0;
			String[] stkNames = new String[recCount]; // 每条记录的股票名称
			
			while (!ixretix.com.eno.utils.TCRS.IsEof(tcrsData))
			{
				realIdx = 0;
				color = Color.WHITE;
				
				if (signIdx > -1)
				{
					String sign = null;
					sign = ixretix.com.eno.utils.TCRS.toString(tcrsData, signIdx);
					// A getSign result of 0 maps to white, 1 maps to red, and any other value maps
					// to 0xff1e90ff; without a sign column every row is white.
					color = ENOUtils.getSign(sign);
					if (color == 0)
						color = Color.WHITE;
					else if (color == 1)
						color = Color.RED;
					else
						color = 0xff1e90ff;
				}

				Map recMap = new HashMap();
				
				for (int i = 0; i < colCount; i++)
				{
					if (hiddenCols[i])
						continue;
					
					value = ixretix.com.eno.utils.TCRS.toString(tcrsData, i);
					if (value == null || value.equals(""))
						value = "-";
					
					if (realIdx== 0)
					{
						Map recMap0 = new HashMap();
						recMap0.put("value", value);
						recMap0.put("color", Integer.valueOf(color));
						recMap.put(fieldids[0], recMap0);
						stkNames[recIdx] = ixretix.com.eno.utils.TCRS.toString(tcrsData, "stkname");
						realIdx++;
					}
					else
					{
						Map tempMap = new HashMap();
						tempMap.put("value", value);
						tempMap.put("color", color);
						recMap.put(fieldids[realIdx], tempMap);
						realIdx++;
					}
					
				}
				recList.add(recMap);
				ixretix.com.eno.utils.TCRS.moveNext(tcrsData);
				recIdx++;
			}
			for (int i = 0; i < recList.size(); i++)
			{
				Map tRecMap = (Map)recList.get(i);
				Map tmpMap = (Map)tRecMap.get(fieldids[0]);
				String tabName = (String)tmpMap.get("value"); 
				// Tab i gets the tag "tab"+i and the first visible column's value as its label;
				// its content comes from this class through createTabContent.
				tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator(tabName).setContent(this));
			
			}
			if (recList.size() == 1)
			{
				// With a single record, the lone tab indicator is given fixed 100x40 layout
				// parameters.
				tabHost.getTabWidget().getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(100, 40));
			}
		}
		else
		{
			// On transport failure the message comes from the comm service instead of the reply.
			String msg = SystemHUB.getCommServ().getErrorMessage();
			new AlertDialog.Builder(this).setTitle(R.string.err_title).setMessage(msg)
					.setPositiveButton(R.string.str_sure, null).show();
		}
	}
	public void makeRequest()
	{
		// With no URL supplied, no request is made and the screen stays empty.
		if (m_strReqUrl == null || m_strReqUrl.equals(""))
			return;
		
		ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this, this, (byte) 36, true);
		SystemHUB.RequestState = 1;
		SystemHUB.TempWidth = 0;
	}
	public TextView setTabView(int index)
	{
		TextView viewText = new TextView(this);
		HashMap recMap = (HashMap)recList.get(index);
		String viewString = "";
		// Starts at 1 because column 0 is already the tab label; each later visible column becomes
		// a "description: value" line, such as "Balance: 1200\n".
		for (int i = 1; i < bannerFields.length; i++)
		{
			HashMap tempMap = (HashMap)recMap.get(fieldids[i]);
			viewString += bannerFields[i] + ": " + tempMap.get("value") + "\n";
			
		}
		viewText.setTextColor(Color.WHITE);
		viewText.setTextSize(20.0f);
		viewText.setText(viewString);
		return viewText;
	}
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		
		Intent intent = getIntent();
		m_strReqUrl = intent.getStringExtra("r");
		setTitle(intent.getStringExtra("w"));
		makeRequest();
	}
	public Object buildRequestData()
	{
		// The request text is the incoming URL followed by SystemHUB.m_tradeInfo, joined with &.
		return m_strReqUrl + "&" + SystemHUB.m_tradeInfo;
	}
	/**
	 * Stores the bytes and error flag, then has fillContent, which does the parsing, run on the UI thread.
	 */
	public void parseRequestData(byte[] btDataArray, boolean fIsError)
	{
		resData = btDataArray;
		isResError = fIsError;
		basicHandler.sendEmptyMessage(FILL_CONTENT);
				
	}
	
	public void onNotify(String strFullPath)
	{
		
	}
}
