/*
 * Confirms and submits one fund order: subscription, purchase, redemption, switch or cancellation,
 * chosen by the int "act" intent extra. onCreate shows the order fields read from the request URL,
 * the first button disables the buttons and sends the request, and parseRequestData turns the
 * reply into a notice. A reply error containing -88001 opens a risk dialog, and its Continue
 * button clears checkRiskFlg and resends, so a retried subscription or purchase carries
 * chkriskflag=0.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

public class FundOperationConfirm extends BasicActivity {
	/**
	 * Trade-type codes compared against the act extra; the default 0 matches none of them.
	 */
	public static final int RG = 1;
	public static final int SG = 2;
	public static final int SH = 3;
	public static final int ZH = 4;
	public static final int CD = 5;
	
	/**
	 * Sent as chkriskflag only for RG and SG; it is 1 on the first try and becomes 0 once the user
	 * accepts the risk dialog.
	 */
	public int checkRiskFlg = 1;
	public TextView tradeInfo;
	public int tradeType = 0;
	public String message;
	
	@Override
	public void btn0OnClick() {
		// All four buttons are disabled before sending so a second tap does not resubmit the
		// order.
		btn0.setEnabled(false);
		btn1.setEnabled(false);
		btn2.setEnabled(false);
		btn3.setEnabled(false);
		makeRequest();
	}

	@Override
	public Object buildRequestData() {
		TCRS _tcrsInfo = SystemHUB.getTradeLoginRes();
		// If the login result's cursor is at the end, it is rewound so that fundid is read from
		// the first row.
		if (ixretix.com.eno.utils.TCRS.IsEof(_tcrsInfo)) {
			_tcrsInfo.moveFirst();
		}
		String _strParamX = "&fundid=" + ixretix.com.eno.utils.TCRS.toString(_tcrsInfo, "fundid");
		// The risk flag is placed in front only for subscriptions and purchases, e.g. SG with
		// checkRiskFlg 1 gives m_strReqUrl + "&chkriskflag=1&fundid=" + the account's fundid.
		if (tradeType == SG || tradeType == RG) {
			_strParamX = ("&chkriskflag=" + checkRiskFlg) + _strParamX;
		}
		return m_strReqUrl + _strParamX;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		tradeInfo = new TextView(this);
		super.onCreate(savedInstanceState, tradeInfo);
		needRefreshOnStartFlg = false;
		m_isFirstShow = false;
		// A missing extra gives 0, which leaves the shown message empty and leaves the risk flag
		// out of the request.
		tradeType = getIntent().getIntExtra("act", 0); 
		String _strMsg = "";
		switch (tradeType) {
		case RG:
			_strMsg = "交易类型：基金认购 \n" +
					  "基金代码：" + ENOUtils.getURLParam(m_strReqUrl, "ofcode") + "\n" +
					  "基金名称：" + ENOUtils.getURLParam(m_strReqUrl, "fundname") + "\n" +
					  "认购金额：" + ENOUtils.getURLParam(m_strReqUrl, "orderamt");
			break;
		case SG:
			_strMsg = "交易类型：基金申购 \n" +
					  "基金代码：" + ENOUtils.getURLParam(m_strReqUrl, "ofcode") + "\n" +
					  "基金名称：" + ENOUtils.getURLParam(m_strReqUrl, "fundname") + "\n" +
					  "申购金额：" + ENOUtils.getURLParam(m_strReqUrl, "orderamt");
			break;
		case SH:
			_strMsg = "交易类型：基金赎回 \n" +
					  "基金代码：" + ENOUtils.getURLParam(m_strReqUrl, "ofcode") + "\n" +
					  "基金名称：" + ENOUtils.getURLParam(m_strReqUrl, "fundname") + "\n" +
					  "赎回份额：" + ENOUtils.getURLParam(m_strReqUrl, "orderqty");
			break;
		case ZH:
			_strMsg = "交易类型：基金转换 \n" +
					  "转出代码：" + ENOUtils.getURLParam(m_strReqUrl, "ofcode") + "\n" +
					  "转出名称：" + ENOUtils.getURLParam(m_strReqUrl, "fundname") + "\n" +
					  "转入代码：" + ENOUtils.getURLParam(m_strReqUrl, "otherofcode") + "\n" +
					  "转入名称：" + ENOUtils.getURLParam(m_strReqUrl, "othername") + "\n" +
					  "转换份额：" + ENOUtils.getURLParam(m_strReqUrl, "orderqty");
			break;
		case CD:
			_strMsg = "交易类型：基金撤单 \n" +
					  "基金代码：" + ENOUtils.getURLParam(m_strReqUrl, "ofcode") + "\n" +
					  "基金名称：" + ENOUtils.getURLParam(m_strReqUrl, "fundname");
			break;
		}
		tradeInfo.setText(_strMsg);
		tradeInfo.setTextColor(Color.WHITE);
		tradeInfo.setTextSize(20);
		m_isEncryptData = true;
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case 21 :
			return new AlertDialog.Builder(this)
				.setTitle(R.string.strNotice)
				.setMessage("您的风险承受能力低于此基金的风险级别，您确认要执行此委托？")
				.setPositiveButton(R.string.strContinue, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// The flag must be cleared before resending so that buildRequestData puts
						// chkriskflag=0 into the retry.
						checkRiskFlg = 0;
						makeRequest();
					}
				})
				.setNegativeButton(R.string.strCancel, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();		
						// Declining closes the screen without resending the order.
						finish();
					}
				})
				.create();
		}
		return super.onCreateDialog(id);
	}
	
	@Override
	public void parseRequestData(byte[] dat, boolean netError) {
		super.parseRequestData(dat, netError);
		if (netError) {
			// A network failure reports RESULT_CANCELED to the caller and shows the communication
			// layer's error text.
			setResult(RESULT_CANCELED);
			DialogParam _dp = new DialogParam();
			_dp.clear();
			_dp.setActivity(-1);
			_dp.setReqCode(0);
			_dp.setTitleId(R.string.strTipDialogTitle);
			_dp.setMsg(SystemHUB.getCommServ().getErrorMessage());
			_dp.setMainThread(false);
			showAlert(_dp);
			return;
		}

		// The reply is parsed as a TCRS record set, and an error reply is then split by whether it
		// carries the risk-level code.
		TCRS _tcrsData = new TCRS(dat);
		if (_tcrsData.IsError()) {
			String errMsg = _tcrsData.getErrMsg();
			if (errMsg.contains("-88001")) {
				// risk level check failed: ask the user to confirm
				basicHandler.sendEmptyMessage(SHOW_CHOICE);
				return;
			} else {
				// Any other server error also reports RESULT_CANCELED and shows the server's own
				// message.
				setResult(RESULT_CANCELED);
				DialogParam _dp = new DialogParam();
				_dp.clear();
				_dp.setActivity(-1);
				_dp.setReqCode(0);
				_dp.setTitleId(R.string.strTipDialogTitle);
				_dp.setMsg(_tcrsData.getErrMsg());
				_dp.setMainThread(false);
				showAlert(_dp);
				return;
			}
		}
		
		String str = "";
		switch (tradeType) {
			case RG:
				str = "认购已提交,请在当日委托中查询！";
				break;
			case SG:
				str = "申购已提交,请在当日委托中查询！";
				break;
			case SH:
				str = "赎回已提交,请在当日委托中查询！";
				break;
			case ZH:
				str = "转换已提交,请在当日委托中查询！";
				break;
			case CD:
				str = "撤单已提交,请在当日委托中查询！";
				break;
		}
		
		// Only a successful submission returns RESULT_FIRST_USER, which lets the caller tell it
		// apart from the cancelled cases.
		setResult(RESULT_FIRST_USER);
		DialogParam _dp = new DialogParam();
		_dp.clear();
		_dp.setActivity(-1);
		_dp.setReqCode(0);
		_dp.setTitleId(R.string.strNotice);
		_dp.setMsg(str);
		_dp.setMainThread(false);
		showAlert(_dp);
	}

	@Override
	public void showChoice() {
		// Dialog 21 is the risk confirmation built in onCreateDialog.
		showDialog(21);
	}
}
