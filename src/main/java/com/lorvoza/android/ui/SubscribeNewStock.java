/*
 * Screen for subscribing to new stock issues: it requests the available funds and the issue
 * details for the stock codes passed in the intent, then builds one row per issue for the
 * allocation policy picked in the spinner. parseRequestData splits the reply into result sets,
 * keeps the funds figure and posts FILL_CONTENT to the handler. genTaticItem rebuilds the rows
 * from m_rs[1] both from fillContent and on every spinner change. It stays empty until both
 * m_money and m_rs are set. btn0OnClick reads the row inputs in the order they were built and
 * opens the confirmation screen with the policy id, the codes and the joined values.
 */
package com.lorvoza.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import java.util.ArrayList;
import java.util.List;

public class SubscribeNewStock extends BasicActivity implements OnItemSelectedListener {

	public static final int init = 0;
	public static final int firstOK = 1;
	public static final int secondBegin = 2;
	/**
	 * Static, so one value is shared by every instance; onCreate resets it to init.
	 */
	public static int m_state = init;
	public Spinner taticSpinner;
	/**
	 * Labels are indexed by policy id: the spinner id becomes m_typeId, which is sent as policyid
	 * and used again to pick the label passed to the confirmation screen.
	 */
	public final String[] tactic = { "自定义", "等资金", "自定义比例", "自定义资金" };
	public final int[] tacticVal = { 0, 1, 2, 3 };
	public LinearLayout taticItemContainer;
	public TextView avialableCapital;
	public TextView recruitment;// 招股说明
	public int m_typeId;
	public String m_stocks="";
	public String m_money;
	public String m_param="";
	/**
	 * Result sets from TCRS.buildMRS: index 0 holds the funds row read for "fundavl", and index 1
	 * holds one row per new issue, walked by genTaticItem.
	 */
	public TCRS[] m_rs;
	public static final String STKS = "stks";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.subscribe_new_stock);
		m_strReqUrl = "tc_mfuncno=500&tc_sfuncno=2";
		m_typeId = 0;
		// The codes from the STKS extra are sent unchanged in both the query and the confirmation
		// request.
		m_stocks = getIntent().getStringExtra(SubscribeNewStock.STKS);
		m_isEncryptData = true;
		m_state = init;
		taticSpinner = (Spinner) findViewById(R.id.tatic);
		avialableCapital = (TextView) findViewById(R.id.CapitalName);
		ArrayAdapter aa = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, tactic);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		taticSpinner.setAdapter(aa);
		taticSpinner.setOnItemSelectedListener(this);
		taticItemContainer = (LinearLayout) findViewById(R.id.tatic_container);
		recruitment = (TextView) findViewById(R.id.NewStockName);
	}

	@Override
	public Object buildRequestData() {
		// The query carries the trade session info and the stock codes; the reply is handled by
		// parseRequestData.
		StringBuilder req = new StringBuilder("tc_mfuncno=100&tc_sfuncno=30&");
		req.append(SystemHUB.m_tradeInfo).append("&stkcode=").append(m_stocks);
		return req.toString();
	}

	@Override
	public void parseRequestData(byte[] data, boolean error) {
		super.parseRequestData(data, error);
		if (error) {
			DialogParam dp = new DialogParam();
			dp.clear();
			dp.setActivity(-1);
			dp.setReqCode(0);
			dp.setTitleId(R.string.result_notify_title);
			dp.setMsg(SystemHUB.getCommServ().getErrorMessage());
			dp.setMainThread(false);
			showAlert(dp);
		} else {
			// Every result set is checked; the first one that reports an error shows its message
			// and returns, so m_money is not updated and FILL_CONTENT is not posted.
			m_rs = TCRS.buildMRS(data, 0);
			for(int i=0;i<m_rs.length;i++){
				if(m_rs[i].IsError()){
					DialogParam dp = new DialogParam();
					dp.clear();
					dp.setActivity(-1);
					dp.setReqCode(0);
					dp.setTitleId(R.string.result_notify_title);
					dp.setMsg(m_rs[i].getErrMsg());
					dp.setMainThread(false);
					showAlert(dp);
					return;
				}
			}
			// m_money is only set when the funds set has a row; otherwise it keeps its previous
			// value, which is null on first load, and genTaticItem then draws no rows.
			if (!ixretix.com.eno.utils.TCRS.IsEof(m_rs[0])) {
				m_money = ixretix.com.eno.utils.TCRS.toString(m_rs[0], "fundavl");
			}
			basicHandler.sendEmptyMessage(FILL_CONTENT);
		}
	}

	public void onItemSelected(AdapterView adapterView, View view, int position,
			long id) {
		// ArrayAdapter returns the position as the item id, so m_typeId is 0 to 3.
		m_typeId = (int) id;
		genTaticItem();
	}

	public void onNothingSelected(AdapterView adapterView) {

	}

	/**
	 * One EditText per issue row, in the order of m_rs[1]; btn0OnClick joins their texts in this
	 * same order.
	 */
	public List inputs = new ArrayList();

	@Override
	public void fillContent() {
		avialableCapital.setText("可用资金：" + m_money + " 元");
		genTaticItem();
	}

	public void genTaticItem() {
		if (m_typeId == 0) {
			recruitment.setText("说明：请输入每只新股的申购股数");// 描述
		} else if (m_typeId == 1) {
			recruitment.setText("说明：平均分配所有资金申购多只新股");// 描述
		} else if (m_typeId == 2) {
			recruitment.setText("说明：请输入申购相应新股的资金比例");// 描述
		} else if (m_typeId == 3) {
			recruitment.setText("说明：请输入每只新股的申购资金");// 描述
		}
		inputs.clear();
		taticItemContainer.removeAllViews();
		// The spinner can fire before the reply has arrived; the rows are rebuilt once data is
		// present.
		if (m_money == null || m_rs == null) {
			return;
		}
		while (true) {
			// When the cursor reaches the end it is rewound to the first row, so the next rebuild,
			// such as after a policy change, walks all issues again.
			if (ixretix.com.eno.utils.TCRS.IsEof(m_rs[1])) {
				m_rs[1].moveFirst();
				break;
			}
			View v = LayoutInflater.from(this).inflate(R.layout.tatic_item, null);

			TextView stkName = (TextView) v.findViewById(R.id.CapitalName);
			TextView IOName = (TextView) v.findViewById(R.id.Purchase);
			EditText Input = (EditText) v.findViewById(R.id.AddCapitalInput);
			TextView IOUnit = (TextView) v.findViewById(R.id.NewStockName);
			// The input is kept even when it is hidden for policy 1, but btn0OnClick does not read
			// the inputs for that policy.
			inputs.add(Input);

			StringBuilder stkInfo = new StringBuilder();
			stkInfo.append("股票名称：").append(m_rs[1].getUniString("stkname")).append("(")
					.append(m_rs[1].getString("stkcode")).append(") ")
							.append("\n价格：").append(m_rs[1].getString("price")).append(" 元 ")
							.append("\n上限：").append(m_rs[1].getString("maxqty")).append(" 股 ")
									.append("\n最大可申购：").append(m_rs[1].getString("maxbuy"))
											.append(" 股 ");
			stkName.setText(stkInfo.toString());
			// Policy 1 splits all funds evenly and needs no input; 0 asks for shares, 2 for a
			// percentage and 3 for an amount of money.
			if (m_typeId != 1) {
				if (m_typeId == 0) {
					IOName.setText("申购股数：");
					IOUnit.setText("股");
				} else if (m_typeId == 2) {
					IOName.setText("资金比例：");
					IOUnit.setText("％");
				} else {
					IOName.setText("拟申购资金：");
					IOUnit.setText("元");
				}
			} else
				Input.setVisibility(View.GONE);

			ixretix.com.eno.utils.TCRS.moveNext(m_rs[1]);
			taticItemContainer.addView(v);
		}
	}

	@Override
	public void redirect(int reqCode, int resCode, Intent resIntent) {
		// When the confirmation screen ends with RESULT_FIRST_USER, this screen closes too.
		if (resCode == Activity.RESULT_FIRST_USER) {
			finish();
		}
	}

	@Override
	public void btn0OnClick() {
		// The texts are joined with commas and the leading comma is removed. For example, inputs
		// "100" and "200" give ",100,200", which becomes "100,200". With no rows the string stays
		// "".
		m_param = "";
		if(m_typeId != 1){
			for(int i = 0 ;i<inputs.size();i++){
				EditText input = (EditText) inputs.get(i);
				m_param += ","+input.getText();
			}
			if(!"".equals(m_param)){
				m_param = m_param.substring(1);
			}
		}
		// The confirmation request carries the policy id, the codes, the session info and the
		// joined params. The funds and the policy label travel as extras, and the screen is
		// started with request code REDIRECT.
		Intent intent = SystemHUB.genIntent(
				"subscribeconfirm", 
				-1, 
				"申购确认", 
				"tc_mfuncno=100&tc_sfuncno=19&markets=&policyid="+m_typeId+"&codes="+m_stocks+"&"+SystemHUB.m_tradeInfo+"&params="+m_param, this);
		intent.putExtra("money", m_money);
		intent.putExtra("policy", tactic[m_typeId]);
		startActivityForResult(intent,REDIRECT);
	}

	@Override
	public void btn1OnClick() {
		
	}

}
