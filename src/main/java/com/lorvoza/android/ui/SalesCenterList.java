/*
 * Shows a list of sales-centre provinces grouped by district. onCreate binds the container and
 * clears m_isPhone. buildRequestData sends function 504/32 with the stored phone number, or 100/21
 * when m_isPhone is set. parseRequestData turns each reply row into a map with the d/p/v keys in
 * provinceList and posts FILL_CONTENT to basicHandler. fillContent sorts that list by district and
 * builds one header block per district with a clickable entry for each province.
 */
package com.lorvoza.android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.lorvoza.android.system.SysParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesCenterList extends BasicActivity {

	/**
	 * Keys of each province map: district name, province name, and province id as a string.
	 */
	public static final String DISTRICT = "d";
	public static final String PROVINCE = "p";
	public static final String VALUE = "v";
	public LinearLayout districtList;
	public Map item;
	public boolean m_isPhone;
	public String PhoneNumber = "";
	/**
	 * Filled by parseRequestData and read by fillContent; cleared before each parse so repeated
	 * replies do not accumulate rows.
	 */
	public List provinceList = new ArrayList();

	@Override
	public Object buildRequestData() {
		if (m_isPhone) {
			m_strReqUrl = "tc_mfuncno=100&tc_sfuncno=21";
			String m_phonenum = SysParameter.getRecord(
					SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.PHONENUM);
			// In phone mode the "too" parameter carries PhoneNumber, but only when a phone number
			// is stored in SysParameter; otherwise it is left empty.
			return m_strReqUrl + ((m_phonenum != null && !m_phonenum.equals("")) ? "&too="
					+ PhoneNumber
					: "&too=");
		}

		m_strReqUrl = "tc_mfuncno=504&tc_sfuncno=32";
		String m_phonenum = SysParameter.getRecord(
				SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.PHONENUM);
		// The stored phone number fills "mobile"; a null or empty record gives an empty value.
		return m_strReqUrl + ((m_phonenum != null && !m_phonenum.equals("")) ? 
				"&ipaddr=&packageid=&mobile=" + m_phonenum
				: "&ipaddr=&packageid=&mobile=");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.salescentermap);
		districtList = (LinearLayout) findViewById(R.id.sales_districtlist);
		m_isEncryptData = false;
		m_isPhone = false;
		m_strReqUrl = "tc_mfuncno=504";
	}

	@Override
	public void parseRequestData(byte[] data, boolean bError) {
		super.parseRequestData(data, bError);
		// Phone-mode replies are left to the superclass and produce no list.
		if (m_isPhone)
			return;
		if (bError) {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.tips_info);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			showAlert(param);
		} else {
			TCRS rs = new TCRS(data);
			if (rs.IsError()) {

				DialogParam param = new DialogParam();
				param.clear();
				param.setActivity(0);
				param.setReqCode(0);
				param.setTitleId(R.string.tips_info);
				param.setMsg(rs.getErrMsg());
				param.setMainThread(false);
				showAlert(param);
				SystemHUB.println(rs.getErrMsg());
			} else {
				if (rs != null) {
					rs.moveFirst();
					provinceList.clear();

					while (!ixretix.com.eno.utils.TCRS.IsEof(rs)) {

						// Each row holds the province id in column 0, the district in column 1 and
						// the province name in column 2. Only the district is trimmed, so stray
						// spaces do not split a group.
						SystemHUB.println(rs.getInt(0) + " -- "
								+ rs.getUniString(1) + " -- "
								+ rs.getUniString(2));
						String district = rs.getUniString(1).trim();

						String province = rs.getUniString(2);
						String provinceId = String.valueOf(rs.getInt(0));
						Map provinceItem = new HashMap();
						provinceItem.put(DISTRICT, district);
						provinceItem.put(PROVINCE, province);
						provinceItem.put(VALUE, provinceId);
						provinceList.add(provinceItem);
						ixretix.com.eno.utils.TCRS.moveNext(rs);
					}
				}
				// The view is rebuilt through the handler whenever the reply has no error, even if
				// it held no rows.
				basicHandler.sendEmptyMessage(FILL_CONTENT);
			}
		}
	}

	@Override
	public void fillContent() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout mLLayout = null;
		String preMunicipalityid = "";

		// Sorting puts equal districts next to each other, which the grouping below relies on.
		// Collections.sort is stable, so provinces keep reply order within a district: rows (East,
		// a), (West, b), (East, c) sort to East a, East c, West b and give two groups.
		Collections.sort(provinceList, new DistrictComparator());
		// Clears earlier groups so a second fill does not duplicate them.
		districtList.removeAllViews();

		if (provinceList.size() > 0) {
			for (int i = 0; i < provinceList.size(); i++) {
				item = (Map) provinceList.get(i);

				// 地区变化时新建一个分组
				if (mLLayout == null || !preMunicipalityid.equals(item.get(DISTRICT))) {
					mLLayout = (LinearLayout) inflater.inflate(
							R.layout.salescenter_district_item, null);
					TextView textView = (TextView) mLLayout
							.findViewById(R.id.salescenter_district_item_name);
					textView.setText((String) item.get(DISTRICT));
					districtList.addView(mLLayout);
					preMunicipalityid = (String) item.get(DISTRICT);
				}

				TextView provinceText = new TextView(SalesCenterList.this);
				provinceText.setText((String) item.get(PROVINCE));
				provinceText.setTextColor(Color.WHITE);
				provinceText.setTextSize(18);
				provinceText.setPadding(0, 5, 10, 5);
				// The id is stored on the view because item is overwritten on each iteration; the
				// listener reads the tag and parses it back to an Integer for switchToWnd.
				provinceText.setTag(item.get(VALUE));
				provinceText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SystemHUB.switchToWnd("ctrlist",
								Integer.valueOf((String) v.getTag()), "营业部列表",
								"", SalesCenterList.this);
					}
				});
				((LinearLayout) mLLayout
						.findViewById(R.id.salescenter_district_item_options))
						.addView(provinceText);
			}

		}

	}

	public class DistrictComparator implements Comparator {

		@Override
		public int compare(Object left, Object right) {

			Map leftItem = (Map) left;
			Map rightItem = (Map) right;

			String _left = (String) leftItem.get(DISTRICT);
			String _right = (String) rightItem.get(DISTRICT);
			// Districts are ordered by String.compareTo, that is by UTF-16 code units and not by
			// locale collation.
			return _left.compareTo(_right);
		}
	}
}
