/*
 * Settings screen that mirrors five stored system parameters into preference widgets and writes
 * every user change back. onCreate loads the preference XML, finds each widget by key, registers
 * itself as the change listener, and sets each widget from its SysParameter record.
 * onPreferenceChange is called before a widget takes a new value. It saves the value under the
 * matching record, and returning false leaves the widget unchanged.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.talvirex.utils.ENOUtils;
import com.lorvoza.android.R;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.lorvoza.android.system.SysParameter;

public class Preferences extends PreferenceActivity implements OnPreferenceChangeListener {
	/**
	 * These keys must match the keys in the preference XML; onPreferenceChange dispatches on them.
	 */
	public static final String PREF_TXT_SIZE = "pref_txt_size";
	public static final String PREF_NET_COMPRESS = "pref_net_compress";
	public static final String PREF_NET_OVERLAY = "pref_net_overlay";
	public static final String PREF_NET_REFRESH = "pref_net_refresh";
	public static final String PREF_NET_REFRESH_INTERVAL = "pref_net_refresh_interval";
	public ListPreference textSize;
	public CheckBoxPreference netCompress;
	public CheckBoxPreference indexOverlay;
	public CheckBoxPreference autoRefresh;
	public EditTextPreference refreshInterval;
	public String overlaySetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title has to be requested before super.onCreate. setFeatureInt then fills the
		// title area with the custom layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_1);
				
		((TextView)findViewById(R.id.TitleText)).setText(R.string.pref);
		
		findPreference("pref_net");
		textSize = (ListPreference)getPreferenceScreen().findPreference("pref_txt_size");
		netCompress = (CheckBoxPreference)getPreferenceScreen().findPreference("pref_net_compress");
		indexOverlay = (CheckBoxPreference)getPreferenceScreen().findPreference("pref_net_overlay");		
		autoRefresh = (CheckBoxPreference)getPreferenceScreen().findPreference("pref_net_refresh");
		refreshInterval = (EditTextPreference)getPreferenceScreen().findPreference("pref_net_refresh_interval");
		
		// Values set from code below through setValue, setChecked and setText do not call the
		// change listener, so loading the stored settings does not save them again.
		textSize.setOnPreferenceChangeListener(this);
		netCompress.setOnPreferenceChangeListener(this);
		indexOverlay.setOnPreferenceChangeListener(this);		
		autoRefresh.setOnPreferenceChangeListener(this);
		refreshInterval.setOnPreferenceChangeListener(this);
		
		String fontSet = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.FONTSIZE);
		// The stored font record is used directly as the list value, e.g. "0" or "1".
		textSize.setValue(fontSet);
		
		overlaySetting = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.FSDJPARAM);
		// needDJ is read from a query-style string and defaults to false when it is absent.
		boolean needDJ = ENOUtils.getURLParam(overlaySetting, "needDJ", false);
		indexOverlay.setChecked(needDJ);		
		
		String compress = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.SUPCOMPRESS);
		// The stored record is "1" for on; any other value, including none, shows as unchecked.
		netCompress.setChecked("1".equals(compress));		
		
		String refresh = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.AUTO_REFRESH);
		autoRefresh.setChecked("1".equals(refresh));
		
		String interval = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.REFRESH_WAIT);
		refreshInterval.setText(interval);		
	}

	// 在偏好值更新前调用，需使用 newValue 取得新值
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if(PREF_TXT_SIZE.equals(key)){
			SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.FONTSIZE, (String) newValue);
		}else if(PREF_NET_COMPRESS.equals(key)){
			SystemHUB.getParameter().saveRecord(
					com.lorvoza.android.system.SysParameter.SUPCOMPRESS,
					Boolean.TRUE.equals(newValue) ? "1" : "0"
				);
		}else if(PREF_NET_OVERLAY.equals(key)){
			// A missing or empty overlay string is first given a needDJ entry, so replaceParam
			// always has an existing parameter to change. Other parameters already in the string
			// are kept.
			if(overlaySetting == null || overlaySetting.equals(""))
				overlaySetting = "&needDJ=false";
			
			if(Boolean.TRUE.equals(newValue))
				overlaySetting = ENOUtils.replaceParam(overlaySetting, "needDJ", "true");
			else
				overlaySetting = ENOUtils.replaceParam(overlaySetting, "needDJ", "false");
			
			SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.FSDJPARAM, overlaySetting);
		}else if(PREF_NET_REFRESH.equals(key)){
			SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.AUTO_REFRESH,
					Boolean.TRUE.equals(newValue) ? "1" : "0");
		}
		else if(PREF_NET_REFRESH_INTERVAL.equals(key)){
			// The interval must be a whole number of at least 10. "30" is saved, "5" is rejected
			// with a message, and "abc" or an empty entry is rejected as non-numeric. Each
			// rejection returns false, so the old value stays.
			String newText = (String) newValue;
			
			try{
				if( Integer.valueOf(newText) < 10 )
				{
					Toast.makeText(this, "刷新间隔至少10秒！", Toast.LENGTH_SHORT).show();
					return false;
				}
			}catch(NumberFormatException ex){
				Toast.makeText(this, "请输入数字！", Toast.LENGTH_SHORT).show();
				return false;
			}
			SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.REFRESH_WAIT, newText);
		}
		return true;
	}
}
