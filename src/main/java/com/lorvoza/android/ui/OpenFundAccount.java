/*
 * Gathers the data for a fund account opening request through a small state machine kept in
 * m_nState. onCreate fills the company lists from the company record cached in SystemHUB; if there
 * is none, it marks the lists as still to be fetched. fillContent calls makeRequest while no
 * customer data is shown, and makeRequest advances the state. buildRequestData then picks trade
 * request 48 (companies), 49 (customer record) or 44 (open account) from that state.
 * parseRequestData stores each reply, moves the state on and posts FILL_CONTENT. btn0OnClick
 * checks the form and switches to openReq to send the opening request.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvirex.ENOCoder.Hex;
import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.eno.kjava.net.ENOCommServ;

import java.util.ArrayList;
import java.util.List;

//基金开户
public class OpenFundAccount extends BasicActivity {
	public Spinner fundCompanySpinner, creditialTypeSpinner;// 基金公司选择框
	public EditText nameText, sexText, creditialNumText, contactNumText, contactAddText,
			postCodeText;
	/**
	 * Company record set, with the code in column 0 and the name in column 1. It is also stored
	 * through SystemHUB.setFundComp, so a later visit finds it cached and skips the company
	 * request.
	 */
	public TCRS m_tFundComp = null;
	public TCRS m_tCustomInfo = null;
	/**
	 * The name and code lists are always appended in pairs, so one spinner position indexes both.
	 * The pair of a placeholder name and an empty code stands for "no companies".
	 */
	public List fundCompanyNameList = new ArrayList();
	public List fundCompanyCodeList = new ArrayList();
	/**
	 * States run fundCompReq → fundCompReqSend → fundCompReqOk → CustomInfoReq → CustomInfoReqOk.
	 * openReq is set only by btn0OnClick. makeRequest performs the first and third steps, and
	 * parseRequestData performs the second and fourth.
	 */
	public static final int fundCompReq = 0;
	public static final int fundCompReqSend = 1;
	public static final int fundCompReqOk = 2;
	// 客户信息
	public static final int CustomInfoReq = 3;
	public static final int CustomInfoReqOk = 4;
	// 证件类型代码
	public static final int CardTypeReq = 5;
	// 开户
	public static final int openReq = 6;
	public int m_nState;
	
	// 证件类型名称
	public String[] creditialTypes = { "身份证", "护照", "营业执照", "军官证", "其他",
			"组织机构代码", "社会团体" };
	/**
	 * Parallel to creditialTypes by index. The chosen spinner position picks the code sent as
	 * idtype, e.g. position 5 ("组织机构代码") sends "A".
	 */
	public String[] creditialCodes = { "0", "1", "2", "3", "4", "A", "B" };
	/**
	 * Filled from the customer record reply. fillContent copies them into the form only in the
	 * CustomInfoReqOk state.
	 */
	public String name;
	public String sex;
	public String creditialNum;
	public String contactNum;
	public String contactAdd;
	public String postCode;	

	@Override
	public void onCreate(Bundle icicle) {
		m_isFirstShow = false;
		m_tFundComp = SystemHUB.getFundComp();
		// With a cached company record the state starts at fundCompReqOk, so the first makeRequest
		// asks for the customer record. Without one it starts at fundCompReq, and companies are
		// fetched first.
		m_nState = fundCompReqOk;		
		if (m_tFundComp == null){
			m_nState = fundCompReq;
		}
		else {
			if (m_tFundComp.getRecords() <= 0){
				fundCompanyNameList.add("没有相关基金公司");
				fundCompanyCodeList.add("");
			}
			else {
				// 得到请求的结果转化为列表
				m_tFundComp.moveFirst();
				while (!m_tFundComp.IsEof()) {
					fundCompanyNameList.add(m_tFundComp.toString(1)); // 基金公司名称
					fundCompanyCodeList.add(m_tFundComp.toString(0)); // 基金公司代码
					m_tFundComp.moveNext();
				}
			}						
		}
		// Runs after the lists are built. The company spinner gets its adapter later in
		// fillContent, so it reflects whichever list exists at that time.
		super.onCreate(icicle, R.layout.openfundaccount);
		fundCompanySpinner = (Spinner) findViewById(R.id.fundCompany);
		creditialTypeSpinner = (Spinner) findViewById(R.id.creditialType);
		nameText = (EditText) findViewById(R.id.name);
		sexText = (EditText) findViewById(R.id.sex);
		creditialNumText = (EditText) findViewById(R.id.creditialNum);
		contactNumText = (EditText) findViewById(R.id.contactNumber);
		contactAddText = (EditText) findViewById(R.id.contactAddress);
		postCodeText = (EditText) findViewById(R.id.postCodeText);

		// 证件类型
		ArrayAdapter creditialTypeAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, creditialTypes);
		creditialTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		creditialTypeSpinner.setAdapter(creditialTypeAdapter);
	}

	/**
	 * 填充界面内容
	 */
	public void fillContent() {
		ArrayAdapter fundAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, fundCompanyNameList);
		fundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fundCompanySpinner.setAdapter(fundAdapter);

		// Once the customer data has arrived, the form is filled and no further request is made.
		// In every other state the next request in the sequence is started.
		if (m_nState == CustomInfoReqOk) {
			nameText.setText(name);
			sexText.setText(sex);
			creditialNumText.setText(creditialNum);
			contactAddText.setText(contactAdd);
			postCodeText.setText(postCode);
		}
		else {
			// 请求数据
			while(SystemHUB.getCommServ().getIsWorking())
				;
			makeRequest();
		}
	}

	public void makeRequest() {
		// Only these two transitions happen here. openReq and the other states pass through
		// unchanged, so the state set by btn0OnClick reaches buildRequestData.
		if(m_nState == fundCompReq)
			m_nState = fundCompReqSend;
		else if(m_nState == fundCompReqOk)
			m_nState = CustomInfoReq;
		
		ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this, this,
				(byte) 0x24, true);
		SystemHUB.RequestState = 1;
		Message msg = new Message();
		// 发送消息 传递action值
		msg.what = SHOW_PROGRESS;
		basicHandler.sendMessage(msg);
	}

	public Object buildRequestData() {		
		// Each state selects the request body; any state without a case gets null.
		if(m_nState == fundCompReqSend){
			return SystemHUB.getTradeReq(48);			
		}
		else if(m_nState == CustomInfoReq) {
			return SystemHUB.getTradeReq(49);
		}
		else if (m_nState == openReq) {
			// 基金公司
			int fundCompanyPosition = fundCompanySpinner.getSelectedItemPosition();
			// The position indexes the code list because both lists were filled in step.
			String fundCompCode = (String)(fundCompanyCodeList.get(fundCompanyPosition));
			String trID = SystemHUB.getTradeReq(44);
								
			// The name and address are converted with unistr2Bytes and then Hex-encoded. The ID
			// number, postcode and phone are sent as plain text, and orgid, custid and acctype are
			// sent empty. Sex is "2" when the record says "女" and "1" otherwise.
			StringBuilder sb = new StringBuilder();
			sb
				.append("&orgid=")
				.append("")
				.append("&custid=")
				.append("")
				.append("&acctype=")
				.append("")
				.append("&tacode=")
				.append(fundCompCode)
				.append("&name=")
				.append(Hex.encode(ENOUtils.unistr2Bytes(m_tCustomInfo.getUniString("custname")) ))
				.append("&fullname=")
				.append(Hex.encode(ENOUtils.unistr2Bytes(m_tCustomInfo.getUniString("custname")) ))
				.append("&idtype=")
				.append(creditialCodes[creditialTypeSpinner.getSelectedItemPosition()])
				.append("&idno=")
				.append(m_tCustomInfo.getString("idno"))
				.append("&sex=")
				.append( m_tCustomInfo.getUniString("~sex").equals("女") ? "2" : "1")
				.append("&addr=")
				.append(Hex.encode(ENOUtils.unistr2Bytes(contactAddText.getText().toString())))
				.append("&postid=")
				.append(postCodeText.getText())
				.append("&telno=")
				.append(contactNumText.getText());
						
			return trID + sb.toString();
		}
	
		return null;
	}		

	public void parseRequestData(byte[] responseBody, boolean error) {
		super.parseRequestData(responseBody, error);
		if (!error) {
			TCRS tRs = new TCRS(responseBody);
			if (tRs.IsError()) {
				DialogParam param = new DialogParam();
				param.clear();
				param.setActivity(0);
				param.setReqCode(0);
				param.setTitleId(R.string.error);
				param.setMsg(tRs.getErrMsg());
				param.setMainThread(false);
				showAlert(param);
				return;
			}
			else{
				// A company reply is stored, shared through SystemHUB and expanded into the
				// name/code lists. The state then becomes fundCompReqOk, so the next makeRequest
				// fetches the customer record.
				if (m_nState == fundCompReqSend) {
					m_tFundComp = tRs;
					SystemHUB.setFundComp(m_tFundComp);
					if (m_tFundComp.getRecords() <= 0){
						fundCompanyNameList.add("没有相关基金公司");
						fundCompanyCodeList.add("");
					} else {
						// 得到请求的结果转化为列表
						while (!m_tFundComp.IsEof()) {
							fundCompanyNameList.add(m_tFundComp.toString(1)); // 基金公司名称
							fundCompanyCodeList.add(m_tFundComp.toString(0)); // 基金公司代码
							m_tFundComp.moveNext();
						}
						// Rewinds the shared record so the next reader, such as onCreate on a
						// later visit, starts from the first row.
						m_tFundComp.moveFirst(); // 结果游标回滚
					}
					m_nState = fundCompReqOk;
				}
				// 客户信息返回
				else if (m_nState == CustomInfoReq) {
					m_tCustomInfo = tRs;
					// An empty customer reply returns without advancing the state or posting
					// FILL_CONTENT. The form stays blank, and btn0OnClick refuses to submit.
					if (m_tCustomInfo.IsEof()){
						return ;
					}		
					name = m_tCustomInfo.getUniString("custname");
					sex = m_tCustomInfo.getUniString("~sex");
					creditialNum = m_tCustomInfo.getString("idno");
					contactAdd = m_tCustomInfo.getUniString("addr");
					postCode = m_tCustomInfo.getString("postid");
					m_nState = CustomInfoReqOk;
				}
				else{
					DialogParam param = new DialogParam();
					param.clear();
					param.setActivity(0);
					param.setReqCode(0);
					param.setTitleId(R.string.server_feedback);
					param.setMsg("基金开户申请已提交，等待确认!");
					param.setMainThread(false);
					showAlert(param);
					return ;		
				}
				
				// Posted only after the company or customer reply, so the screen is refreshed for
				// the new state.
				Message msg = new Message();
				msg.what = FILL_CONTENT;
				basicHandler.sendMessage(msg);				
				return;
			}
		} else {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.error);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			// 弹出错误信息提示框
			showAlert(param);
			return;
		}
	}

	@Override
	public void btn0OnClick() {
		// Name, sex and identity number come from the customer record, which arrives after the
		// company list; a failed or empty reply leaves nothing to send.
		if (m_tCustomInfo == null || m_tCustomInfo.IsEof()) {
			showMessage("请输入完整的信息！");
			return ;
		}
		// 做公司选择判断
		int fundCompanyPosition = fundCompanySpinner.getSelectedItemPosition();
		String fundCompCode = (String)(fundCompanyCodeList.get(fundCompanyPosition));
		// The empty code belongs to the "no companies" placeholder, so submitting is refused when
		// that entry is selected.
		if("".equals(fundCompCode)){
			showMessage("请选择要开户的基金公司!");
			return ;
		}
		
		// Only the phone, address and postcode are required from the form. The remaining fields
		// come from the customer record.
		if("".equals(contactNumText.getText().toString())
				|| "".equals(contactAddText.getText().toString())
				|| "".equals(postCodeText.getText().toString())){
			showMessage("请输入完整的信息！");
			return ;
		}
		m_nState = openReq;
		makeRequest();
	}

	@Override
	public void btn1OnClick() {
	}

}
