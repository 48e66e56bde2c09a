/*
 * Builds a settings screen where the user picks a fund type and, for the ranking view, a ranking
 * period. The preference framework stores the choices under the keys "fundtype" and "rankperoid",
 * and FundRanking reads them back in onStart. Fund types come from the recordset cached in
 * SystemHUB, with column 0 giving the code and column 1 the name. Each stored value is a query
 * fragment such as "style=code^name". Each list is first collected into a map of parallel text and
 * value lists, which setPrefContent then copies into a ListPreference.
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

public class FundRankParam extends PreferenceActivity {

	
	public PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
        root.addPreference(inlinePrefCat);
        
        ListPreference lpFundType = new ListPreference(this);
        ListPreference lpRankPeriod = new ListPreference(this);
		
        TCRS rs = new TCRS(SystemHUB.getParameter().getConfigs());//基金类型
        Map m_typeContent = null;
		rs = SystemHUB.getFundStyle();
		if (rs != null) {
			m_typeContent = new HashMap();
			List val = new ArrayList();
			List txt = new ArrayList();
			for(; !rs.IsEof(); rs.moveNext()) {
				String content = rs.toString(1);
				String fundtype = rs.toString(0);
				txt.add(content);
				val.add("style="+fundtype+"^"+content);
			}
			
			m_typeContent.put(TEXT, txt);
			m_typeContent.put(VALUE, val);
			// The loop leaves the shared recordset at its end, so it is rewound here; later
			// readers of SystemHUB.getFundStyle() then start again from the first row.
			rs.moveFirst();
		}
		
		
      //基金排序
		Map m_rankContent = null;
		
		// The period list is built only when FundRanking set PARMTYPE to PH before starting this
		// screen, so for ratings only the fund type is offered.
		if (PARMTYPE == FundRanking.PH) {
			m_rankContent = new HashMap();
			List val = new ArrayList();
			List txt = new ArrayList();
			for(int i = 0; i < m_Params.length; i += 1) {
				txt.add(m_Params[i]);
				// Order types start at 1, so the third label gives "ordertype=3^" followed by that
				// label.
				val.add("ordertype="+(i+1)+"^"+m_Params[i]);
			}
			
			m_rankContent.put(TEXT, txt);
			m_rankContent.put(VALUE, val);
		}

		
		if (m_typeContent != null) {
			setPrefContent(m_typeContent, lpFundType);
			lpFundType.setDialogTitle(R.string.param_dialog_fundtype);
			lpFundType.setKey("fundtype");
			lpFundType.setTitle(R.string.param_fund_type_title);
			lpFundType.setSummary(R.string.param_fund_type_summary);
			inlinePrefCat.addPreference(lpFundType);
		}
		
		if (m_rankContent != null) {
			setPrefContent(m_rankContent, lpRankPeriod);
			lpRankPeriod.setDialogTitle(R.string.param_dialog_rankperoid);
			lpRankPeriod.setKey("rankperoid");
			lpRankPeriod.setTitle(R.string.param_rank_period_title);
			lpRankPeriod.setSummary(R.string.param_rank_period_summary);
			inlinePrefCat.addPreference(lpRankPeriod);
		}
		
		
		return root;
	}

	/**
	 * Splits column 1 of the current row on '#'. With fieldid "style", the item "1^A" gives the
	 * text "A" and the value "style=1^A", and an item without '^' is used whole as its text. A
	 * null or empty column gives two empty lists.
	 */
	public Map getParamsContent(TCRS rs, String fieldid) {
		String txt = rs.toString(1);

		List vCombo = new ArrayList();
		List vTxt = new ArrayList();
		Map map = new HashMap();
		if (txt != null && !"".equals(txt)) {
			String[] ss = ENOUtils.split(txt, "#");
			for(int i = 0; i < ss.length; i += 1) {
				String name = ss[i];
				int p = name.indexOf('^');
				if (p == -1) {
					name = ss[i];
				} else {
					name = name.substring(p + 1);
				}
				vCombo.add(fieldid+"="+ss[i]);
				vTxt.add(name);
			}
		}
		
		map.put("t", vTxt);
		map.put("v", vCombo);
		
		return map;
	}
	
	/**
	 * Expects both the TEXT and VALUE lists in matching order, since a ListPreference pairs
	 * entries with entry values by index.
	 */
	public void setPrefContent(Map content, ListPreference lp) {
		List vTxt = (List)content.get(TEXT);
		String[] strs = new String[vTxt.size()];
		vTxt.toArray(strs);
		lp.setEntries(strs);
		
		List vValue = (List)content.get(VALUE);
		strs = new String[vValue.size()];
		vValue.toArray(strs);
		lp.setEntryValues(strs);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setPreferenceScreen(createPreferenceHierarchy());
	}

	/**
	 * FundRanking.onMenuItemClick sets this to its frame type just before this activity starts.
	 */
	public static int PARMTYPE = 0;
	public static final String TEXT 	= "t";
	public static final String VALUE 	= "v";
	
	/**
	 * Labels for the ranking periods; each label's position plus one is the order type sent to the
	 * server.
	 */
	public final String[] m_Params = new String[]{"最近一天","最近一周","最近一月","最近六月","最近一年"};
}
