/*
 * Queries collateral transfer records filtered by a direction spinner placed above the list, and
 * each selection sends a new request. Tapping a row opens the "collateraltransfer" window with
 * that row's stock code, name, balance and secuid plus the chosen direction.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.system.SystemHUB;

import java.util.Map;

public class CollateralTransferQuery extends CommonTradeQuery
{
	public Spinner directionSpinner;

	/**
	 * 重写CommonTradeQuery的buildRequestData方法 
	 * 构造查询请求
	 */
	@Override
	public Object buildRequestData()
	{
		// When IsEof reports the login result set at its end, the set is moved to its first record
		// so fundid can be read. busiflag is the spinner's item id, which for an ArrayAdapter is
		// its position, e.g. 0 for the first direction.
		TCRS  rsLoginRes = SystemHUB.getTradeLoginRes();
		if (ixretix.com.eno.utils.TCRS.IsEof(rsLoginRes))
			rsLoginRes.moveFirst();
		return m_strReqUrl + "&" + SystemHUB.m_tradeInfo + "&fundid=" + ixretix.com.eno.utils.TCRS.toString(rsLoginRes, "fundid")
			+ "&poststr=0&count=999&busiflag=" + directionSpinner.getSelectedItemId();
	}
	
	public String getSelectedFieldVal(int nRow, int nCol)
	{
		// Rows are Maps keyed by field id, and each field is a Map whose "value" holds the text; a
		// missing row or field gives null.
		Map curRec = (Map) recList.get(nRow);
		if (curRec == null)
			return null;
		Map curField = (Map) curRec.get(fieldids[nCol]);
		if (curField == null)
			return null;
		return (String) curField.get("value");
	}

	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    
		directionSpinner = new Spinner(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		directionSpinner.setLayoutParams(params);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					this, R.array.DIRECTION,
                	android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		directionSpinner.setAdapter(adapter);
		directionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Any selection re-runs the query with the new busiflag.
				makeRequest();
			}
			
			public void onNothingSelected(AdapterView<?> parent)
			{				
			}

		});
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.layout);
		// Index 0 places the spinner before the layout's other children.
		mainLayout.addView(directionSpinner, 0);
    }
    
    /**
     * 点击列表项，会传入该项在列表中的位置，应该根据这个位置得到股票代码、股票名字
     */
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The list id is used as the row index; columns 0, 1, 3 and 10 supply stock code, name,
		// balance and secuid.
		String stkcode = getSelectedFieldVal((int) id, 0);
		String stkname = getSelectedFieldVal((int) id, 1);
		String balance = getSelectedFieldVal((int) id, 3);
		String secuid = getSelectedFieldVal((int) id, 10);
		Bundle b = new Bundle();
		b.putString("stkcode", stkcode);
		b.putString("stkname", stkname);
		b.putString("balance", balance);
		b.putString("secuid", secuid);
		b.putInt("busiflag", (int)directionSpinner.getSelectedItemId());
		String creditflag = "creditflag=";		
		// The first direction sends creditflag 5 and any other sends 6, both with creditid=0.
		if (directionSpinner.getSelectedItemId()==0){
			creditflag += "5&creditid=0";			
		} else {
			creditflag += "6&creditid=0";			
		}		
		SystemHUB.switchToWnd("collateraltransfer", -1, "担保品划转", 
				creditflag,
				this, b);
	}	

}
