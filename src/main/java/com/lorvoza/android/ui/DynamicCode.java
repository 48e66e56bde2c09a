/*
 * Shows the dynamic-code accounts stored in the local parameter database and lets the user apply
 * for a phone token, read its usage instructions or confirm generating a code. onCreate picks the
 * layout from how many stored records there are, and the chosen account is kept in
 * selectedAccount. The reply to the encrypted request in m_strReqUrl is parsed into Constants.STR0
 * and STR1. fillContent then puts STR0 into the instructions dialog's view. onStart skips the
 * refresh once either text is present.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dc.DCAlgorithm;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.Constants;

import ixretix.com.lorvoza.android.system.SysParameter;

import java.util.Date;

/**
 * 动态令牌/手机令牌获取页面
 *
 */
public class DynamicCode extends BasicActivity {

	public TextView infoText;
	public TextView phoneNumText;
	public Spinner dynAccountsSpinner;
	public TextView textView, dynCodeText;
	/**
	 * Inflated instructions layout used as the body of the SHOW_DYNCOD_INSTR dialog; textView
	 * belongs to it, not to the activity layout.
	 */
	public View view = null;
	public AlertDialog dialog;
	public boolean isReg = false;
	/**
	 * Account whose seed factor showDynCode reads; set from the single stored record or from the
	 * spinner selection.
	 */
	public String selectedAccount; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		m_isEncryptData = true;
		super.onCreate(savedInstanceState, R.layout.dynamic_code);
		
		this.m_strReqUrl = "tc_mfuncno=100&tc_sfuncno=5";

		view = LayoutInflater.from(this).inflate( R.layout.dynamic_code_info, null );
		textView = (TextView) view.findViewById(R.id.dynamic_code_info);

		new DCAlgorithm();
		infoText = (TextView) findViewById(R.id.dynamic_code_info);
		phoneNumText=(TextView)findViewById(R.id.dynamic_code_phone_number_tip);
		dynAccountsSpinner=(Spinner)findViewById(R.id.tokenIdsSpinner);
		Cursor cursorCodeAccs = SystemHUB.getParameter().getAllDynCodRecords();
		
		if( cursorCodeAccs != null && cursorCodeAccs.getCount() >= 1 ) {
			
			new Date();
			// With more than one record, the spinner is bound to the cursor's account column. The
			// cursor stays open because the listener reads column 1 of the chosen row.
			if( cursorCodeAccs.getCount() > 1 ) {
				infoText.setText(R.string.dynamic_code_hasReg);
				phoneNumText.setText("令牌绑定手机号为："+ SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.PHONENUM));
				SimpleCursorAdapter accAdapter=new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, 
						cursorCodeAccs, new String[]{ "account" }, new int[]{ android.R.id.text1 });
				accAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				dynAccountsSpinner.setAdapter(accAdapter);
				dynAccountsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> pv, View v, int position, long id) {
						cursorCodeAccs.moveToPosition(position);
						selectedAccount=cursorCodeAccs.getString(1);
					}
					@Override
					public void onNothingSelected(AdapterView<?> pv) {}
				});

			} else if( cursorCodeAccs.getCount() == 1 ) {
				// With exactly one record, the spinner is hidden and that account is selected
				// directly, so the cursor can be closed right away.
				cursorCodeAccs.moveToFirst();

				dynAccountsSpinner.setVisibility(View.GONE);
				infoText.setText("账号："+cursorCodeAccs.getString(1));
				selectedAccount=cursorCodeAccs.getString(1);
				cursorCodeAccs.close();
				phoneNumText.setText("令牌绑定手机号为："+ SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.PHONENUM));
			} else {
				infoText.setText( R.string.dynamic_code_notReg );
				dynAccountsSpinner.setVisibility(View.GONE);
				phoneNumText.setVisibility(View.GONE);
			}
			
		} else {
			// No cursor or no records: btn2 is disabled because no account is stored.
			if (cursorCodeAccs != null) cursorCodeAccs.close();
			dynAccountsSpinner.setVisibility(View.GONE);
			// 提示用户先申请动态令牌
			infoText.setText( R.string.dynamic_code_notReg );
			btn2.setEnabled(false);
		}
	}

	@Override
	public void onStart() {
		// Once either text has been loaded, for example on an earlier visit, needRefreshOnStartFlg
		// is cleared before the base onStart runs.
		if( Constants.STR0.length() > 0 || Constants.STR1.length() > 0 ) {
			this.needRefreshOnStartFlg = false;
		}
		super.onStart();
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		
		switch(id){
		case SHOW_DYNCOD_INSTR:
			// The text is taken from STR0 each time this dialog is built.
			textView.setText( Constants.STR0 );

			dialog = new AlertDialog.Builder(this)
				.setTitle("手机令牌使用说明")
				.setView(view)
				.setPositiveButton( R.string.m_OK, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
			return dialog;
			
		
			case SHOW_DYNCOD_GEN_INSTR:
				// Confirmation before a code is generated; OK dismisses and calls showDynCode,
				// Cancel only dismisses.
				return new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_alert)
					.setTitle("重要提示")
					.setMessage("请在需要时生成口令。")
					.setPositiveButton(R.string.m_OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							showDynCode();
						}
					})
					.setNegativeButton(R.string.m_CANCEL, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create();
		}
		return super.onCreateDialog(id);
	}
	
	@Override
	public void setBtnsText(){
		btn0.setText("申请");
		btn1.setText("说明");
		btn2.setText("键盘");
		btn3.setText(R.string.m_Back);
	}
	
	@Override
	public void btn0OnClick() {
		Intent intent = SystemHUB.genIntent("appdyncode", 0, "申请手机令牌", "", this );
		this.startActivityForResult(intent, REDIRECT);

	}

	@Override
	public void btn1OnClick() {
		// Instructions open only after STR0 has been loaded.
		if( Constants.STR0.length() < 1 ) return;

		showDialog(SHOW_DYNCOD_INSTR);
	}
	
	@Override
	public void fillContent() {
		textView.setText( Constants.STR0 );
	}
	
	public void showDynCode(){
		// An account of length 0 or 1 counts as unregistered and only a message is shown.
		if(selectedAccount.length() >1){
			Cursor seedFactor = SystemHUB.getParameter().getAccSeedFactor(selectedAccount);
			seedFactor.moveToFirst();
			seedFactor.close();
		}else{
			showMessage(R.string.dynamic_code_notReg);
		}		
	}

	@Override
	public void parseRequestData( byte[] data, boolean nError  ) {
		super.parseRequestData(data, nError);

		if (nError) {
			DialogParam dp = new DialogParam();
			dp.clear();
			dp.setActivity(0);
			dp.setReqCode(0);
			dp.setTitleId(R.string.m_Error);
			dp.setMsg(SystemHUB.getCommServ().getErrorMessage());
			dp.setMainThread(false);
			showAlert(dp);
			return;
		}

		TCRS tcrs = new TCRS(data);
		// A reply with an error is skipped silently, but FILL_CONTENT is still posted. With
		// several records, the last record's direction and riskinfo are kept.
		if(!tcrs.IsError()){ 
			tcrs.moveFirst();
			while (!ixretix.com.eno.utils.TCRS.IsEof(tcrs)) { 
				Constants.STR0= ixretix.com.eno.utils.TCRS.toString(tcrs, "direction");
				Constants.STR1= ixretix.com.eno.utils.TCRS.toString(tcrs, "riskinfo");
				ixretix.com.eno.utils.TCRS.moveNext(tcrs);
			}
		}
		
		basicHandler.sendEmptyMessage(FILL_CONTENT);
	}
	
}
