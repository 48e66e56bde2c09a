/*
 * Builds a ranked record list for StockList's list view and sorts it on the third field, the one
 * fieldNames[2] names. fillData turns each TCRS row into a record Map of display fields, each a
 * Map with a value and a fiducial base, plus an fcode. Each tap on field2 flips direction, redraws
 * the banner arrow, re-sorts recList with StkComparator and sets a new QuoteAdapter. direction
 * multiplies every comparison, so flipping it reverses the order.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.talvirex.quote.ENOFloat;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.Constants;
import com.lorvoza.android.utils.QuoteAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SectorRanking extends StockList implements OnClickListener{
	/**
	 * Either -1 or 1; -1 shows the down arrow and 1 the up arrow.
	 */
	public int direction = -1;
	
	public void setArrowDirection(View v)
	{
		// Acts only when the tapped text contains the third banner label; a leading "<" in the old
		// text is kept in the new one.
		TextView tv = (TextView)v;
		if (tv.getText().toString().contains(bannerFields[2]))
		{
			
			String front = "";
			if (tv.getText().toString().contains("<"))front = "<";
			if (direction == -1)
			{
				tv.setText(front+Constants.m_tableFields[2] + "\u2193");
			}
			else if (direction == 1)
			{	
				tv.setText(front+Constants.m_tableFields[2] + "\u2191");
			}
			
			Collections.sort(recList, new StkComparator());
			stockList.setAdapter(new QuoteAdapter(this, recList, R.layout.stock_item, showFields, viewIds));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The third label set here is the text setArrowDirection looks for.
		setBannerFields(new String[]{"名称", "现价", "涨幅%", "涨跌"});
		field2.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		
		// Flips before redrawing, so the first tap changes -1 to 1.
		direction *= -1;
		setArrowDirection(v);	
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Lets the view handle the touch itself instead of StockList's touch handling.
		return v.onTouchEvent(event);
	}

	@Override
	public void setBannerShowFields() {
		field0.setText(bannerFields[0]);
		field1.setText(bannerFields[1]);
		field2.setText(bannerFields[2]);
		field3.setText(bannerFields[3]);
		// Picks the arrow from the current direction, as setArrowDirection does.
		String sym = "↓";
		if (direction == 1) sym = "↑";
		field2.setText(field2.getText()+sym);
		
	}
	
	@Override
	public Object buildRequestData() {
		return m_strReqUrl;
	}

	@Override
	public void fillData(TCRS rs) 
	{
		// Each response replaces all earlier records.
		recList.clear();
		SystemHUB.println("Count:" + rs.getRecords());
		for (int i=0; i<rs.getRecords(); i++)
		{
			Map record = new HashMap();
			rs.moveTo(i);
			// Column 4 is the base used for the price colouring and the difference; column 2 is
			// the shown price.
			ENOFloat open = rs.getENOFloat(4);
			ENOFloat last = rs.getENOFloat(2);
			// Joins code and exchid with a dot; e.g. code "600000" and exchid 1 give "600000.1".
			String stkCode = ixretix.com.eno.utils.TCRS.toString(rs, "code")+"."+rs.getShortInt("exchid");
			record.put(Constants.fieldNames[0], ixretix.com.eno.utils.TCRS.toString(rs, 0));
			
			// When column 2 is not positive, the price and ranked fields become "--", while the
			// difference field is always a Map.
			if (last.m_nValue > 0)
			{
				Map field = new HashMap();
				field.put("value", last);
				field.put("fiducial", open);
				record.put(Constants.fieldNames[1], field);
				field = new HashMap();
				field.put("value", rs.getENOFloat(1));
				field.put("fiducial", new ENOFloat());
				record.put(Constants.fieldNames[2], field);
			}
			else
			{
				record.put(Constants.fieldNames[1], "--");
				record.put(Constants.fieldNames[2], "--");
			}
			Map field = new HashMap();
			// Difference is column 2 minus column 4, shown against a zero base.
			field.put("value", ENOFloat.sub(last, open));
			field.put("fiducial", new ENOFloat(0));
			record.put(Constants.fieldNames[3], field);
			record.put("fcode", stkCode);
			recList.add(record);
		}
		Collections.sort(recList, new StkComparator());
	}
	
	public class StkComparator implements java.util.Comparator
	{
		public int compare(Object obj1, Object obj2) 
		{
			try
			{
				Map usr1 = (Map)obj1;
				Map usr2 = (Map)obj2;
				// Rows holding "--" instead of a Map come after every row with a value, either way.
				boolean has1 = usr1.get(Constants.fieldNames[2]) instanceof Map;
				boolean has2 = usr2.get(Constants.fieldNames[2]) instanceof Map;
				if (!has1 || !has2)
					return (has1 ? 0 : 1) - (has2 ? 0 : 1);
				Map tmpMap1 = (Map) usr1.get(Constants.fieldNames[2]);
				Map tmpMap2 = (Map) usr2.get(Constants.fieldNames[2]);
				ENOFloat v1 = (ENOFloat) tmpMap1.get("value");
				ENOFloat v2 = (ENOFloat) tmpMap2.get("value");
				// Any other exception makes the pair compare equal.
				return direction * ENOFloat.compare(v1, v2);
			} catch(Exception e) {
			}
			return 0;
		}
	}
}
