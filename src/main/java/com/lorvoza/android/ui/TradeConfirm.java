/*
 * Shows a buy, sell or cancel order passed in through intent extras and sends it after the first
 * button is pressed. onCreate reads the extras and fills the form. btn0OnClick sets m_fReturn,
 * which makeRequest requires. buildRequestData turns the stored fields into a trade request
 * string. parseRequestData reports the reply in a dialog, sets the activity result to 1 on success
 * or 0 on failure, and after an accepted buy or sell adds the code to the saved stock list.
 */
package com.lorvoza.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.Constants;

import ixretix.com.eno.kjava.net.ENOCommServ;
import ixretix.com.lorvoza.android.system.SysParameter;

public class TradeConfirm extends BasicActivity {
	public int m_nType;
	public String m_strCode;
	public String m_strPrice;
	public String m_strNum;
	public String m_strHtxh;
	public String m_strGddm;
	public static String TYPE = "t";
	public boolean m_fReturn;
    public TextView operType, stkName, stkCode, price, num, serialNum;
    public LinearLayout serialNumLine;
    public String bsflag;
	
    public static String CODE = "c";
    public static String PRICE = "p";
    public static String NUM = "n";
	public static String SERIALNUM = "s";
	public static String HOLDER = "h";
	public static String BSFLAG = "bsflg";
	public static String QUREYMETHOD = "qm";
	public static String NAME = "name";
	
    public String queryMethod;

	/**
	 * Appends strCode to a comma-separated list kept in the system parameters: MYFUND when fStock
	 * is true, CLIENT_STOCK otherwise. A null or empty code, or one already in the list by exact
	 * match, leaves the list unchanged. For example, "600000.1" plus "000001.2" is saved as
	 * "600000.1,000001.2".
	 */
	public static void addMyStock(String strCode, boolean fStock){
		if (strCode==null || "".equals(strCode))
			return;
		
		String stockList;
		
		if (fStock) 
		   stockList = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.MYFUND);
		else
		   stockList = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.CLIENT_STOCK);
		   
        String[] tmp = ENOUtils.split(stockList, ",");
        
        boolean fFind = false;
        for (int i=0; i<tmp.length; i++){
        	if (tmp[i].equals(strCode)){
        		fFind = true;
        		break;
        	}
        }
        
        if (fFind) return;
        
		if (stockList.length() > 0)
			stockList += ",";
		stockList += strCode;
		// A failed save is swallowed, so the caller gets no sign that the list was not stored.
		try {
			if (fStock) 
			   SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.MYFUND, stockList);
			else
			   SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.CLIENT_STOCK, stockList);
		} catch (Exception e) {
		}
	}
    
	public void btn0OnClick() {
		
		// m_fReturn stops a second tap from sending the order again, and nothing in this class
		// clears it after onCreate.
		if (!m_fReturn) {
			m_fReturn = true;
			btn0.setEnabled(false);
			btn1.setEnabled(false);
			btn2.setEnabled(false);
			btn3.setEnabled(false);
			makeRequest();
		}
	}

	public void btn1OnClick() {
	}

	public void onCreate(Bundle savedInstanceState) {

		m_isEncryptData = true;
		m_fReturn = false;

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getInt yields 0 when the TYPE extra is absent; then no operation label is set and the
		// text stays white.
		m_nType = bundle.getInt(TYPE);
		String name = bundle.getString(NAME);
		m_strCode = bundle.getString(CODE);
		m_strPrice = bundle.getString(PRICE);
		m_strNum = bundle.getString(NUM);
		m_strHtxh = bundle.getString(SERIALNUM);
		m_strGddm = bundle.getString(HOLDER);
		this.bsflag = bundle.getString(BSFLAG);
		this.queryMethod = bundle.getString(QUREYMETHOD);
		
		super.onCreate(savedInstanceState, R.layout.trade_confirm);
        operType = (TextView)findViewById(R.id.oper_type);
        stkName = (TextView)findViewById(R.id.stk_name);
        stkCode = (TextView)findViewById(R.id.stk_code);
        price = (TextView)findViewById(R.id.stk_price);
        num = (TextView)findViewById(R.id.stk_num);
        serialNumLine = (LinearLayout)findViewById(R.id.serial_num_line);
        serialNum = (TextView)findViewById(R.id.serial_num);
        
        TextView textView = (TextView)findViewById(R.id.qurey_method);
        textView.setText(this.queryMethod);
        
        final LinearLayout line3 = (LinearLayout)findViewById(R.id.line_three);
        // A null or empty price hides the third line of the form.
        if (m_strPrice==null || "".equals(m_strPrice)) {
              line3.setVisibility(View.GONE);
        }

        int color = Color.WHITE;
        if (m_nType == 1) {
        	operType.setText(R.string.trade_buy);
        	color = Color.RED;
        } else if (m_nType == 2) {
        	operType.setText(R.string.trade_sell);
        	color = Constants.BLUE_SELL;
        }
        else if (m_nType == 3) {
        	operType.setText(R.string.trade_cancel);
        	color = Color.WHITE;
        }

        stkCode.setText(m_strCode);
        stkName.setText(name);
        price.setText(m_strPrice);
        num.setText(m_strNum);
        operType.setTextColor(color);
        price.setTextColor(color);
        num.setTextColor(color);
        
        if(m_nType==3) {
		     serialNumLine.setVisibility(View.VISIBLE);
		     serialNum.setText(m_strHtxh);
		}

        m_strReqUrl = "tc_mfuncno=500";	
	}

	public Object buildRequestData() {

		String yjmm = SystemHUB.m_yjmm;
		
		TCRS rs = SystemHUB.getTradeLoginRes();
		
		String bsflag = "";
		StringBuilder extra = new StringBuilder();
		// Walks the login record set from its current position to the first record whose secuid is
		// the tail of the holder string, and adds that record's fundid. For the holder
		// "market=1&secuid=A1", a record with secuid "A1" matches; with no match no fundid is
		// sent.
		while(!ixretix.com.eno.utils.TCRS.IsEof(rs)) {
		    if(m_strGddm.endsWith(ixretix.com.eno.utils.TCRS.toString(rs, "secuid"))) {//股东代码需要对应上
		    	extra.append("&fundid=");
		    	extra.append(ixretix.com.eno.utils.TCRS.toString(rs, "fundid"));
				break;
			}
			ixretix.com.eno.utils.TCRS.moveNext(rs);
    	}
		
		// Buy and sell use trade request 6 with the trading password, price, quantity and code.
		// The query carries bsflag twice, first B or S from the type, then the value from the
		// BSFLAG extra.
		if (m_nType == 1 || m_nType == 2) {
			if (m_nType == 1)
				bsflag = "B";
			else
				bsflag = "S";
			return SystemHUB.getTradeReq(6) + extra.toString() + "&trdpwd=" + yjmm +
			"&bsflag=" + bsflag +
			"&price=" + m_strPrice +
			"&qty=" + m_strNum +
			"&stkcode=" + m_strCode+
			"&" + m_strGddm + "&bsflag=" + this.bsflag;
		}
		else if (m_nType == 3) {
			// A cancel uses trade request 7 and names the order by its serial number plus the
			// holder pair; any other type gives an empty request.
			return SystemHUB.getTradeReq(7) + extra.toString() + 
			"&ordersno=" + m_strHtxh+
			"&" + m_strGddm;
		}

		return "";
	}

	public void makeRequest() {
		if (m_fReturn) {
			SystemHUB.RequestState = 1;
			// Hands this activity to the comm service as the request target and shows the progress
			// indicator. It does this only after btn0OnClick has set m_fReturn.
			ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this, this, (byte) 36, false);
			basicHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	}
	
	public void parseRequestData(byte[] data, boolean isError) {
		super.parseRequestData(data, isError);

		String msg = null;
		int ret = 0;
		
		// An error reply (the request's error flag) shows the comm service's message. The result is
		// 0 and m_fReturn stays true, so the buttons stay disabled.
		if (isError) {
			ret = 0;
			setResult(ret);
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(-1);
			param.setReqCode(0);
			param.setTitleId(R.string.alert_dialog_title0);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			showAlert(param);
			m_fReturn = true;
			return;
		} else {
			TCRS rs = new TCRS(data);
			if (rs.IsError()) {
				ret = 0;
				setResult(ret);
				DialogParam param = new DialogParam();
				param.clear();
				param.setActivity(-1);
				param.setReqCode(0);
				param.setTitleId(R.string.alert_dialog_title0);
				param.setMsg(rs.getErrMsg());
				param.setMainThread(false);
				showAlert(param);
				return;
			} else {
			     if (m_nType == 1 || m_nType == 2){
			    	// An accepted buy or sell returns a row whose first column is shown as the
			    	// contract number. An empty reply instead asks the user to confirm in the
			    	// day's orders.
			    	if(!ixretix.com.eno.utils.TCRS.IsEof(rs)) {//委托成功
			    		msg = "委托已提交,合同号为" + rs.getString(0);
			    		
			    		// Takes the single character after the first '=' of the holder string, the
			    		// market value. "market=1&secuid=A1" gives "1", so the code is saved with
			    		// ".2"; any other market gives ".1".
			    		String gddm = m_strGddm.substring(1 + m_strGddm.indexOf("="), 2 + m_strGddm.indexOf("="));
			    		String pf = "1";
			    		if (gddm.equals("1")){
			    			pf = "2";
			    		}
			    		addMyStock(m_strCode + "." + pf, false);
			    	}
			    	else {
				    	msg = "请务必在当日委托中查询确认";
			    	}
				} 
				else if(m_nType == 3) {    
				    msg = "撤单请求已提交!"; 
				}
			}
		}
		// Both buy/sell outcomes and a cancel reach here, so each sets result 1 and shows msg in
		// the success dialog.
		ret = 1;
		setResult(ret);
		DialogParam param = new DialogParam();
		param.clear();
		param.setActivity(-1);
		param.setReqCode(0);
		param.setTitleId(R.string.alert_dialog_title1);
		param.setMsg(msg);
		param.setMainThread(false);
		showAlert(param);
		return;
	}
}
