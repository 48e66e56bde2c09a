/*
 * Shows sectors from a TCRS record set as rows of two tappable names, each opening a stock list
 * for that sector. parseRequestData builds rs from the response, or shows a warning on an error or
 * parse failure, and posts FILL_CONTENT. fillContent then walks rs and inflates one sector_item
 * per pair of records. A tap calls SystemHUB.switchToWnd with "stklist", the sector name as title
 * and SectorReqURL extended with that sector's parameters.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

public class SectorList extends BasicActivity {
	
	public LinearLayout mainList;
	public TCRS rs = null;
	/**
	 * Shared prefix of every sector's request; each tap appends its own parameters to a copy, so
	 * this field is never changed.
	 */
	public String SectorReqURL = "&tc_mfuncno=100&tc_sfuncno=31&field=3|4|11|13|14|15|16|17|18|21|50|70|1|7|6";
	@Override
	public void fillContent() {
		LayoutInflater inflater= LayoutInflater.from(this); 
		 
		// Nothing is drawn until a response has been parsed.
		if(rs == null) return ;
		// A refresh replaces the rows drawn before.
		mainList.removeAllViews();
		// 每行显示两个板块
		for(rs.moveFirst();!ixretix.com.eno.utils.TCRS.IsEof(rs);)
		{
			// Values go into final locals because each listener needs its own row's values after
			// the cursor has moved on.
			final String sector = rs.getString(0) ; 
			final String sectorcode = rs.getString(1) ;  
			final String sectorname = rs.getUniString(2) ; 
			View view = inflater.inflate(R.layout.sector_item, null) ; 
			TextView tx0=(TextView)view.findViewById(R.id.item1);  
			tx0.setText(sectorname);  
			tx0.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					String tempReq = SectorReqURL ;
					tempReq += ("&sector="+sector+"&sectorcode="+sectorcode) ; 
					SystemHUB.switchToWnd("stklist", 0, sectorname, tempReq, SectorList.this);
				}
			});
			
			// The cursor advances inside the body, once or twice per pass; e.g. five sectors give
			// three rows, and the last row's item2 gets no text or listener.
			ixretix.com.eno.utils.TCRS.moveNext(rs) ;
			tx0 = (TextView)view.findViewById(R.id.item2) ; 
			if(!ixretix.com.eno.utils.TCRS.IsEof(rs))
			{
				final String sector1 = rs.getString(0) ; 
				final String sectorcode1 = rs.getString(1) ;  
				final String sectorname1 = rs.getUniString(2) ;
				tx0.setText(sectorname1) ;
				tx0.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						String tempReq = SectorReqURL ;
						tempReq += ("&sector="+sector1+"&sectorcode="+sectorcode1) ; 
						SystemHUB.switchToWnd("stklist", 0, sectorname1, tempReq, SectorList.this);
					}
				});
				ixretix.com.eno.utils.TCRS.moveNext(rs) ; 
			}
			 
			mainList.addView(view);
		} 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.sector_list) ; 
		mainList=(LinearLayout)findViewById(R.id.sector_list) ; 
		 
	}
	@Override
	public void parseRequestData(byte[] data, boolean isError) {
		super.parseRequestData(data, isError) ; 
		if(isError)
		{
			DialogParam msg = new DialogParam() ; 
			msg.clear() ; 
			msg.setActivity(0) ; 
			msg.setReqCode(0) ; 
			msg.setTitleId(R.string.warn) ; 
			msg.setMsg(SystemHUB.getCommServ().getErrorMessage()) ; 
			msg.setMainThread(false) ;  
			showAlert(msg) ; 
		}
		else
		{
			try
			{
				// On a parse failure the exception message is shown and the method returns before
				// FILL_CONTENT, leaving any earlier rs in place.
				rs = new TCRS(data) ; 
			}catch(Exception e)
			{
				DialogParam msg = new DialogParam() ; 
				msg.clear() ; 
				msg.setActivity(0) ; 
				msg.setReqCode(0) ; 
				msg.setTitleId(R.string.warn) ; 
				msg.setMsg("Parser exception: "+e.getMessage()) ; 
				msg.setMainThread(false) ;  
				showAlert(msg) ; 
				return ;
			}
			 
			basicHandler.sendEmptyMessage(FILL_CONTENT) ; 
		}
	}
	   
}
