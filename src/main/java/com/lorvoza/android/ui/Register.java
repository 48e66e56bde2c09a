/*
 * Drives phone-number registration as a small state machine held in m_nState. The submit button
 * sets regist_reqOK and sends command 100/3, and parseRequestData stores the reply and the phone
 * number in SysParameter records 20 and 19. If record 13 is still empty it waits one second
 * through ENOTimeout; onTimeoutNotify then switches to login_reqOK and sends 100/2 with version
 * parameters, whose reply goes to LorvozaLogon.saveSystemMenu. Each outcome other than that wait
 * sets login_OK or error and shows a dialog. SystemHUB.RequestState is set to 1 before each send
 * and to 2 when a reply arrives.
 */
package com.lorvoza.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvirex.kjava.system.ENOTimeout;
import com.talvirex.kjava.system.TimeoutNotify;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.config.SysConfig;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SysParameter;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.eno.kjava.net.ENOCommServ;

public class Register extends BasicActivity implements TimeoutNotify {
	
	//注册（获取密码后的) 状态
	// 需要获取注册密码
	public static final int regist_reqOK = 1;
	// 已获取注册密码
	public static final int regist_OK = 2;
	// 需要获取demo登录参数
	public static final int login_reqOK = 3;
	// 已获取demo登录参数,并保存好了 第一个菜单
	public static final int login_OK = 4;
	// 初始状态
	public static final int init = 0;
	// 错误状态
	public static final int error = -1;
	public final int REQUEST_CODE_MAINFRAME = 1;
	public EditText regPhoneNum;
	public DialogParam param;
	public SysParameter m_ep;
	public int m_nState;
	public String m_phonenum;
	public String helpInfo;
	public String helpinfo;
	
	@Override
	public Object buildRequestData() {
		// Only the two request states add parameters; any other state sends an empty string. The
		// login query begins with "&" while the registration query does not.
		String m_strReqUrl = "";
		if(m_nState == regist_reqOK){
		m_strReqUrl += "mobile=" + regPhoneNum.getText().toString();					
		}else if(m_nState == login_reqOK){
			String curver = ixretix.com.lorvoza.android.system.SysParameter.getRecord(SystemHUB.getParameter(), 13);
			// An empty record 13 falls back to the configured system version.
			if("".equals(curver)) {
				curver = SysConfig.getSysVer();
			}
			m_strReqUrl  += "&curver=" + curver + "&lastver=" + LorvozaLogon.lastVer;
		}
		
		return m_strReqUrl;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.regist);
		Intent intent = getIntent();
		Bundle args = intent.getExtras();
		// The caller must pass a Bundle under "args" inside the extras, carrying notRegInfo and
		// helpInfo.
		Bundle b = args.getBundle("args");//得到传过来的bundle
		String msg = b.getString("notRegInfo");
		helpInfo = b.getString("helpInfo");
		regPhoneNum = (EditText) findViewById(R.id.bind_phoneNum);
		TextView sendPwd = (TextView) findViewById(R.id.reg_send_pwd_text);
		
		// The "?" placeholder in the resource text is replaced by the configured SMS text. That
		// prompt is shown only when the trimmed SMS text is longer than five characters; otherwise
		// the caller's notRegInfo message is shown.
		String sendPwdMsg = this.getResources().getString(R.string.reg_send_pwd).replace("?", SysConfig.getRegSms());
		if(SysConfig.getRegSms().trim().length() > "db  a".length())
			sendPwd.setText(sendPwdMsg);	
		else{
			sendPwd.setText(msg);
		}
		((Button) findViewById(R.id.register_notregister_button)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showAlert(2131165238,helpInfo);
			}
		});
		((Button) findViewById(R.id.register_regsubmit_button)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String tel = regPhoneNum.getText().toString();
				// The number only has to be exactly 11 characters long; its contents are not
				// checked before sending.
				if(tel.equals("") || tel.length() != 11)
				{
					showMessage(R.string.tips_telephone_tip);							
				}else{
					// The state is set before sending because buildRequestData picks the query
					// from it.
					m_nState = regist_reqOK;
					SystemHUB.RequestState = 1;
					ENOCommServ.setCommand(SystemHUB.getCommServ(), 100,3, Register.this, Register.this, Register.this, (byte)0x24, true);			
				}
			}
		});

		((Button) findViewById(R.id.register_reqcode_button)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens the platform SMS composer addressed to a fixed number, with the configured
				// SMS text as the body.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:95536"));
				intent.putExtra("sms_body", SysConfig.getRegSms());
				intent.putExtra("key_message_body", SysConfig.getRegSms());
				intent.putExtra("key_exit_on_sent", true);
				startActivity(intent);
			}
		});
		m_isFirstShow=false;
		
		m_nState = init;
		m_ep = SystemHUB.getParameter();
		//如果获取到了就直接显示
		//可能返回为null
		m_phonenum = ixretix.com.lorvoza.android.system.SysParameter.getRecord(m_ep, 19);	
		if(m_phonenum != null)
			regPhoneNum.setText(m_phonenum);
	}

	@Override
	public void onTimeoutNotify(int timeoutID) {
		// timeoutID is ignored; any wakeup moves to the login step and sends command 100/2.
		SystemHUB.RequestState = 1;
		m_nState = login_reqOK;
		ENOCommServ.setCommand(SystemHUB.getCommServ(), 100,2, Register.this, Register.this, Register.this, (byte)0x24, true);
	}

	@Override
	public void parseRequestData(byte[] data, boolean bError) {
		SystemHUB.RequestState = 2;
		if (bError) {
			m_nState = error;
			param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.tips_info);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());		
			param.setMainThread(false);
			showAlert(param);
		}else {
			if(m_nState == regist_reqOK){
				TCRS regRecord = new TCRS(data);
				// A reply that reports an error or holds no row is treated as a failed
				// registration.
				if(regRecord.IsError() || ixretix.com.eno.utils.TCRS.IsEof(regRecord))
				{
					m_nState = error;
					param = new DialogParam();
					param.clear();
					param.setActivity(0);
					param.setReqCode(0);
					param.setTitleId(R.string.tips_info);
					param.setMsg(regRecord.getErrMsg());		
					param.setMainThread(false);
					showAlert(param);
				}else{
					try {
						// Field 0 of the first row is stored in record 20 and the typed number in
						// record 19; an exception while saving is swallowed and the flow
						// continues.
						m_ep.saveRecord(20, ixretix.com.eno.utils.TCRS.toString(regRecord, 0));
						m_phonenum = regPhoneNum.getText().toString();
						m_ep.saveRecord(19, m_phonenum);
					} catch (Exception e) {
					}
					// Record 13 decides the next step. When it is empty, m_nState stays
					// regist_reqOK and a wakeup after 1000 ms with id -1 calls onTimeoutNotify;
					// otherwise registration finishes at once.
					String curver = ixretix.com.lorvoza.android.system.SysParameter.getRecord(SystemHUB.getParameter(), 13);
					if("".equals(curver))
					{
						// 稍后再获取菜单
						ENOTimeout.wakeupAfter(Register.this, -1, 1000);
					}else{
						m_nState = login_OK;
						param = new DialogParam();
						param.clear();
						// Success dialogs use activity 1 and request code 1; the error dialogs use
						// 0 for both.
						param.setActivity(1);
						param.setReqCode(1);
						param.setMsgId(R.string.reg_ok);						
						param.setMainThread(false);
						showMessage(param);
					}					
				}
			}else if(m_nState == login_reqOK){
				// The menu reply counts as success only when saveSystemMenu returns true;
				// otherwise a parse error message is shown.
				if(LorvozaLogon.saveSystemMenu(data))
				{
					m_nState = login_OK;	
					param = new DialogParam();
					param.clear();
					param.setActivity(1);
					param.setReqCode(1);
					param.setMsgId(R.string.reg_ok);	
					param.setMainThread(false);
					showMessage(param);
					return ;
				}else{
					m_nState = error;
					param = new DialogParam();
					param.clear();
					param.setActivity(0);
					param.setReqCode(0);
					param.setMsgId(R.string.err_msg_login_parse);		
					param.setMainThread(false);
					showMessage(param);
				}
			}
		}
	}
}
