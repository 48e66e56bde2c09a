/*
 * Tabbed account screen that fetches one result set and shows the first record's fields under
 * three tabs (net assets, credit assets, credit information). onCreate takes the request URL from
 * extra "r" and the title from "w", and makeRequest registers this object as body builder, parser
 * and notifier with the comm service. The service calls buildRequestData for the request text and
 * later parseRequestData with the reply, which is handed to basicHandler so that fillContent runs
 * on the handler's thread. fillContent either shows the error dialog or fills bannerFields,
 * fieldids and recList, then adds the tabs, whose views come from createTabContent through
 * setTabView.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class CreditAssetQuery extends TabActivity implements TabHost.TabContentFactory,ENOBodyBuilder,ENOBodyParser,NetNotifier{
	public String m_strReqUrl=null;
	public byte[] resData;
	public static int ERROR;
	public String[] bannerFields;
	public String[] fieldids;
	public String errorMsg;
	public boolean isResError;
	public TabHost tabHost;
	/**
	 * This is the message code basicHandler maps to fillContent.
	 */
	public final int FILL_CONTENT=0;
	public TextView titleText;
	public List recList=new ArrayList();
	/**
	 * Only the first record is used. Tab 0 shows field 0, tab 1 fields 1 to 4, tab 2 the rest, so
	 * tab 1 needs at least five visible fields. With no record the tabs stay empty.
	 */
	public TextView setTabView(int index){
		TextView textView=new TextView(this);
		if(recList.isEmpty())return textView;
		HashMap record=(HashMap)recList.get(0);
		String str="";
		switch(index){
		case 0:
			for(int i=0;i<1;i++){
				HashMap col=(HashMap)record.get(fieldids[i]);
				str+=bannerFields[i]+": "+col.get("value")+"\n";
			}
			break;
		case 1:
			for(int i=1;i<5;i++){
				HashMap col=(HashMap)record.get(fieldids[i]);
				str+=bannerFields[i]+": "+col.get("value")+"\n";
			}
			break;
		case 2:
			for(int i=5;i<bannerFields.length;i++){
				HashMap col=(HashMap)record.get(fieldids[i]);
				str+=bannerFields[i]+": "+col.get("value")+"\n";
			}
			break;
		}
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(20);
		textView.setText(str);
		return textView;
	}

	public void fillContent(){
		if(isResError){
			// A transport failure takes its message from the comm service, and an error inside the
			// reply takes it from the result set below; both end in dialog 0, whose button closes
			// the activity.
			errorMsg=SystemHUB.getCommServ().getErrorMessage();
			showDialog(0);
			return;
		}
		TCRS tcrs=new TCRS(resData);
		if(tcrs.IsError()){
			errorMsg=tcrs.getErrMsg();
			showDialog(0);
			return;
		}
		tabHost=this.getTabHost();
		
		// URL options: "sign" names the field that sets the text color, "unlist" lists fields to
		// hide, and "position" names one more field to hide, defaulting to "poststr".
		String signField=ENOUtils.getURLParam(m_strReqUrl, "sign");
		String unlistStr=ENOUtils.getURLParam(m_strReqUrl, "unlist");
		String posStr = ENOUtils.getURLParam(m_strReqUrl,"position");
		if(posStr==null || "".equals(posStr))posStr="poststr";

		int fields=tcrs.getFields();
		int records=tcrs.getRecords();
		String[] stknames=new String[records];
		int fieldNum=0;
		int signIndex=-1,posIndex=-1;
		// fields hidden from the display: the position field and those listed in "unlist"
		boolean[] fieldState=new boolean[fields];
		for(int i=0;i<fields;i++){
			String field=tcrs.getFieldName(i);
			boolean unlist=false;
			if(signIndex==-1&&signField!=null&&signField.equals(field)){
				signIndex=i;
			}
			// Only the first field matching the position name is hidden here, because posIndex
			// blocks later matches.
			if(posIndex==-1&&posStr!=null&&posStr.equals(field)){
				unlist=true;
				posIndex=i;
			}else{
				// Names must be enclosed in pipes: "unlist=|a|b|" hides a and b, while a plain
				// "a|b" hides neither.
				if(unlistStr!=null&&unlistStr.indexOf("|"+field+"|")!=-1)
					unlist=true;
			}
			fieldState[i]=unlist;
			if(!unlist){
				fieldNum++;
			}
		}
		// The second pass copies the description and name of each visible field in field order, so
		// index k in both arrays refers to the same field.
		bannerFields=new String[fieldNum];
		fieldids=new String[fieldNum];
		int k=0;
		for(int i=0;i<fields;i++){
			if(fieldState[i])
				continue;
			bannerFields[k]=tcrs.getFieldDesc(i);
			fieldids[k]=tcrs.getFieldName(i);
			k++;
		}
		int row=0;
		int fgcolor=Color.WHITE;
		while(!ixretix.com.eno.utils.TCRS.IsEof(tcrs)){
			// Without a sign field every record is white; otherwise sign 0 gives white, 1 gives
			// red, and any other value gives the blue value.
			if(signIndex>-1){
				String sign=ixretix.com.eno.utils.TCRS.toString(tcrs, signIndex);
				int signValue=ENOUtils.getSign(sign);
				if(signValue==0){
					fgcolor=Color.WHITE;
				}else if(signValue==1){
					fgcolor=Color.RED;
				}else{
					fgcolor=0xff1e90ff;
				}
			}
			int col=0;
			Map record=new HashMap();
			for(int i=0;i<fields;i++){
				if(fieldState[i])
					continue;
				String str=ixretix.com.eno.utils.TCRS.toString(tcrs, i);
				// Empty or null values are shown as "-".
				if(str==null||str.equals(""))
					str="-";
				// The first visible field opens a new record map and adds it to recList at once;
				// later fields go into the same map, so the list entry ends up complete. Keys are
				// field names, and each value is a map holding "value" and "color".
				if(col==0){
					record=new HashMap();
					Map map=new HashMap();
					map.put("value", str);
					map.put("color", fgcolor);
					record.put(fieldids[col], map);
					col++;
					stknames[row]=ixretix.com.eno.utils.TCRS.toString(tcrs, "stkname");
					
					recList.add(record);
				}else{
					if(str==null||str.equals(""))
						str="-";
						if(!fieldState[i]){
							Map map=new HashMap();
							map.put("value", str);
							map.put("color", fgcolor);
							record.put(fieldids[col], map);
							col++;
						}
				}
			}
			row++;
			// Advancing the cursor ends the loop once IsEof reports the end, so a reply with no
			// records leaves recList empty.
			ixretix.com.eno.utils.TCRS.moveNext(tcrs);
		}
		// Tabs are added only after the arrays and recList are filled, because setTabView builds
		// each tab's view from them.
		tabHost.addTab(tabHost.newTabSpec("tab0").setIndicator("净资产").setContent(this));
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("信用资产").setContent(this));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("信用信息").setContent(this));

	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();	
        m_strReqUrl =intent.getStringExtra("r");
        String title=intent.getStringExtra("w");
        this.setTitle(title);
        makeRequest();
	}
	
	public void makeRequest(){
		// With no URL nothing is sent, and the screen stays empty.
		if(m_strReqUrl==null||m_strReqUrl.equals("")){
			return;
		}
		
		// Passing this activity as builder, parser and notifier makes the comm service call back
		// into buildRequestData and parseRequestData.
		ENOCommServ.setCommand(SystemHUB.getCommServ(),this,this,this,(byte)36, true);
		SystemHUB.RequestState=1;
		SystemHUB.TempWidth=0;
	}
	
	public void onNotify(String strEvent) {
	}
	
	public void parseRequestData(byte []bodyData, boolean isError) {
		resData=bodyData;
		isResError=isError;
		// The reply is stored in fields and processed through the Handler rather than directly, so
		// fillContent runs on the handler's thread.
		basicHandler.sendEmptyMessage(FILL_CONTENT);
	}

	public Object buildRequestData(){
		TCRS tcrs=SystemHUB.getTradeLoginRes();
		// The login result cursor may already sit at its end; rewinding it lets the fundid of its
		// first record be read.
		if(ixretix.com.eno.utils.TCRS.IsEof(tcrs)){
			tcrs.moveFirst();
		}
		// The request is the stored URL, then the shared trade info, then the fundid from the
		// login result.
		return m_strReqUrl+"&"+SystemHUB.m_tradeInfo+"&fundid="+ixretix.com.eno.utils.TCRS.toString(tcrs, "fundid");
	}

	public View createTabContent(String tag) {
		if("tab0".equals(tag))return setTabView(0);
		
		if("tab1".equals(tag))return setTabView(1);
		
		if("tab2".equals(tag))return setTabView(2);
		return null;
	}

	public Dialog onCreateDialog(int id) {
		// Dialog 0 is the error dialog; its back button finishes the activity.
		switch(id) {
		case 0:
			return new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage(errorMsg)
			.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int whichButton) {
					CreditAssetQuery.this.finish();
				}
			})
			.create();
		}
		return super.onCreateDialog(id);
	}
	
	/**
	 * The handler is created when the activity is constructed, so it is bound to that thread's
	 * looper.
	 */
	public Handler basicHandler = new Handler(){
		public void handleMessage(Message msg){
			msg.getData();
			switch(msg.what){
			case FILL_CONTENT:
				fillContent();
				break;
			}	
			super.handleMessage(msg);
		}
	};
}
