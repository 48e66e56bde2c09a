/*
 * A list screen whose onCreate only puts one "itemName" entry into a local map after the base
 * setup.
 */
package com.lorvoza.android;

import android.app.ListActivity;
import android.os.Bundle;

import java.util.HashMap;

public class SettingMenu extends ListActivity {
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HashMap<String, Object> map = new HashMap<String,Object>();
		map.put("itemName", "营业部设置");

	}
}
