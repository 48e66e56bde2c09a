/*
 * Runs a fund search chosen by the tc_sfuncno code found in the "r" intent extra. Code 24 shows a
 * name-entry form, and its first button opens the of_jjxx result window with the name hex-encoded
 * into ofname. Any other code shows a list filled from the server reply, with each row's column 1
 * as its text and column 0 as its value. Tapping a row opens the same window with that value
 * placed in tacode, style or status, and both paths start from the same query template.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.talvirex.ENOCoder.Hex;
import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.config.SysConfig;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundQuery extends BasicActivity {

	public EditText queryContent;
	public ProgressBar progressBar;
	public ListView list;
	public List contentList = new ArrayList();
	/**
	 * Parsed from the r extra; it is -1 when the parameter is absent, which leads to the list
	 * path.
	 */
	public int tc_sfuncno;

	@Override
	public void btn0OnClick() {
		String webUrl;
		// Only the search form (code 24) reacts to the button; in list mode it does nothing.
		if (tc_sfuncno == 24) {
			webUrl = "tc_mfuncno=100&tc_sfuncno=26&tacode=&style=&status=&ofname=&ofcode=";
			// The entered text is turned into bytes and hex-encoded, so the ofname value contains
			// only hex digits whatever was typed.
			webUrl = ENOUtils.replaceParam(webUrl, "ofname", Hex
					.encode(ENOUtils.unistr2Bytes(queryContent.getText().toString())));
			SystemHUB.switchToWnd("of_jjxx", -1, "基金查询", webUrl,
					FundQuery.this);
		}
	}

	@Override
	public void fillContent(){
		SimpleAdapter adapter = new SimpleAdapter(this, 
				contentList, R.layout.activity_noticelist_item, new String[]{
					"text"
				}, new int[]{
					R.id._text
				});
		list.setAdapter(adapter);
		// The spinner laid over the list in onCreate is hidden once the data is bound.
		progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		String reqUrl = getIntent().getStringExtra("r");
		tc_sfuncno = ENOUtils.getURLParam(reqUrl, "tc_sfuncno", -1);
		if (tc_sfuncno == 24) {
			super.onCreate(savedInstanceState, R.layout.activity_fundfast);
			queryContent = (EditText) findViewById(R.id.FundName);
			needRefreshOnStartFlg = false;
		} else {
			list = new ListView(this);
			list.setLayoutAnimation(SysConfig.getLayoutAnimation());
			super.onCreate(savedInstanceState, list);

			progressBar = new ProgressBar(this);
			// addContentView layers the progress bar over the list instead of replacing it.
			this.addContentView(progressBar, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView parent, View v, int position, long id) {
					// SimpleAdapter returns the position as the item id, so the id indexes
					// contentList directly.
					onListItemClick((int)id);
				}
				
			});
		}
	}
	
	public void onListItemClick(int position){
		String webUrl = "tc_mfuncno=100&tc_sfuncno=26&tacode=&style=&status=&ofname=&ofcode=";
		String value = (String)((Map)contentList.get(position)).get("value");
		// Codes 21, 22 and 23 fill tacode, style and status respectively, e.g. code 22 with value
		// X gives "...&style=X&status=...". Any other code sends the template with every filter
		// left empty.
		switch (tc_sfuncno) {
			case 21:
				webUrl = ENOUtils.replaceParam(webUrl, "tacode", value);
				break;
			case 22:
				webUrl = ENOUtils.replaceParam(webUrl, "style", value);
				break;
			case 23:
				webUrl = ENOUtils.replaceParam(webUrl, "status", value);
				break;
		}
		SystemHUB.switchToWnd("of_jjxx", -1, "基金查询", webUrl, FundQuery.this);
	}

	@Override
	public void parseRequestData(byte[] dat, boolean netError) {
		super.parseRequestData(dat, netError);

		if (netError) {
			DialogParam _dp = new DialogParam();
			_dp.clear();
			_dp.setActivity(0);
			_dp.setReqCode(0);
			_dp.setTitleId(R.string.strTipDialogTitle);
			_dp.setMsg(SystemHUB.getCommServ().getErrorMessage());
			_dp.setMainThread(false);
			this.showAlert(_dp);
			return;
		}

		TCRS tcrs = new TCRS(dat);
		if (tcrs.IsError()) {
			DialogParam _dp = new DialogParam();
			_dp.clear();
			_dp.setActivity(0);
			_dp.setReqCode(0);
			_dp.setTitleId(R.string.strTipDialogTitle);
			_dp.setMsg(tcrs.getErrMsg());
			_dp.setMainThread(false);
			this.showAlert(_dp);
			return;
		}
		// Each row adds one map holding the text and value keys that the adapter and
		// onListItemClick read.
		while (!ixretix.com.eno.utils.TCRS.IsEof(tcrs)) {
			Map map = new HashMap();
			map.put("text", ixretix.com.eno.utils.TCRS.toString(tcrs,1));
			map.put("value", ixretix.com.eno.utils.TCRS.toString(tcrs,0));
			contentList.add(map);
			ixretix.com.eno.utils.TCRS.moveNext(tcrs);
		}
		
		// Binding is posted through basicHandler as FILL_CONTENT instead of being done here.
		basicHandler.sendEmptyMessage(FILL_CONTENT);
	}
}
