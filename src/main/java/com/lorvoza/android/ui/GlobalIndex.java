/*
 * Index list that requests and displays records in one of two ways, chosen by m_nFrameType, which
 * onCreate copies from nUID. When it equals ZG, the request adds a fixed field list, refreshing is
 * turned on, the parent fills the rows and row clicks go to the parent. Any other frame type fills
 * rows with fillDataForeign and ignores clicks. When it equals SJ, the plain URL is requested with
 * refreshing off.
 */
package com.lorvoza.android.ui;

import android.graphics.Color;
import android.os.Bundle;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.utils.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** Index list showing either domestic or foreign indices. */
public class GlobalIndex extends StockList {
	public String tabFields[];
	public Vector m_stkCodeVt;
	public int m_nFrameType;
	public final static int ZG = 1; 
	public final static int SJ = 2;
	
	@Override
	public Object buildRequestData() {
		// A frame type that is neither ZG nor SJ returns this empty string and leaves m_isRefresh
		// as it was.
		String strReqRUL = "";
		if(m_nFrameType == ZG){
			m_isRefresh = true;
			strReqRUL = m_strReqUrl + "&field=3|4|11|13|14|15|16|17|18|21|50|70|1|20|6";
		}else if(m_nFrameType == SJ){
			m_isRefresh = false;
			strReqRUL = m_strReqUrl;
			return strReqRUL;
		}
		return strReqRUL;
	}  
	@Override
	public void fillData(TCRS tcrs) {
		if(m_nFrameType == ZG){
			super.fillData(tcrs);
		}else{
			fillDataForeign(tcrs);
		}
	}
	/**
	 * Sets the banner from the record set's field descriptions, then rebuilds recList with one map
	 * per record keyed by Constants.fieldNames[0] to [10], writing "--" for empty values in
	 * columns 1 to 9. The puts sit inside the loop over nFields, so with zero fields every record
	 * is added as an empty map.
	 */
	public void fillDataForeign(TCRS tcrs) {
		m_isRefresh = false;
		int nFields = tcrs.getFields();
		tabFields = new String[nFields];
		for (int i=0; i<tcrs.getFields(); i++) {
			tabFields[i] = tcrs.getFieldDesc(i);
		}
		setBannerFields(tabFields);

		// Cleared first so rows from an earlier response never remain.
		recList.clear();
		for(int i=0; i<tcrs.getRecords(); i++) {
			tcrs.moveTo(i);
			Map<String, Object> rec = new HashMap<String, Object>();
			Integer color;
			for(int j=0; j<nFields; j++) {
				// Columns 1 to 3 share the colour of column 3's sign: for example "-0.52" makes
				// all three green, while "0.52" makes them red.
				color = tcrs.toString(3).startsWith("-") ? Color.GREEN : Color.RED;
				rec.put(Constants.fieldNames[0], tcrs.toString(0));
				if("".equals(tcrs.toString(1))){
					rec.put(Constants.fieldNames[1], "--");
				}else{
					Map<String, Object> fv = new HashMap<String, Object>();
					fv.put("value", tcrs.toString(1));
					fv.put("color", color);
					rec.put(Constants.fieldNames[1],fv);
				}
				if("".equals(tcrs.toString(2))){
					rec.put(Constants.fieldNames[2], "--");
				}else{
					Map<String, Object> fv = new HashMap<String, Object>();
					fv.put("value", tcrs.toString(2));
					fv.put("color", color);
					rec.put(Constants.fieldNames[2],fv);
				}
				if("".equals(tcrs.toString(3))){
					rec.put(Constants.fieldNames[3], "--");
				}else{
					Map<String, Object> fv = new HashMap<String, Object>();
					fv.put("value", tcrs.toString(3));
					fv.put("color", color);
					rec.put(Constants.fieldNames[3],fv);
				}
				if("".equals(tcrs.toString(4))){
					rec.put(Constants.fieldNames[4], "--");
				}else{
					// Columns 4 to 6 are stored as plain strings without colour.
					rec.put(Constants.fieldNames[4], tcrs.toString(4));
				}if("".equals(tcrs.toString(5))){
					rec.put(Constants.fieldNames[5], "--");
				}else{
					rec.put(Constants.fieldNames[5], tcrs.toString(5));
				}if("".equals(tcrs.toString(6))){
					rec.put(Constants.fieldNames[6], "--");
				}else{
					rec.put(Constants.fieldNames[6], tcrs.toString(6));
				}if("".equals(tcrs.toString(7))){
					rec.put(Constants.fieldNames[7], "--");
				}else{
					Map<String, Object> fv = new HashMap<String, Object>();
					fv.put("value", tcrs.toString(7));
					// Columns 7 to 9 are each coloured by their own sign rather than column 3's.
					fv.put("color", tcrs.toString(7).startsWith("-") ? Color.GREEN : Color.RED);
					rec.put(Constants.fieldNames[7],fv);
				}
				if("".equals(tcrs.toString(8))){
					rec.put(Constants.fieldNames[8], "--");
				}else{
					Map<String, Object> fv = new HashMap<String, Object>();
					fv.put("value", tcrs.toString(8));
					fv.put("color", tcrs.toString(8).startsWith("-") ? Color.GREEN : Color.RED);
					rec.put(Constants.fieldNames[8],fv);
				}
				if("".equals(tcrs.toString(9))){
					rec.put(Constants.fieldNames[9], "--");
				}else{
					Map<String, Object> fv = new HashMap<String, Object>();
					fv.put("value", tcrs.toString(9));
					fv.put("color", tcrs.toString(9).startsWith("-") ? Color.GREEN : Color.RED);
					rec.put(Constants.fieldNames[9],fv);
				}
				// Column 10 is stored as it comes, with no "--" substitution.
				rec.put(Constants.fieldNames[10],tcrs.toString(10));
			}
			recList.add(rec);
		}
	}
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must run after super.onCreate, because that call fills nUID and this value steers
		// request building, filling and clicks.
		m_nFrameType = nUID;

	}
	@Override
	public void onStockListItemClick(int position) {
		// Rows shown in any other frame type do nothing when tapped.
		if(m_nFrameType == ZG){
			super.onStockListItemClick(position);
		}
	}
	
}
