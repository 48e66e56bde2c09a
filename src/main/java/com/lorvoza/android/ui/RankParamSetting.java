/*
 * Builds a settings screen with up to three pick lists, for market, type and sort, whose choices
 * come from the configuration record set held by SystemHUB. createPreferenceHierarchy walks every
 * record. For a record whose column 0 is one of those keys, getParamsContent turns column 1 into
 * parallel display and value lists, which setPrefContent copies into a ListPreference. A list is
 * added only if its key occurs in the records.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.system.SystemHUB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankParamSetting extends PreferenceActivity {

	public static final String TEXT = "t";
	public static final String VALUE = "v";

	public PreferenceScreen createPreferenceHierarchy() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		
		PreferenceCategory catMain = new PreferenceCategory(this);
		root.addPreference(catMain);
		
		ListPreference market = new ListPreference(this);
		ListPreference type = new ListPreference(this);
		ListPreference sort = new ListPreference(this);
		
		TCRS prm = new TCRS(SystemHUB.getParameter().getConfigs());

		Map paramMarket = null;
		
		Map paramType = null;
		
		Map paramSort = null;
		
		// Scans every record; a key that occurs more than once keeps its last occurrence, since
		// each match overwrites the map.
		while(!ixretix.com.eno.utils.TCRS.IsEof(prm)) {
			String key = ixretix.com.eno.utils.TCRS.toString(prm, 0);
			if ("market".equals(key)) {
				paramMarket = getParamsContent(prm, "market");
			}
			if ("type".equals(key)) {
				paramType = getParamsContent(prm, "type");
			}
			if ("sort".equals(key)) {
				paramSort = getParamsContent(prm, "sort");
			}
			
			ixretix.com.eno.utils.TCRS.moveNext(prm);
		}
		
		// ListPreference stores the chosen entry value in shared preferences under its key, so
		// "market", "type" and "sort" are the names readers look up.
		if (paramMarket != null) {
			setPrefContent(paramMarket, market);

			market.setDialogTitle(R.string.select_market);
			market.setKey("market");
			market.setTitle(R.string.list_market_cap);
			market.setSummary(R.string.option_market_sum);
			catMain.addPreference(market);
		}
		
		if (paramType != null) {
			setPrefContent(paramType, type);
			
			type.setDialogTitle(R.string.select_market_cap_of_list);
			type.setKey("type");
			type.setTitle(R.string.list_market_cap_of_list);
			type.setSummary(R.string.option_gallery_sum);
			catMain.addPreference(type);
		}
		
		if (paramSort != null) {
			setPrefContent(paramSort, sort);
			
			sort.setDialogTitle(R.string.select_sort_of_list);
			sort.setKey("sort");
			sort.setTitle(R.string.list_sort_of_list);
			sort.setSummary(R.string.option_rank_field_sum);
			catMain.addPreference(sort);
		}
		return root;
	}
	
	/**
	 * Splits column 1 of the current record on "#". An item's display text is what follows its
	 * first '^', or the whole item if it has none; its value is sType, "=" and the whole item. For
	 * sType "sort", "3^Price" gives text "Price" and value "sort=3^Price". An empty or null column
	 * yields two empty lists, so the preference has no choices.
	 */
	public Map getParamsContent(TCRS prm, String sType) {
		String sContent = ixretix.com.eno.utils.TCRS.toString(prm, 1);
		Map content = new HashMap();

		List listText = new ArrayList();
		List listValue = new ArrayList();
		
		if (sContent != null && !"".equals(sContent)) {
			String[] types = ENOUtils.split(sContent, "#");
			for(int i=0; i<types.length; i++) {
				String sValue = types[i];
				int index = types[i].indexOf('^');
				if (index != -1) {
					sValue = types[i].substring(index+1);
				}
				listValue.add(sType + "=" + types[i]);
				listText.add(sValue);
			}
		}
		
		content.put(TEXT, listText);
		content.put(VALUE, listValue);
		return content;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceScreen screen = createPreferenceHierarchy();
		setPreferenceScreen(screen);
	}
	
	/**
	 * Both lists were filled in one loop, so the nth display text pairs with the nth entry value.
	 */
	public void setPrefContent(Map params, ListPreference pref) {
		List tempList = (List)params.get(TEXT);
		String[] entries = new String[tempList.size()];
		tempList.toArray(entries);
		pref.setEntries(entries);
		
		tempList = (List)params.get(VALUE);
		entries = new String[tempList.size()];
		tempList.toArray(entries);
		pref.setEntryValues(entries);
	}

}
