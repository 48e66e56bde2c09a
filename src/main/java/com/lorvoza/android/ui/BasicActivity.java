/*
 * Provides a base Activity for windows that load their content from a request URL, wrapping a
 * subclass's body view in a shared frame with a custom title bar, a title progress indicator and
 * four bottom buttons. onCreate reads the URL, title and window id from the Intent, and
 * makeRequest hands this object to the shared ENOCommServ as request builder, response parser and
 * notifier. The response then arrives in parseRequestData. SystemHUB.RequestState is shared with
 * the auto-refresh timer: it is 1 while a request is out and 2 after a response, and the timer
 * counts it up towards the next request. Work started off the UI thread reaches the screen only
 * through basicHandler, with its values carried in a Bundle, while typed codes go through
 * OnAccelerate to open other windows via SystemHUB.switchToWnd.
 */
package com.lorvoza.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvirex.kjava.net.NetNotifier;
import com.talvirex.protocol.ENOBodyBuilder;
import com.talvirex.protocol.ENOBodyParser;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.Constants;
import com.lorvoza.android.utils.Utils;

import ixretix.com.eno.kjava.net.ENOCommServ;
import ixretix.com.lorvoza.android.system.SysParameter;

import java.util.Timer;
import java.util.TimerTask;

public class BasicActivity extends Activity implements ENOBodyBuilder,
		ENOBodyParser, NetNotifier {

	/**
	 * These ids share values across separate id spaces, each read by its own switch: handler
	 * message codes in basicHandler, dialog ids in onCreateDialog and onPrepareDialog, and
	 * activity request codes in onActivityResult. For example, HIDE_PROGRESS, CODE_INPUT and
	 * GET_RESULT are all 4 without clashing.
	 */
	public static final int SHOW_MESSAGE = 0;
	public static final int SHOW_ALERT_INT = 1;
	public static final int SHOW_ALERT_STR = 2;
	public static final int TRADE_LOGIN = 0;
	public static final int CHOICE_MR = 1;
	public static final int CHOICE_CS = 3;
	public static final int REDIRECT = 3;
	public static final int GET_RESULT = 4;
	public static final int PARAMSETTING = 5;
	public static final int MATCH_STK_LIST = 5;
	public static final int MULTIACC = 6;
	public static final int TECH_TYPE = 7;
	public static final int JTL_OPER = 8;
	public static final int CHOICE_FUND_SELECTED = 9;
	public static final int CHOICE_FUND_SELECTED_ITEM = 10;
	public static final int CHOICE_FUND_RANK = 11;
	public static final int CHOICE_FUND_RANK_ITEM = 12;
	public static final int FUND_CODE_INPUT = 13;
	public static final int CHOICE_HISPRICE_STK = 2;
	public static final int CHOICE_HISPRICE_MRK_IDX = 14;
	public static final int CHOICE_MY_STOCK = 15;
	public static final int CHOICE_APPLY_NEW_STK = 16;
	public static final int CHOOSE_NEW_STK = 17;
	public static final int CHOICE_LOCATION_QUERY = 18;
	public static final int REQUEST_CODE_MAINFRAME = 1;
	public static final int REQUEST_CODE_REGISTER = 2;
	public static final int SHOW_PROGRESS = 5;
	public static final int HIDE_PROGRESS = 4;
	public static final int INPUT_LOCATION = 20;
	public static final int SHOW_CHOICE = 21;

	public static final int SHOW_DYNCOD_WARN = 22;
	public static final int SHOW_DYNCOD_APP_SUCCESS = 23;
	public static final int SHOW_DYNCOD_INSTR = 24;
	public static final int SHOW_DYNCOD_GEN_INSTR = 25;
	public static final int SHOW_ENTER_DYNCOD_WARN = 26;
	public static final int PX_61 = 100;
	public static final int PX_62 = 101;
	public static final int PX_63 = 102;
	public static final int PX_64 = 103;
	public static final int PX_65 = 104;
	public static final int PX_66 = 105;
	public static final int PX_67 = 106;
	public static final int PX_68 = 107;

	public static final int FK_03 = 123;
	public static final int FK_04 = 124;
    public static final int FK_05 = 125;
    public static final int FK_06 = 126;

	public static final int FK_11 = 131;
	public static final int FK_12 = 132;

	public static final int NO_INTERNET_CONNECTION = 27;
	public static final int GOLDEN_FINANCING_WARM= 28;
	public static final int NOT_1K_TIME=29;

	public static final int CANDLE_PERIOD = 6;
	public static final int CODE_INPUT = 4;
	public static final int FILL_CONTENT = 6;
	
	/**
	 * QUIT_APP is a dialog id. Of the string keys below, UID, REQ_URL and WIN_TITLE are the Intent
	 * extra keys read in onCreate, and YES and NO are compared with the auto-refresh settings in
	 * makeRefresh.
	 */
	public static final int QUIT_APP = -1;
	public static final String NEED_LOGIN = "l";
	public static final String LOGOUT = "-1";
	public static final String YES = "1";
	public static final String NO = "0";
	public static final String TRADETYPE = "t";
	public static final String TRADEPARAM = "p";
	public static final String WIN_TITLE = "w";
	public static final String UID = "u";
	public static final String REQ_URL = "r";
	public static final String ALIAS = "a";
	public String alertTitle;
	public String alertMessage;
	public float startX, curX, endX;
	public float startY, curY, endY;
	public int nUID;

	public ProgressBar progressBar;
	public ProgressBar titleProgress;
	/**
	 * Rebuilt for each off-thread message in showAlert and showMessage, so a message still queued
	 * in basicHandler keeps its own values.
	 */
	public Bundle handlerData = new Bundle();
	/**
	 * Starts true so the first onStart issues a request; parseRequestData clears it, so returning
	 * to this window later does not request again.
	 */
	public boolean needRefreshOnStartFlg = true;
	/**
	 * Set when a handled message carries act -1, and cleared nowhere in this class, so from then
	 * on pressing OK on a SHOW_MESSAGE dialog also finishes the activity.
	 */
	public boolean closeWinOnError = false;
	public boolean m_isFirstShow = true;
	public TextView titleText;
	public Button btn0, btn1, btn2, btn3;
	public LinearLayout btnBar;

	public int m_nWndID;
	/**
	 * Must be true for the refresh timer to issue requests; the timer itself only counts ticks.
	 */
	public boolean m_isRefresh;
	public Timer m_refreshTimer = null;
	public boolean timerCome = false;
	public boolean m_isEncryptData;
	public boolean m_isStockInfo;
	public boolean m_isInputCode;

	public String m_strReqUrl = null;
	public String m_tickerParam = "&custid=";

	public boolean m_islogonoage = false;
	public Instrumentation instru = new Instrumentation();

	/**
	 * Sets the same two fields that onCreate otherwise fills from the Intent, and always returns
	 * true.
	 */
	public boolean initVar(int wndID, String strIn) {
		m_nWndID = wndID;
		m_strReqUrl = strIn;
		return true;
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity, which
	 * is the UI thread. That is why timer and network code post here instead of touching views
	 * directly.
	 */
	public Handler basicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
			case SHOW_MESSAGE:
				showMessage(b.getString("msgVal"));
				break;
			case SHOW_ALERT_INT:
				showAlert(b.getInt("titId"), b.getInt("msgId"));
				break;
			case SHOW_ALERT_STR:
				showAlert(b.getInt("titId"), b.getString("msgVal"));
				break;
			case HIDE_PROGRESS:
				titleProgress.setVisibility(View.INVISIBLE);
				break;
			case SHOW_PROGRESS:
				titleProgress.setVisibility(View.VISIBLE);
				break;
			case FILL_CONTENT:
						fillContent();
				break;
			case SHOW_CHOICE:
				showChoice();
			default:
				break;
			}
			// Messages sent with sendEmptyMessage carry an empty Bundle, so act and reqCode read
			// as 0 and neither branch below runs.
			int act = b.getInt("act");
			int reqCode = b.getInt("reqCode");
			if (act == -1) {
				closeWinOnError = true;
			}
			// Both values must be positive: act picks the activity class through
			// DialogParam.getActivity, and reqCode comes back as requestCode in onActivityResult.
			if (act > 0 && reqCode > 0) {
				Intent it = new Intent(SystemHUB.mCtx, DialogParam.getActivity(act));
				it.putExtra("args", b.getBundle("postData"));
				startActivityForResult(it, reqCode);
			}
			super.handleMessage(msg);
		}
	};

	

	/*公共方法，点击加速的响应*/
	public void OnAccelerate(String cmd) {
		// Short codes are padded and re-entered, so every padded code ends in the 5- or
		// 6-character branch. The two-character commands compared further down are reached only
		// when the length is none of 3, 4, 5 or 6, and an unmatched command does nothing.
		int len = cmd.length();
		if(Utils.isStkPY(cmd))
		{
			SystemHUB.switchToWnd("fschart", -1, "分时图", "tc_mfuncno=31000&tc_sfuncno=1&code=" + cmd, this);
			
		}
		else
		{
		// A 3-digit code gets "600" in front: "001" becomes "600001", and the recursive call then
		// takes the 6-character branch.
		if(len==3)
		{
			OnAccelerate("600"+cmd);
		}
		//如果长度为4，补上“00”,找出深市的代码
		else if(len==4)
		{
			OnAccelerate("00"+cmd);
		}
		else if(len==6||len==5)
		{
			// When a subclass sets m_isInputCode, the code is handed to its setStkCode hook
			// instead of opening the chart window.
			if(m_isInputCode){
				setStkCode(cmd);
			}else{
				SystemHUB.switchToWnd("fschart", -1, "分时图", "tc_mfuncno=31000&tc_sfuncno=1&code=" + cmd, this);			
			}
		}
		else if(cmd.compareTo("61")==0)
			accView(PX_61);
		else if(cmd.compareTo("62")==0)
			accView(PX_62);
		else if(cmd.compareTo("63")==0)
			accView(PX_63);
		else if(cmd.compareTo("64")==0)
			accView(PX_64);
		else if(cmd.compareTo("65")==0)
			accView(PX_65);
		else if(cmd.compareTo("66")==0)
			accView(PX_66);
		else if(cmd.compareTo("67")==0)
			accView(PX_67);
		else if(cmd.compareTo("68")==0)
			accView(PX_68);
		else if(cmd.compareTo("03")==0)
			accView(FK_03);
		else if(cmd.compareTo("04")==0)
			accView(FK_04);
		else if(cmd.compareTo("05")==0)
			accView(FK_05);
		else if(cmd.compareTo("06")==0)
			accView(FK_06);
		else if(cmd.compareTo("11")==0)
			accView(FK_11);
		else if(cmd.compareTo("12")==0)
			accView(FK_12);
		
		}
	}
	
	/*
	 * 直接到各个不同的界面
	 */
	public void accView(int choice) {
				// Each case opens a window through SystemHUB.switchToWnd with a fixed window key,
				// title and query string; the ranking cases differ only in their market and type
				// pairs.
				switch(choice){
				
				case PX_61:
					SystemHUB.switchToWnd("pxhq", -1, "排行榜", "market=2^沪市&type=100^A股&tc_mfuncno=31000&tc_sfuncno=3",this);
					break;
				case PX_62:
					SystemHUB.switchToWnd("pxhq", -1, "排行榜", "market=2^沪市&type=101^B股&tc_mfuncno=31000&tc_sfuncno=3",this);
					break;
				case PX_63:
					SystemHUB.switchToWnd("pxhq", -1, "排行榜", "market=1^深市&type=100^A股&tc_mfuncno=31000&tc_sfuncno=3",this);
					break;
				case PX_64:
					SystemHUB.switchToWnd("pxhq", -1, "排行榜", "market=1^深市&type=101^B股&tc_mfuncno=31000&tc_sfuncno=3",this);
					break;
				case PX_65:
					SystemHUB.switchToWnd("pxhq", -1, "排行榜", "market=1|2^深沪&type=6^债券&tc_mfuncno=31000&tc_sfuncno=3",this);
					break;
				case PX_66:
					SystemHUB.switchToWnd("pxhq", -1, "排行榜", "market=1|2^深沪&type=4^基金&tc_mfuncno=31000&tc_sfuncno=3",this);
					break;
				case PX_67:
					SystemHUB.switchToWnd("pxhq", -1, "排行榜", "market=1|2^深沪&type=103^开放式基金&tc_mfuncno=31000&tc_sfuncno=3",this);
					break;
				case PX_68:
					SystemHUB.switchToWnd("pxhq", -1, "排行榜", "market=1|2^深沪&type=5^权证&tc_mfuncno=31000&tc_sfuncno=3",this);
					break;
				case FK_03:
					SystemHUB.switchToWnd("fschart", -1, "分时图", "tc_mfuncno=31000&tc_sfuncno=1&code=000001.2" , this);
					break;
				case FK_04:
					SystemHUB.switchToWnd("fschart", -1, "分时图", "tc_mfuncno=31000&tc_sfuncno=1&code=399001.1" , this);
					break;
				case FK_06:
					SystemHUB.switchToWnd("zxhq", -1, "我的股票", "tc_mfuncno=31000&tc_sfuncno=4" , this);
					break;
	            // Choices with no case here, such as FK_05, FK_11 and FK_12 as passed from
	            // OnAccelerate, fall through and open nothing.
	            default:
	                break;
				}
			 }
	

	/*
	 * 每333ms判断当前是否有网络请求，若没有判断是否需要刷新，若须要刷新再判断闲暇时间是否到，到就刷新
	 */
	public void beginRefreshSchedule() {

		// The null check makes repeated calls harmless, since only one timer ever runs;
		// endRefreshSchedule resets it so the schedule can be started again.
		if (m_refreshTimer == null) {
			m_refreshTimer = new Timer();
			// The first tick comes after 1000 ms, then one every 333 ms. Ticks run on the Timer's
			// own thread, not the UI thread.
			m_refreshTimer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					makeRefresh();
				}
			}, 1000, 333);
		}
	}

	public void endRefreshSchedule() {
		if (m_refreshTimer != null) {
			// Cancelling stops further ticks, but a request already handed to ENOCommServ still
			// completes through parseRequestData.
			m_refreshTimer.cancel();
			m_refreshTimer = null;
		}
	}

	public void makeRefresh() {

		// Both settings are read again on every tick, so a change takes effect without restarting
		// the timer. A REFRESH_WAIT value that is not an integer makes Integer.parseInt throw on
		// the timer thread.
		String isAutoRefresh = SysParameter.getRecord(
				SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.AUTO_REFRESH);
		String refreshTime = SysParameter.getRecord(SystemHUB.getParameter(),
				com.lorvoza.android.system.SysParameter.REFRESH_WAIT);
		int Time = Integer.parseInt(refreshTime);
		// A tick does nothing while a request is in flight (RequestState 1), when this window has
		// no refresh, or when either auto-refresh switch is off.
		if (m_isRefresh && SystemHUB.RequestState != 1
				&& isAutoRefresh.equals(BasicActivity.YES)
				&& !SystemHUB.isAutoRefresh.equals(BasicActivity.NO)) {
			// Three ticks of 333 ms make about one second, so Time counts seconds. With
			// REFRESH_WAIT "5", the threshold is 15: starting at 2 after a response, 13 ticks
			// raise the state to 15 and the 14th fires, about 4.7 s later.
			if (SystemHUB.RequestState >= Time * 3) {
				// Posted rather than set directly because this runs on the timer thread.
				basicHandler.sendEmptyMessage(SHOW_PROGRESS);
				makeRequest();
			} else {
				SystemHUB.RequestState++;
			}
		}
	}

	public void hideMainProgressBar() {
		// Needs setMainProgressBar to have run first, since progressBar is created only there.
		progressBar.setVisibility(View.GONE);
	}

	public void setMainProgressBar() {
		// addContentView places the bar over the existing content, centred by the RelativeLayout
		// rules, without replacing the layout set in onCreate.
		progressBar = new ProgressBar(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addContentView(progressBar, layoutParams);
	}

	/**
	 * Empty hook, reached from OnAccelerate when m_isInputCode is set, for subclasses that take a
	 * code as input.
	 */
	public void setStkCode(String stkCode){	
	}

	/**
	 * Needs btn0 to btn3, which are assigned in onCreate before it calls this.
	 */
	public void setBtnsText() {
		btn0.setText(R.string.str_xad);
		btn1.setText(R.string.str_shua);
		btn2.setText(R.string.str_jap);
		btn3.setText(R.string.str_fan);
	}

	public void btn0OnClick() {
	}

	/**
	 * Reloads the current URL on demand, using the same path as the refresh timer.
	 */
	public void btn1OnClick() {
		makeRequest();
	}

	public void btn2OnClick() {
			// Opens the code-input dialog; the entered code then goes to OnAccelerate.
			showInputDialog(R.string.str_input_stk_hint,CODE_INPUT);
	}

	public void btn3OnClick() {
		finish();
	}

	public void fillContent() {
	}

	public void showInputDialog(int msgId,int dialogId) {
		// The title is stored in a field because onCreateDialog and onPrepareDialog read it, not
		// the arguments.
		this.alertTitle = getResources().getString(msgId);
		showDialog(dialogId);
	}
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are created once by onCreateDialog and reused, so SHOW_MESSAGE must set
		// its title and message again here or later alerts would show the first text. CODE_INPUT
		// has no case, so its title stays as it was at first creation.
		switch (id) {
		case QUIT_APP:
			((AlertDialog) dialog).setTitle(R.string.str_hint);
			((AlertDialog) dialog).setMessage(getString(R.string.str_quit_hint));

			break;
		case SHOW_MESSAGE:
			((AlertDialog) dialog).setTitle(alertTitle);
			((AlertDialog) dialog).setMessage(alertMessage);
		default:
			break;
		}

	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Only SHOW_MESSAGE is built here and CODE_INPUT returns early, so any other id yields
		// null unless a subclass handles it.
		Dialog ret = null;
		switch (id) {
		case SHOW_MESSAGE:
			ret = new AlertDialog.Builder(this)
					.setTitle(alertTitle)
					.setMessage(alertMessage)
					.setPositiveButton(R.string.str_sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								    dialog.dismiss();
									// Lets an error alert also close this window, using the flag
									// set when a message arrives with act -1.
									if (closeWinOnError) {
										finish();
									}
								}
							}).create();
			break;
		
		case CODE_INPUT:
			return createCodeInputDialog();
			default:
			break;
		}
		if (ret != null) {
			// Only the SHOW_MESSAGE dialog gets the blur flag, because CODE_INPUT has already
			// returned.
			ret.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		}
		return ret;
	}

	/**
	 * 创建小键盘弹出框
	 */
	public AlertDialog createCodeInputDialog() {
		// The view is final so the OK listener can find the EditText in it when pressed.
		final View view = LayoutInflater.from(this).inflate(R.layout.control_dialog__box_input, null);
	    EditText edt = (EditText) view.findViewById(R.id.input_dialog_edt);
		
		return new AlertDialog.Builder(this)
				.setTitle(this.alertTitle)
				.setView(view)
				.setPositiveButton(R.string.str_sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								EditText edit = (EditText) view.findViewById(R.id.input_dialog_edt);
								// Input is upper-cased before the check and before OnAccelerate
								// sees it.
								String str = edit.getText().toString().toUpperCase();
								boolean isNumberic=Utils.isAlphabeticOrNumberic(str);
								// Rejected input shows a toast and opens nothing; the dialog's
								// button press still closes the dialog.
								if(!isNumberic){
									showMessage("请输入字母或数字！");
									return ;
								}
								OnAccelerate(str);
							}
						}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog,
										int whichButton) {
								dialog.dismiss();
							}
						}).create();
	}
	/**
	 * Must run on the UI thread because it opens a dialog; off-thread callers go through
	 * showAlert(DialogParam) instead.
	 */
	public void showAlert(int msgId, String str) {
		this.alertTitle = getResources().getString(msgId);
		alertMessage = str;
		showDialog(SHOW_MESSAGE);
	}

	public void showAlert(int titId, int msgId) {
		this.showAlert(titId, getResources().getString(msgId));
	}

	public void showMessage(int resId) {
		showMessage(getResources().getString(resId));
	}
	public void showMessage(String str) {
		int len = str.length();
		// Text of 15 or more characters gets the long duration: a 20-character message stays for
		// LENGTH_LONG, and a 10-character one for LENGTH_SHORT.
		Toast.makeText(this, str, len >= 15 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
	
	public void showAlert(DialogParam param) {
		// On the UI thread the alert is shown at once, and the act and reqCode follow-up in
		// basicHandler does not run; only the posted path can open a window or set
		// closeWinOnError.
		if (param.isMainThread()) {
			if (param.getMsg() != null) {
				showAlert(param.getTitleId(), param.getMsg());
			} else {
				showAlert(param.getTitleId(), param.getMsgId());
			}
		} else {
			// Each message gets its own Bundle, so keys from an earlier message, such as act or
			// reqCode, do not carry over and a message not yet handled keeps its own.
			handlerData = new Bundle();
			handlerData.putInt("titId", param.getTitleId());
			handlerData.putString("msgVal", param.getMsg());
			handlerData.putInt("msgId", param.getMsgId());
			handlerData.putInt("act", param.getActivity());
			handlerData.putInt("reqCode", param.getReqCode());
			handlerData.putBundle("postData", param.getExtras());
			Message msg = new Message();
			// Chooses the message code by which field is present, so basicHandler reads msgVal for
			// SHOW_ALERT_STR and msgId for SHOW_ALERT_INT.
			if (param.getMsg() != null) {
				msg.what = SHOW_ALERT_STR;
			} else {
				msg.what = SHOW_ALERT_INT;
			}
			msg.setData(handlerData);
			basicHandler.sendMessage(msg);
		}
	}

	public void showMessage(DialogParam param) {
		if (param.isMainThread()) {
			// A non-zero msgId is used before the string on this path too.
			if (param.getMsgId() != 0) showMessage(param.getMsgId()); else showMessage(param.getMsg());
		} else {
			handlerData = new Bundle();
			String val = param.getMsg();
			// On either thread a non-zero msgId wins over the string message.
			if (param.getMsgId() != 0) {
				val = getString(param.getMsgId());
			}
			handlerData.putString("msgVal", val);
			handlerData.putInt("act", param.getActivity());
			handlerData.putInt("reqCode", param.getReqCode());
			handlerData.putBundle("postData", param.getExtras());
			Message msg = new Message();
			msg.what = SHOW_MESSAGE;
			msg.setData(handlerData);
			basicHandler.sendMessage(msg);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode matches the code passed to startActivityForResult; REDIRECT equals CHOICE_CS
		// and GET_RESULT equals HIDE_PROGRESS, but only this switch reads request codes.
		switch (requestCode) {
		case TRADE_LOGIN:
			// Pairs with goToBuySale, which starts the trade login with TRADE_LOGIN when no trade
			// login is held.
			redirectAfterTradeLogin();
			break;
		case REDIRECT:
			redirect(requestCode, resultCode, data);
			break;
		case REQUEST_CODE_MAINFRAME:
		case REQUEST_CODE_REGISTER:
			finish();
			break;
		case GET_RESULT:
			fillResult(data);
			break;
		}
	}

	public void redirectAfterTradeLogin() {

	}

	/**
	 * Opens the buy (type 0) or sell (type 1) form for code, without its ".market" suffix. Without
	 * a trade login it opens the login first, and redirectAfterTradeLogin runs on its return.
	 */
	public void goToBuySale(int type, String code, String param) {
		goToBuySale(type, code, param, null);
	}

	public void goToBuySale(int type, String code, String param, String quote) {
		// Returns after starting the login, so the form is not opened in the same call.
		if (!SystemHUB.isTradeLogin()) {
			startActivityForResult(SystemHUB.genIntent("tradelogin", 0, "交易登录", "", this), TRADE_LOGIN);
			return;
		}
		// Only the part before the first dot is kept: "600000.2" becomes "600000", and a code with
		// no dot is passed on as it is.
		int index = code.indexOf('.');
		if (index != -1) {
			code = code.substring(0, index);
		}
		Bundle data = new Bundle();
		data.putString("q", quote);
		SystemHUB.switchToWnd("buysale", nUID, type == 0 ? "买入" : "卖出", "MMLB=" + type + "&code=" + code, this, data);
	}

	public void fillResult(Intent data) {

	}

	public void showChoice() {

	}

	/**
	 * 子类要重写这个方法
	 */
	@Override
	public void parseRequestData(byte[] data, boolean isError) {
		// A one-shot flag: the first response after it is set is dropped and the flag cleared,
		// leaving the progress spinner and RequestState as they were.
		if(Constants.isExitApp){
			Constants.isExitApp=false;
			return;
		}
		basicHandler.sendEmptyMessage(HIDE_PROGRESS);
		// Leaving state 1 lets the refresh timer resume counting from 2 towards the next request.
		SystemHUB.RequestState = 2;
		this.needRefreshOnStartFlg = false;
	}

	@Override
	public Object buildRequestData() {
		return m_strReqUrl;
	}

	@Override
	public void onNotify(String arg0) {

	}
	
	
	@Override
	public void onStart() {
		// Runs before super.onStart and returns at once if the URL is null or empty.
		if (needRefreshOnStartFlg)
			makeRequest();
		super.onStart();
	}

	/**
	 * An overload, not an override: subclasses call it with their body view from their own
	 * onCreate.
	 */
	public void onCreate(Bundle savedInstance, View v) {
		super.onCreate(savedInstance);
		// Restores the alert text saved in onSaveInstanceState, so a SHOW_MESSAGE dialog
		// re-created after a restart is not blank.
		if (savedInstance != null) {
			alertTitle = savedInstance.getString("title");
			alertMessage = savedInstance.getString("message");
		}
		// The custom-title feature must be requested before setContentView, and the title layout
		// is set after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.control_win_layer);
		FrameLayout bodyArea = (FrameLayout) this.findViewById(R.id.control_win_frame);
		bodyArea.addView(v);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.control_win_title);
		titleText = (TextView) findViewById(R.id.win_title_text);
		titleProgress = (ProgressBar) findViewById(R.id.win_title_progress);
		Intent it = this.getIntent();
		this.m_strReqUrl = it.getStringExtra(REQ_URL);
		String title = it.getStringExtra(WIN_TITLE);
		// With no UID extra the id is 0; the window id follows the same value.
		this.nUID = it.getIntExtra(UID, 0);
		this.m_nWndID = this.nUID;
		if (title != null) {
			titleText.setText(title);
		}
			btnBar = (LinearLayout) this.findViewById(R.id.win_btn_bar);
			 
		// Each button calls an overridable hook, so subclasses change behaviour by overriding
		// btn0OnClick to btn3OnClick, not by replacing listeners.
		btn0 = (Button) this.findViewById(R.id.win_btn0);
		btn1 = (Button) this.findViewById(R.id.win_btn1);
		btn2 = (Button) this.findViewById(R.id.win_btn_jp);
		btn3 = (Button) this.findViewById(R.id.win_btn_fan);
		btn0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn0OnClick();
			}
		});
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn1OnClick();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn2OnClick();
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn3OnClick();
			}
		});
		setBtnsText();

	}

	public void onCreate(Bundle savedInstance, int layoutId) {
		// Inflated with no parent; the result is then added to the frame by the other overload.
		this.onCreate(savedInstance, LayoutInflater.from(this).inflate(
				layoutId, null));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("title", alertTitle);
		outState.putString("message", alertMessage);

		super.onSaveInstanceState(outState);
	}

	public Handler getHanlder() {
		return this.basicHandler;
	}

	public void setWinTitle(String title) {
		titleText.setText(title);
	}

	/**
	 * 通知网络线程，发送网络请求
	 */
	public void makeRequest() {
		// With no URL it returns before touching the progress indicator or RequestState.
		if (m_strReqUrl == null || m_strReqUrl.equals(""))
			return;
		int nSendMode = 0;
		// The default send mode is 0; encrypting windows pass a different mode byte.
		if (this.m_isEncryptData) {
			nSendMode = 0x24;
		}
		// This object is passed as builder, parser and notifier, so ENOCommServ later calls
		// buildRequestData for the URL and parseRequestData with the reply.
		ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this, this,
				(byte) nSendMode, true);
		basicHandler.sendEmptyMessage(SHOW_PROGRESS);
		// Marks the request as in flight; makeRefresh skips every tick until parseRequestData sets
		// RequestState to 2.
		SystemHUB.RequestState = 1;
		SystemHUB.TempWidth = 0;
	}

	/**
	 * Default reaction to a REDIRECT result is to close this window; subclasses may override it.
	 */
	public void redirect(int requestcode, int resultcode, Intent data) {
		this.finish();
	}

}
