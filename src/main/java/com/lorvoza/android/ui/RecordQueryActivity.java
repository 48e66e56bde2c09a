/*
 * Turns a tabular reply into rows for a horizontally scrolling table. parseRequestData clears
 * recList, decodes the reply into m_rs and calls parseResponse. parseResponse picks the visible
 * columns, fills bannerFields and fieldids with their descriptions and names, and adds one map per
 * record keyed by field name. Rows are colored from a sign column, stock names are kept per
 * record, and a hidden position column's last value is appended to m_vPostion.
 */
package com.lorvoza.android.ui;

import android.graphics.Color;

import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import java.util.HashMap;
import java.util.Map;

public class RecordQueryActivity extends HorizonScrollTable {
	/**
	 * The "stkname" value of each record, indexed by row.
	 */
	public String[] stockNames;
	/**
	 * Field names to hide, each wrapped in '|', since parseResponse searches for "|name|".
	 * "|uid|acct|" hides uid and acct, while "uid|acct" hides neither.
	 */
	public String m_strUnlist;
	public String m_strSignField;
	/**
	 * Field that is always hidden; its value is kept in m_strPostionLast.
	 */
	public String m_strPostionName;
	public String m_strPostionLast;
	
	/**
	 * recList is cleared before the base parser runs, so an error reply leaves it empty. m_nRows
	 * takes the record count only after parseResponse succeeds.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void parseRequestData(byte[] data, boolean isErr) {
		// 清除内容
		recList.clear();
		
		super.parseRequestData(data, isErr);
		
		if (isErr) {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.loading_error);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			
			showAlert(param);
		} else {
			m_rs = new TCRS(data);
			if (!m_rs.IsError()) {
				parseResponse(data);
				if (m_rs != null) {
					m_nRows = m_rs.getRecords();
				}
				basicHandler.sendEmptyMessage(FILL_CONTENT);
			} else {
				DialogParam param = new DialogParam();
				param.clear();
				param.setActivity(0);
				param.setReqCode(0);
				param.setTitleId(R.string.loading_error);
				param.setMsg(m_rs.getErrMsg());
				param.setMainThread(false);

				showAlert(param);
			}
		}
	}
	
	/**
	 * Reuses m_rs when it is set, so buf is decoded only if no record set is held. A first pass
	 * marks hidden columns, a second fills the headers, and a third converts each record.
	 */
	@SuppressWarnings("unchecked")
	public void parseResponse(byte[] buf) {
		int nColumn = -1, nSignColumn = -1, nPositionColumn=-1;
		boolean[] isRemove;
		String strTemp;
		
		if (m_rs == null) {
			m_rs = new TCRS(buf); 
        }

		// 字段总数 //
		nColumn = m_rs.getFields();
		
		stockNames = new String[m_rs.getRecords()];
		
		// 清除字段不是表头的uid //
		isRemove = new boolean[nColumn];
		// nColumn is reused here to count visible columns.
		nColumn = 0;
		for (int ii = 0; ii < isRemove.length; ii++) {
			strTemp = m_rs.getFieldName(ii);
			// Only the first field with a matching name is used. The sign field stays visible
			// unless m_strUnlist also lists it.
			if (nSignColumn == -1 && m_strSignField != null && m_strSignField.equals(strTemp)) {
				nSignColumn = ii;
			}
			if (nPositionColumn == -1 && m_strPostionName != null && m_strPostionName.equals(strTemp)) {
				nPositionColumn = ii;
				isRemove[ii] = true;
			} else {
				isRemove[ii] = (m_strUnlist != null) && (m_strUnlist.indexOf("|" + strTemp + "|") != -1);
			}
			if (!isRemove[ii]) {
				nColumn++;
			}
		}

		// 处理表头信息 //
		bannerFields = new String[nColumn];
		// jj counts visible columns, so fieldids[k] names the column described by bannerFields[k].
		this.fieldids = new String[nColumn];
		
        for (int ii = 0, jj = 0; ii < isRemove.length; ii++) {
            if (!isRemove[ii]) {
            	bannerFields[jj++] = m_rs.getFieldDesc(ii);
            	this.fieldids[jj -1] = m_rs.getFieldName(ii);
            }
        }

		// 处理表中数据 //
        int doRow = 0;
        // Reassigned only when a sign column exists, so without one every row is white.
        int color = Color.WHITE;
        while (!ixretix.com.eno.utils.TCRS.IsEof(m_rs)) {
			if (nSignColumn > -1) {
				strTemp = ixretix.com.eno.utils.TCRS.toString(m_rs, nSignColumn);
				
                // A getSign result of 0 gives white, 1 gives red, and any other value gives
                // 0xff1e90ff.
                color = ENOUtils.getSign(strTemp);
                
				if (color == 0) {
					color = Color.WHITE;
				} else if (color == 1) {
					color = Color.RED;
				} else {
					color = 0xff1e90ff;
				}
			}

			// A hidden position column before the first visible column is never read by the inner
			// loop, which starts after that column.
			if (nPositionColumn > -1) {
				m_strPostionLast = ixretix.com.eno.utils.TCRS.toString(m_rs, nPositionColumn);
			}
			
			// 筛选出无用的字段
			int first = 0;
			// Finds the first visible column, whose value is stored under fieldids[0].
			while (isRemove[first]) {
				first++;
			}
            	
			String value = ixretix.com.eno.utils.TCRS.toString(m_rs, first);
			
			// Null or empty values show as "-".
			if (value == null || "".equals(value)) {
				value = "-";
			}

			Map map = new HashMap();
			Map values = new HashMap();
			values.put("value", value);
			values.put("color", color);
			map.put(fieldids[0], values);
			// 名称放
			stockNames[doRow] = ixretix.com.eno.utils.TCRS.toString(m_rs, "stkname");

			// tempIndex steps through fieldids in step with the visible columns after first.
			// Hidden columns are skipped only after the position check, so the position value is
			// still captured.
			for (int ll = first + 1, tempIndex = 1; ll < isRemove.length; ll++) {
				value = ixretix.com.eno.utils.TCRS.toString(m_rs, ll);
				
				if (value == null || "".equals(value)) {
					value = "-";
				}
				
				if (ll == nPositionColumn) {
					m_strPostionLast = value;
				}
				
				if (isRemove[ll])
					continue;
				
				values = new HashMap();
				values.put("value", value);
				values.put("color", color);
				map.put(fieldids[tempIndex], values);
				
				tempIndex++;
			}
            
            recList.add(map);
            ixretix.com.eno.utils.TCRS.moveNext(m_rs);
            doRow++;
		}
        
       // m_strPostionLast is a field and is not reset here, so this test sees its latest value
       // from any call. A null value sets m_vPostion to null.
       if (m_strPostionLast != null) {
    	   m_vPostion.addElement(m_strPostionLast);
       } else {
    	   m_vPostion = null;
       }
	}
	
	
}
