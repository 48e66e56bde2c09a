/*
 * Settings screen: it reads font size, refresh interval, the overlay parameter string, the
 * compression flag and the auto-refresh flag from the SystemHUB parameter store, sets the check
 * boxes and shows the server address. Each check box writes "1"/"0" or the overlay string back as
 * soon as it changes. Rows open dialog ids 0 (text size), INTERVAL_CHOICE and CLEAR_REG_INFO,
 * which onCreateDialog builds and which save through setTextSize and setInterval or clear
 * registration rows through DBHelper.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvirex.utils.ENOUtils;
import com.lorvoza.android.R;
import com.lorvoza.android.system.DBHelper;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.lorvoza.android.system.SysParameter;

public class SysPreferences extends BasicActivity {
    public static final int INTERVAL_CHOICE = 1;
    public static final int CLEAR_REG_INFO = 2;
    public static int TEXT_SIZE_CHOICE;

    /**
     * Index into the text size choice array, preselected in dialog 0.
     */
    public int textSize;
    public String interval;
    public String overlaySetting;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The stored font size must be a decimal integer string, or Integer.valueOf throws here
		// before the layout is set.
		textSize = Integer.valueOf(SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.FONTSIZE));
		interval = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.REFRESH_WAIT);
		// The overlay box reflects the "needDJ" parameter inside the FSDJPARAM string, defaulting
		// to false.
		boolean overlap = ENOUtils.getURLParam(SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.FSDJPARAM), "needDJ", false);
		String compress = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.SUPCOMPRESS);
		String isIntervalSet = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.AUTO_REFRESH);
		String serverAddr = SystemHUB.getCommServ().getServerAdrress();
		super.onCreate(savedInstanceState, R.layout.syssetting);
		LinearLayout globalTextSize     = (LinearLayout)findViewById(R.id.sys_perf_text_size);
		LinearLayout clearRegInfo       = (LinearLayout)findViewById(R.id.sys_perf_clear_reg_info);
		LinearLayout intervalSetContent = (LinearLayout)findViewById(R.id.sys_perf_interval_set_cntn);
		
		
		// showDialog calls onCreateDialog only the first time an id is shown, so the preselected
		// size and the interval text come from the values read in onCreate.
		globalTextSize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SysPreferences.this.showDialog(0);
			}
		});

		intervalSetContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SysPreferences.this.showDialog(INTERVAL_CHOICE);
			}
		});

		clearRegInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SysPreferences.this.showDialog(CLEAR_REG_INFO);
			}
		});
		/**
		 * 开始设置参数设置开关的状态
		 */
		CheckBox needDJBox       = (CheckBox)findViewById(R.id.sys_perf_needDJ);
		CheckBox overlapBox      = (CheckBox) findViewById(R.id.sys_perf_push);
		CheckBox isIntervalSetBox = (CheckBox)findViewById(R.id.sys_perf_interval_set);
		
		// The states are set before the listeners are attached, so this initial setup saves
		// nothing.
		overlapBox.setChecked(overlap);
		needDJBox.setChecked("1".equals(compress));
		isIntervalSetBox.setChecked("1".equals(isIntervalSet));
		
		if(isIntervalSetBox.isChecked())
			intervalSetContent.setVisibility(View.VISIBLE);
		else
			intervalSetContent.setVisibility(View.GONE);
		
		/**
		 * 注册各个参数设置项的事件监听响应
		 */
		needDJBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				String stat = "0";
				if(isChecked){
					stat = "1";
				}
				SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.SUPCOMPRESS, stat);

				
			}});
		overlapBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setOverlay(isChecked);
			}});
		// Shows or hides the interval row together with storing the AUTO_REFRESH flag, so the row
		// matches the saved flag.
		isIntervalSetBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				String stat = "0";
				if(isChecked){
					stat = "1";
					intervalSetContent.setVisibility(View.VISIBLE);
				}else{
					intervalSetContent.setVisibility(View.GONE);
				}
				SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.AUTO_REFRESH, stat);
			}
		});
		
		TextView serverAdd = (TextView)findViewById(R.id.sys_perf_server_addr_value);
		serverAdd.setText(serverAddr);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dia;
		switch (id) {
		case 0:
			// The selected index is saved with setTextSize and the dialog is then closed.
			dia = new AlertDialog.Builder(this).setTitle(R.string.preferences_legend_text_size)
			.setSingleChoiceItems(R.array.settings_text_size_choice, textSize, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setTextSize(which);
					dialog.dismiss();
				}
			})
			.create();
			break;
			
		case INTERVAL_CHOICE:
			LayoutInflater li = LayoutInflater.from(this);

			// The positive button reads the text from this inflated view and hands it to
			// setInterval; cancel leaves the stored value as it was.
			View view = li.inflate(R.layout.calledit, null);
			EditText num = (EditText)view.findViewById(R.id.calledit_edit);
			num.setText(interval);
			dia = new AlertDialog.Builder(this)
					.setTitle(R.string.sys_perf_interval_set)
					.setView(view).setPositiveButton(R.string.btn_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											EditText num = (EditText)view.findViewById(R.id.calledit_edit);
											SysPreferences.this.setInterval(num.getText().toString());
											
											
										}
									}).setNegativeButton(R.string.btn_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).create();
			break;
		case CLEAR_REG_INFO:
			dia = new AlertDialog.Builder(this).setTitle("提示").setMessage("确定清除金太阳注册信息？")
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									DBHelper dBHelper = new DBHelper(SysPreferences.this);
									dBHelper.open();
									// && stops at the first false, so later clears are skipped.
									// "清除成功" is shown only when both setting records 19 and 20
									// were emptied and the dynamic code rows were deleted.
									if(dBHelper.updateSettingRecord(19, "") && dBHelper.updateSettingRecord(20, "") && dBHelper.delDynCodRecords()){
										SysPreferences.this.showMessage("清除成功");
									}else{
										SysPreferences.this.showMessage("注册信息已清除");
									}
									// The settings are cached; reloading them lets the next start see the cleared rows.
									new com.lorvoza.android.system.SysParameter(SysPreferences.this);
								}
							}).setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
			break;

		default:
			dia = super.onCreateDialog(id);
			break;
		}
		return dia;
	}
	
	/**
	 * Stores the chosen array index as a string, for example 2 as "2".
	 */
	public void setTextSize(int textSize) {
		SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.FONTSIZE, String.valueOf(textSize));
	}
	
	/**
	 * Non-numeric text counts as 0, and anything under 10 shows a toast and saves nothing.
	 * Otherwise the text is stored as typed: "30" is saved, while "5" or "abc" is rejected.
	 */
	public void setInterval(String intervalText){
		int times;
		try {
			times = Integer.valueOf(intervalText);
		} catch (NumberFormatException e) {
			// 非数字输入按不足10秒处理
			times = 0;
		}
		if( times<10){
			Toast.makeText(this, "刷新间隔至少10秒！", Toast.LENGTH_SHORT).show();
			return ;
		}
		SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.REFRESH_WAIT, intervalText);

	}
	
	public void setOverlay(boolean overlap) {
		// overlaySetting is only assigned in this method, so the first call in an instance starts
		// from "&needDJ=false". replaceParam then sets needDJ to the box state, and the whole
		// string is saved under FSDJPARAM.
		if (overlaySetting == null || overlaySetting.equals("")) {
			overlaySetting = "&needDJ=false";
		}
		
		if (overlap) {
			overlaySetting = ENOUtils.replaceParam(overlaySetting, "needDJ", "true");
		} else {
			overlaySetting = ENOUtils.replaceParam(overlaySetting, "needDJ", "false");
		}
		
		SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.FSDJPARAM, overlaySetting);
	}
}
