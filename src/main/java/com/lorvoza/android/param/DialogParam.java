package com.lorvoza.android.param;

import android.os.Bundle;

import com.lorvoza.android.MainFrame;
import com.lorvoza.android.ui.Register;

/**
 * Window codes and dialog settings passed between activities.
 */
public class DialogParam 
{
	//启动的Activity
	//下面定义的是各个窗口的代码.
	//各个Activity之间互相控制访问
	//Activity Url
	public static final int NO_NEW_ACTIVITY = 0;
	
	public static final int MAIN_FRAME = 1;
	
	public static final int REGISTER = 2;
	
	/**
	 * Used as the dialog id for the exit confirmation.
	 */
	public static final int CLOSE_WIN = -1;
	//空的请求代码
	public static int REQUEST_NONE;

	public int titleId = 0;
	public int msgId;
	
	public int activity;
	
	public int reqCode;
	
	public String msg;
	
	public Bundle extras;
	
	public boolean mainThread;
	
	
	public DialogParam(){
		msgId = 0;		
		activity = NO_NEW_ACTIVITY;		
		reqCode = 0;		
		msg = null;
		extras = new Bundle();
		mainThread = true;
	} 
	/**
	 * @return the titleId
	 */
	public int getTitleId() {
		return titleId;
	}
	/**
	 * @param titleId the titleId to set
	 */
	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}
	/**
	 * @return the msgId
	 */
	public int getMsgId() {
		return msgId;
	}
	/**
	 * @param msgId the msgId to set
	 */
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	/**
	 * @return the activity
	 */
	public int getActivity() 
	{
		return activity;
	}
	/**
	 * @param activity the activity to set
	 */
	public void setActivity(int activity) 
	{
		this.activity = activity;
	}
	/**
	 * @return the reqCode
	 */
	public int getReqCode() {
		return reqCode;
	}
	/**
	 * @param reqCode the reqCode to set
	 */
	public void setReqCode(int reqCode) {
		this.reqCode = reqCode;
	}
	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}
	/**
	 * @param msg the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}
	/**
	 * @return the extras
	 */
	public Bundle getExtras() {
		return extras;
	}
	/**
	 * @param extras the extras to set
	 */
	public void setExtras(Bundle extras) {
		this.extras = extras;
	}
	/**
	 * @return the mainThread
	 */
	public boolean isMainThread() {
		return mainThread;
	}
	/**
	 * @param mainThread the mainThread to set
	 */
	public void setMainThread(boolean mainThread) {
		this.mainThread = mainThread;
	}
	
	/**
	 * Resets every field except extras, which keeps its Bundle.
	 */
	public void clear(){
		titleId = 0;
		msgId = 0;		
		activity = NO_NEW_ACTIVITY;		
		reqCode = 0;		
		msg = null;
		mainThread = true;
	}
	
	
	public static Class getActivity(int id) {
		Class type = MainFrame.class;
		
		// Any unknown id, including NO_NEW_ACTIVITY, falls through to MainFrame. REGISTER is last,
		// so it needs no break.
		switch(id) {
		default:
		case MAIN_FRAME:
			type = MainFrame.class;
			break;
		case REGISTER:
			type = Register.class;				
		}
		
		return type;
	}	
	

}
