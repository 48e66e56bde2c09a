/*
 * Shows a scrolling summary of a margin order, built from the launching intent's extras, and
 * submits the order the first time button 0 is tapped. onCreate reads the intent and the "requrl"
 * extra before the view is built, because genView reads the intent field. btn0OnClick sets
 * m_fReturn and disables four buttons, then makeRequest sends command byte 36 through ENOCommServ
 * with this activity as builder and parser. parseRequestData shows an alert and sets the activity
 * result: RESULT_CANCELED on a transport or server error, and RESULT_FIRST_USER on success.
 */
package com.lorvoza.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.Utils;

import ixretix.com.eno.kjava.net.ENOCommServ;

/**
 * 融资融券还款确认窗口(所有融资融券委托窗口的确认界面)
 */
public class MarginTradeConfirm extends BasicActivity {
	public Intent intent;

	public String reqUrl;

	/**
	 * True once submission has started; btn0OnClick only acts while it is false, and makeRequest
	 * only sends while it is true.
	 */
	public boolean m_fReturn;

	@Override
	public void btn0OnClick() {
		// Setting the flag and disabling the buttons before the request keeps repeated taps from
		// sending the order twice.
		if ( !m_fReturn ) {
			m_fReturn = true;
			btn0.setEnabled(false);
			btn1.setEnabled(false);
			btn2.setEnabled(false);
			btn3.setEnabled(false);
			makeRequest();
		}
	}

	@Override
	public void btn1OnClick() {
	}

	@Override
	public Object buildRequestData() {
		// The request is the "requrl" extra joined by "&" to the shared trade session string held
		// in SystemHUB.m_tradeInfo.
		return reqUrl + "&" + SystemHUB.m_tradeInfo;
	}

	public View genView() {
		String operate = intent.getStringExtra("operate");
		String stkCode = intent.getStringExtra("stkcode");
		String stkName = intent.getStringExtra("stkname");
		String price = intent.getStringExtra("price");
		String quantity = intent.getStringExtra("quantity");
		String queryMethod = intent.getStringExtra("querymethod");
		String currency = intent.getStringExtra("currency");
		String payment = intent.getStringExtra("payment");
		String direction = intent.getStringExtra("direction");

		ScrollView sv = new ScrollView(this);
		sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		TextView tv = new TextView(this);
		tv.setTextSize(20);
		tv.setTextColor(Color.WHITE);
		// Only the operation line always appears; every other line appears only when its extra is
		// non-empty according to Utils.isEmpty. For example, an intent with just "operate" and
		// "payment" set produces three lines.
		String content = "请您确认您的操作：\n";
		content += "  委托：" + operate + "\n";
		if ( !Utils.isEmpty(direction) ) {
			content += "  方向：" + direction + "\n";
		}
		if ( !Utils.isEmpty(stkCode) ) {
			content += "  代码：" + stkCode + "\n";
		}
		if ( !Utils.isEmpty(stkName) ) {
			content += "  名称：" + stkName + "\n";
		}
		if ( !Utils.isEmpty(price) ) {
			content += "  价格：" + price + "\n";
		}
		if ( !Utils.isEmpty(quantity) ) {
			content += "  数量：" + quantity + "\n";
		}
		if ( !Utils.isEmpty(queryMethod) ) {
			content += "  报价方式：" + queryMethod + "\n";
		}
		if ( !Utils.isEmpty(currency) ) {
			content += "  币种：" + currency + "\n";
		}
		if ( !Utils.isEmpty(payment) ) {
			content += "  还款金额：" + payment + "\n";
		}
		tv.setText(content);
		sv.addView(tv);
		return sv;
	}

	@Override
	public void makeRequest() {
		if ( m_fReturn ) {
			SystemHUB.RequestState = 1; // 锁定主消息循环
			ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this, this, (byte) 36, false);
		}
	}

	/**
	 * 初始化处理界面
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		m_isEncryptData = true;
		m_fReturn = false;
		needRefreshOnStartFlg = false;
		// intent and reqUrl must be assigned before super.onCreate runs, because genView is
		// evaluated as its argument and reads intent.
		intent = getIntent();
		reqUrl = intent.getStringExtra("requrl");
		super.onCreate(savedInstanceState, genView());
	}

	/**
	 * 显示委托单号
	 * 
	 * @param data
	 * @param isError
	 */
	@Override
	public void parseRequestData(byte[] data, boolean isError) {
		super.parseRequestData(data, isError);
		// A transport failure takes its text from the communication service rather than from the
		// response body.
		if ( isError ) {
			setResult(RESULT_CANCELED);
			final DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(-1);
			param.setReqCode(0);
			param.setTitleId(R.string.label_warring);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			this.showAlert(param);
			m_fReturn = true;
			return;
		}
		TCRS rs = new TCRS(data);
		// The transport succeeded, but the result set itself reports a server-side error.
		if ( rs.IsError() ) {
			setResult(RESULT_CANCELED);
			final DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(-1);
			param.setReqCode(0);
			param.setTitleId(R.string.label_warring);
			param.setMsg(rs.getErrMsg());
			param.setMainThread(false);
			this.showAlert(param);
			return;
		}
		String msg = "";
		// When the result set has a row, column 0 is shown as the contract number; otherwise the
		// user is told to check today's orders.
		if ( !ixretix.com.eno.utils.TCRS.IsEof(rs) ) {
			msg = "委托已提交,合同号为" + rs.getString(0);
		} else {
			msg = "请务必在当日委托中查询确认";
		}

		// RESULT_FIRST_USER tells the caller that the order was accepted.
		setResult(RESULT_FIRST_USER);
		final DialogParam param = new DialogParam();
		param.clear();
		param.setActivity(-1);
		param.setReqCode(0);
		param.setTitleId(R.string.tradeRequestSuccessedTitle);
		param.setMsg(msg);
		param.setMainThread(false);
		this.showAlert(param);
		return;
	}
}
