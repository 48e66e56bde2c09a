/*
 * Shows a screen for choosing how a fund's dividends are paid, reinvested or in cash, and for
 * submitting that choice. m_nState drives a short request sequence: fetch the fund list if
 * SystemHUB has none cached, then fetch quotes for all listed codes to fill in net values, then
 * let the OK button send the setting. buildRequestData reads m_nState to build each request, and
 * parseRequestData stores the reply and posts FILL_CONTENT. fillContent then calls changeState and
 * makeRequest to move to the next step. Fund names and codes sit in two parallel lists indexed by
 * spinner position.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.eno.kjava.net.ENOCommServ;

import java.util.ArrayList;
import java.util.List;

//基金分红设置
public class DividendSetting extends BasicActivity {

	/**
	 * Values of m_nState: fundReqSend and HQReq mark a request in flight, fundReqOk means the list
	 * is loaded but quotes are not, and error stops changeState from moving on.
	 */
	public static final int fundReq = 0;
	public static final int fundReqSend = 1;
	public static final int fundReqOk = 2;
	public static final int HQReq = 3;
	public static final int setReq = 4;
	public static final int error = -1;
	public Spinner fundNameSpinner, methodSpinner;
	public EditText fundCodeText, netValueText;
	public String fundCode, netValue;
	/**
	 * Kept parallel to fundNameList, so index i of both lists is the same fund and a spinner
	 * position gives its code.
	 */
	public List fundCodeList = new ArrayList();
	public List fundNameList = new ArrayList();

	/**
	 * methodCodes[i] is the code sent for methods[i], matched through the method spinner's
	 * position.
	 */
	public String[] methods = { "红利转投", "现金分红" };
	public String[] methodCodes = { "0", "1" };
	public int m_nState;
	public TCRS m_tFundlist = null;
	public TCRS m_tFundHq = null;
	/**
	 * Last spinner position chosen; used after a quote reply to look up that fund's net value.
	 */
	public int selectionId;

	public DividendSetting() {
		;
	}


	@Override
	public void btn0OnClick() {
		// Only a code of exactly six characters is submitted; other lengths do nothing. setReq
		// makes buildRequestData produce the dividend-setting request.
		if( fundCodeText.getText().length() == 6 ){
			m_nState = setReq;
			ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this, this, (byte) 36, true);
		}
	}


	@Override
	public Object buildRequestData() {
		String str = "";

		if( m_nState == this.fundReqSend )
			return SystemHUB.getTradeReq(41);
		else if(m_nState == this.HQReq){
			// Joins the ofcode of every record with commas, e.g. "000001" and "000002" give
			// "000001,000002". The cursor is reset before and after the loop so later readers
			// start at the first record.
			m_tFundlist.moveFirst();
			while (!ixretix.com.eno.utils.TCRS.IsEof(m_tFundlist)) {
				if (str.length() > 1)
					str += ",";

				str += ixretix.com.eno.utils.TCRS.toString(m_tFundlist, "ofcode");
				ixretix.com.eno.utils.TCRS.moveNext(m_tFundlist);
			}
			m_tFundlist.moveFirst();
			return "tc_mfuncno=504&tc_sfuncno=24&count=" + m_tFundlist.getRecords() + "&ofcode=" + str;
		}
		else if(m_nState == this.setReq)
			return SystemHUB.getTradeReq(39)+ "&ofcode=" + fundCodeText.getText() + 
			"&dividmethod=" + methodCodes[methodSpinner.getSelectedItemPosition()];
		else
			return null;
	}


	/**
	 * Picks the next step from what is cached: no fund list gives fundReq, a non-empty list
	 * without quotes gives fundReqOk, anything else gives setReq, for which makeRequest sends
	 * nothing. Once the state is error it stays error.
	 */
	public void changeState() {
		if (m_nState == error)
			return;

		m_nState = this.setReq;

		if (m_tFundlist == null) {
			m_nState = this.fundReq;
			return;
		} 
		else if (m_tFundHq == null && m_tFundlist.getRecords() > 0) {
			m_nState = this.fundReqOk;
			return;
		}
	}


	@Override
	public void fillContent() {
		// After a quote reply only the net value field changes; the spinner is not rebuilt and no
		// further request starts.
		if( m_nState == this.HQReq )
		{
			netValueText.setText(netValue);
			changeState();
			return;
		}
		ArrayAdapter adapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, fundNameList);

		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fundNameSpinner.setAdapter(adapter2);

		// Moving the state on here is what makes a fund-list reply lead straight into the quote
		// request.
		changeState();
		makeRequest();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.divident_set);

		fundNameSpinner = (Spinner) findViewById(R.id.DividFundSelect);
		methodSpinner = (Spinner) findViewById(R.id.divident_set_method);
		fundCodeText = (EditText) findViewById(R.id.DividFundCode);
		netValueText = (EditText) findViewById(R.id.DividNetValue);

		m_isFirstShow = false;
		// Reuses the lists cached in SystemHUB, and changeState records which fetch is still
		// needed.
		m_tFundlist = SystemHUB.getFundList();
		m_tFundHq = SystemHUB.getFundHQ();
		changeState();

		if( m_tFundlist != null )
		{
			// An empty list gets a placeholder name with an empty code, so index 0 always exists
			// and get(0) below cannot fail.
			if (m_tFundlist.getRecords() <= 0) {
				fundNameList.add("没有相关基金");
				fundCodeList.add("");
			}
			else{
				m_tFundlist.moveFirst();
				while (!ixretix.com.eno.utils.TCRS.IsEof(m_tFundlist)) {
					fundNameList.add(ixretix.com.eno.utils.TCRS.toString(m_tFundlist, "ofname"));
					fundCodeList.add(ixretix.com.eno.utils.TCRS.toString(m_tFundlist, "ofcode"));
					ixretix.com.eno.utils.TCRS.moveNext(m_tFundlist);
				}
			}
			String ofCode = (String) fundCodeList.get(0);
			fundCodeText.setText(ofCode);
	
			netValueText.setText(getNetValue(ofCode));
			
			ArrayAdapter adapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, fundNameList);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			fundNameSpinner.setAdapter(adapter2);
		}

		fundNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> pv, View v, int position, long id) {
				// The id is used as the index into fundCodeList; for an ArrayAdapter the id equals
				// the position.
				onFundItemClick((int) id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> pv) {
			}
		});

		ArrayAdapter adapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, methods);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		methodSpinner.setAdapter(adapter2);
	}

	
	public void onFundItemClick(int i) {
		selectionId = i;
		String ofCode = (String) fundCodeList.get(i);

		fundCodeText.setText(ofCode);
		netValueText.setText(getNetValue(ofCode));
	}


	// Stores the unit net value of the given fund in netValue and returns it
	public String getNetValue(String ofCode) {
		// An empty code or missing quotes leaves netValue as it was, and so does a code not found
		// in the quotes.
		if( "".equals(ofCode) || m_tFundHq == null )
			return netValue;

		m_tFundHq.moveFirst();
		while (!ixretix.com.eno.utils.TCRS.IsEof(m_tFundHq)) {
			if (ofCode.equals(ixretix.com.eno.utils.TCRS.toString(m_tFundHq, "TradingCode"))) {
				netValue = ixretix.com.eno.utils.TCRS.toString(m_tFundHq, "UnitNetValue");
				break;
			}

			ixretix.com.eno.utils.TCRS.moveNext(m_tFundHq);
		}

		m_tFundHq.moveFirst();
		return netValue;
	}


	@Override
	public void makeRequest() {
		// Only fundReq and fundReqOk send anything. In both cases RequestState is set and the
		// progress indicator shown while the request runs.
		if (m_nState == this.fundReq) {
			m_nState = this.fundReqSend;
			ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this,
					this, (byte) 36, true);
			SystemHUB.RequestState = 1;
			basicHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
		else if(m_nState == this.fundReqOk) {
				m_nState = this.HQReq;
				ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this, this, (byte) 0, true);
				SystemHUB.RequestState = 1;
				basicHandler.sendEmptyMessage(SHOW_PROGRESS);
				return;
		}
			
	}

	@Override
	public void parseRequestData(byte[] data, boolean nError) {
		super.parseRequestData(data, nError);

		TCRS crs;
		if (nError) {
			DialogParam dp = new DialogParam();
			dp.clear();
			dp.setActivity(0);
			dp.setReqCode(0);
			dp.setTitleId(R.string.m_Error);
			dp.setMsg(SystemHUB.getCommServ().getErrorMessage());
			dp.setMainThread(false);
			showAlert(dp);

			// Setting error blocks changeState, so no further automatic requests follow a failure.
			m_nState = error;
			return;
		}
		else
			crs = new TCRS(data);

		if( crs.IsError() ){
			DialogParam dp = new DialogParam();
			dp.clear();
			dp.setActivity(0);
			dp.setReqCode(0);
			dp.setTitleId(R.string.m_Error);
			dp.setMsg(crs.getErrMsg());
			dp.setMainThread(false);
			showAlert(dp);

			m_nState = error;
			return;
		}	
			

		// Fund-list reply: it is cached in SystemHUB and both lists are rebuilt from the cursor's
		// current position, then the cursor is reset to the first record.
		if (m_nState == fundReqSend) {
			m_tFundlist = crs;
			SystemHUB.setFundList(crs);
			fundNameList.clear();
			fundCodeList.clear();
			if (crs.getRecords() <= 0) {
				fundNameList.add("没有相关基金");
				fundCodeList.add("");
			}
			else{
				while (!ixretix.com.eno.utils.TCRS.IsEof(m_tFundlist)) {
					fundNameList.add(ixretix.com.eno.utils.TCRS.toString(m_tFundlist, "ofname"));
					fundCodeList.add(ixretix.com.eno.utils.TCRS.toString(m_tFundlist, "ofcode"));
					ixretix.com.eno.utils.TCRS.moveNext(m_tFundlist);
				}
				m_tFundlist.moveFirst();
			}
			// Updates netValue for the first fund; the screen shows it once FILL_CONTENT runs
			// fillContent.
			fundCode = (String) fundCodeList.get(0);
			getNetValue( fundCode );
		} 
		else if( m_nState == HQReq ) {
			m_tFundHq = crs;
			SystemHUB.setFundHQ(crs);
			// Quote reply: looks up the net value of the fund currently selected in the spinner.
			getNetValue( (String) fundCodeList.get(selectionId) );
		}
		else {
			// Any other state is the reply to the dividend-setting submission. It only shows a
			// confirmation and returns without posting FILL_CONTENT.
			DialogParam dp = new DialogParam();
			dp.clear();
			dp.setActivity(0);
			dp.setReqCode(0);
			dp.setTitleId(R.string.m_Info);
			dp.setMsg("设置已提交，请在当日委托中查询。");
			dp.setMainThread(false);
			showAlert(dp);

			return;
		}

		basicHandler.sendEmptyMessage(FILL_CONTENT);
	}
}
