/*
 * Adds sorting on the third field, the one fieldNames[2] names, to StockList's records. Taps on
 * field1, field2 or field3 flip direction. When the tapped header contains the third banner label,
 * the arrow is redrawn, recList is re-sorted and a new QuoteAdapter is set. fillData keeps
 * StockList's parsing and sorts the result.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.talvirex.quote.ENOFloat;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.utils.Constants;
import com.lorvoza.android.utils.QuoteAdapter;

import java.util.Collections;
import java.util.Map;

public class SectorStockList extends StockList implements OnClickListener
{
	/**
	 * Either -1 or 1; multiplies every comparator result and picks the arrow, down for -1 and up
	 * for 1.
	 */
	public int direction = -1;
	
	public void setArrowDirection(View v)
	{
		TextView tv = (TextView)v;
		// A tap on a header without the label still flips direction, so the next sort runs the
		// other way.
		if (tv.getText().toString().contains(bannerFields[2]))
		{
			String front = "";
			if (tv.getText().toString().contains("<"))front = "<";
			
			if (direction == -1) tv.setText(front+Constants.m_tableFields[2] + "↓");
			else if (direction == 1) tv.setText(front+Constants.m_tableFields[2] + "↑");
			
			Collections.sort(recList, new StkComparator());
			stockList.setAdapter(new QuoteAdapter(this, recList, R.layout.stock_item, showFields, viewIds));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		field1.setOnClickListener(this);
		field2.setOnClickListener(this);
		field3.setOnClickListener(this);
	}
	
	public void onClick(View v)
	{
		direction *= -1;
		setArrowDirection(v);
	}
		
	@Override
	public void setBannerShowFields()
	{
		super.setBannerShowFields();
		String sym = "↓";
		if (direction == 1) sym = "↑";
		// Only field1 and field2 are checked for the label and given the arrow.
		if (field1.getText().toString().contains(bannerFields[2]))
			field1.setText(field1.getText()+sym);
		if (field2.getText().toString().contains(bannerFields[2]))
			field2.setText(field2.getText()+sym);
	}
	
	@Override
	public void fillData(TCRS rs) 
	{
		super.fillData(rs);
		// Sorted with the current direction before the list is shown.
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
				// A record whose field is not a Map holding an ENOFloat value throws, and the pair
				// then compares equal.
				Map tmpMap1 = (Map) usr1.get(Constants.fieldNames[2]);
				Map tmpMap2 = (Map) usr2.get(Constants.fieldNames[2]);
				ENOFloat v1 = (ENOFloat) tmpMap1.get("value");
				ENOFloat v2 = (ENOFloat) tmpMap2.get("value");
				return direction * ENOFloat.compare(v1, v2);
			} catch(Exception e) {
			}
			return 0;
		}
	}
}
