/*
 * Lets the user keep a saved subset of sales centers and a default center, picked from the full
 * list the server returns, and stores both through SystemHUB's parameter records. Each center is a
 * Map keyed by CTR_CODE and CTR_NAME. The static helpers turn such lists into spinner adapters and
 * into or out of comma-joined code and name records. onCreate loads the saved subset and the
 * default. makeRequest, buildRequestData and parseResponse are gated by m_nStatus so the full list
 * loads once, and fillContent binds it to allCtr. Button handlers change selectedCtrList, rebuild
 * its adapter and save it each time.
 */
package com.lorvoza.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.eno.kjava.net.ENOCommServ;
import ixretix.com.lorvoza.android.system.SysParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesCenterSetting extends BasicActivity 
{
	/**
	 * allCtr shows every center from the server and selectedCtr shows the saved subset; a spinner
	 * position indexes the list its adapter was built from.
	 */
	public Spinner allCtr,selectedCtr;
	/**
	 * Query string returned by buildRequestData while m_nStatus is 0.
	 */
	public String salesCtrReq;
	/**
	 * Default center as last saved, read in onCreate to preselect the subset spinner.
	 */
	public String salesCtrCode,salesCtrName;
	public List selectedCtrList;
	public List salesCtrList = new ArrayList();
	/**
	 * Starts at 0 and becomes 2 once a response is parsed, after which no further list request is
	 * built or sent.
	 */
	public int m_nStatus;
	
	/**
	 * The same keys are used for equality, so two center Maps match only when both code and name
	 * match.
	 */
	public static final String CTR_NAME = "n";
	public static final String CTR_CODE = "c";
	/**
	 * Adapter items are the names in list order, so adapter position i is ctrList element i.
	 */
	public static ArrayAdapter getAdapter(List ctrList, Context context)
	{
		List nameList = new ArrayList();
		for (int i=0; i<ctrList.size(); i++)
		{
			Map ctr = (Map)ctrList.get(i);
			nameList.add(ctr.get(CTR_NAME));
		}
		ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, nameList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
	
	/**
	 * Pairs the comma-split code and name records by index; e.g. codes "01,02" and names "A,B"
	 * give {c=01,n=A} and {c=02,n=B}. Returns an empty list when no code record is stored or it is
	 * blank.
	 */
	public static List getSelectedCtr()
	{
		List selectedCtrList = new ArrayList();
		String codes = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.SELECTED_CTR_CODE);
		String names = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.SELECTED_CTR_NAME);
		if (codes != null && !codes.trim().equals(""))
		{
			String[] arrCode = ENOUtils.split(codes, ",");
			String[] arrName = ENOUtils.split(names, ",");
			for (int i=0; i<arrCode.length; i++)
			{
				Map ctr = new HashMap();
				// An empty piece leaves that key out of the Map instead of storing an empty
				// string.
				if (!"".equals(arrCode[i])) ctr.put(CTR_CODE, arrCode[i]);
				if (!"".equals(arrName[i])) ctr.put(CTR_NAME, arrName[i]);
				selectedCtrList.add(ctr);
			}
		}
		return selectedCtrList;
	}
	
	// 保存选中的营业部的名称及代码，逗号隔开
	public static void saveSelectedCtr(List ctrList)
	{
		// An empty list saves two empty records, which getSelectedCtr reads back as no centers.
		String code = "", name = "";
		for (int i=0; i<ctrList.size(); i++)
		{
			Map ctr = (Map)ctrList.get(i);
			if (code.length() > 0) code += ",";
			code += ctr.get(CTR_CODE);
			if (name.length() > 0) name += ",";
			name += ctr.get(CTR_NAME);
		}
		// A save failure is only logged, so callers carry on as if it succeeded.
		try
		{
			SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.SELECTED_CTR_CODE, code);
			SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.SELECTED_CTR_NAME, name);
		}
		catch(Exception e)
		{
			SystemHUB.println(e.getMessage());
		}
	}
	
	/**
	 * When no entry equals the code and name pair, the spinner keeps its current selection.
	 */
	public static void setSelectedCtr(String ctrCode, String ctrName, List list, Spinner spin)
	{
		Map ctr = new HashMap();
		ctr.put(CTR_CODE, ctrCode);
		ctr.put(CTR_NAME, ctrName);
		for (int i=0; i<list.size(); i++)
			if (ctr.equals(list.get(i)))
			{
				spin.setSelection(i);
				return;
			}
	}
	
	/**
	 * Catches nothing itself; the add and delete handlers wrap it and show dbOperError on failure.
	 */
	public static void saveDefaultCtr(Map ctr)
	{
		SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.DEFAULT_YYB,
				(String)ctr.get(SalesCenterSetting.CTR_CODE));
		SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.DEFAULT_YYBNAME,
				(String)ctr.get(SalesCenterSetting.CTR_NAME));
	}
	
	/**
	 * Exact code match against the server list; returns -1 when absent, including before the list
	 * has arrived.
	 */
	public int getIndex(String ctrCode)
	{
		for (int i=0; i<salesCtrList.size(); i++)
		{
			Map ctr = (Map)salesCtrList.get(i);
			if (ctrCode.equals(ctr.get(CTR_CODE))) return i;
		}
		return -1;
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	salesCtrReq = "tc_mfuncno=501&tc_sfuncno=17";
    	m_nStatus = 0;
    	salesCtrCode = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.DEFAULT_YYB);
    	salesCtrName = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.DEFAULT_YYBNAME);
    	
        super.onCreate(savedInstanceState, R.layout.salescenter_set);
        allCtr = (Spinner)findViewById(R.id.spinnerAllCtr);
        selectedCtr = (Spinner)findViewById(R.id.spinnerSeCtr);
        
        // The subset comes from storage, so it shows before the server list arrives.
        selectedCtrList = SalesCenterSetting.getSelectedCtr();
        selectedCtr.setAdapter(SalesCenterSetting.getAdapter(selectedCtrList, this));
        SalesCenterSetting.setSelectedCtr(salesCtrCode, salesCtrName, selectedCtrList, selectedCtr);
        
        final EditText text = (EditText)findViewById(R.id.edtCtrInputCode);
        Button seekByCode = (Button)findViewById(R.id.btnSetByCtrCode);
        Button addCtr = (Button)findViewById(R.id.btnAddCtr);
        Button setDefault = (Button)findViewById(R.id.btnSetDefaultCtr);
        Button deleteSe = (Button)findViewById(R.id.btnDeleteSeCtr);
        
        seekByCode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String ctrCode = text.getText().toString();
				// The index is valid for allCtr because fillContent builds its adapter from
				// salesCtrList.
				int index = getIndex(ctrCode);
				if (index < 0) showMessage(R.string.salesCenterNotExist);
				else allCtr.setSelection(index);
			}
		});
        
        addCtr.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ArrayAdapter ids equal positions, so the id indexes salesCtrList directly; nothing
				// is selected until the list has arrived.
				if (allCtr.getSelectedItemPosition() < 0) return;
				int position = (int) allCtr.getSelectedItemId();
				Map ctr = (Map)salesCtrList.get(position);
				// contains uses Map equality, so the same code under a different name counts as a
				// new entry.
				if (selectedCtrList.contains(ctr))
					showMessage(R.string.ctrExistInList);
				else
				{
					showMessage(R.string.operSucessful);
					selectedCtrList.add(ctr);
					selectedCtr.setAdapter(SalesCenterSetting.getAdapter(selectedCtrList, SalesCenterSetting.this));
					SalesCenterSetting.saveSelectedCtr(selectedCtrList);
				}
				// 添加到列表中，同时设为默认
				try
				{
					// Runs whether or not the center was newly added, so picking one already in
					// the list still makes it the default.
					SalesCenterSetting.saveDefaultCtr(ctr);
				}
				catch (Exception e)
				{
					showMessage(R.string.dbOperError);
				}
			}
		});
        
        setDefault.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A negative position means the subset spinner is empty.
				if (selectedCtr.getSelectedItemPosition() < 0) return;
				int position = (int) selectedCtr.getSelectedItemId();
				Map ctr = (Map)selectedCtrList.get(position);
				SalesCenterSetting.saveDefaultCtr(ctr);
			}
		});
        
        deleteSe.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 列表中只剩一项时不允许删除
				if (selectedCtrList.size() < 2)
				{
					showMessage(R.string.canotDeleteCtr);
				}
				else
				{
					int position = (int) selectedCtr.getSelectedItemId();
					// The removed Map is kept so it can be compared with the stored default after
					// removal.
					Map ctr = (Map)selectedCtrList.get(position);
					
					try {
						selectedCtrList.remove(position);
						selectedCtr.setAdapter(SalesCenterSetting.getAdapter(selectedCtrList, SalesCenterSetting.this));
						SalesCenterSetting.saveSelectedCtr(selectedCtrList);
						showMessage(R.string.delCtrSucess);
					} catch (Exception e) {
						showMessage(R.string.delCtrFailed);
					}
					// 看看删除的是不是默认的，如果是就把默认切换到列表第一项
					String systemCtrCode = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.DEFAULT_YYB);
					// The list held at least two entries before removal, so index 0 still exists
					// below.
					if (systemCtrCode.equals(ctr.get(SalesCenterSetting.CTR_CODE)))
					{
						Map defaultCtr = (Map)selectedCtrList.get(0);
						try {
							SalesCenterSetting.saveDefaultCtr(defaultCtr);
						} catch (Exception e) {
							showMessage(R.string.dbOperError);
						}
					}
				}
			}
		});
    }
    
    @Override
    public void parseRequestData(byte[] data, boolean isError) 
    {
    	super.parseRequestData(data, isError);
		SystemHUB.RequestState = 2;
		// On error the comm service's message is shown as a warning; otherwise parsing happens
		// here and the UI update is posted to basicHandler.
		if (isError)
		{
			DialogParam msg = new DialogParam();
			msg.clear();
			msg.setActivity(0);
			msg.setReqCode(0);
			msg.setTitleId(R.string.warn);
			msg.setMsg(SystemHUB.getCommServ().getErrorMessage());
			msg.setMainThread(false);
			showAlert(msg);
		}
		else
		{
			parseResponse(data);
			basicHandler.sendEmptyMessage(FILL_CONTENT);
		}
    }
    
	@Override
	public Object buildRequestData()
	{
		String request = "";
		// After a response is parsed the status is 2 and an empty request is returned.
		if(m_nStatus == 0)
		{
			request = salesCtrReq;
		}
		return request;
	}
    
	public void parseResponse(byte[] response)
	{
		// The status becomes 2 even when the response is an error, so a failed list is not
		// requested again; rows are appended to salesCtrList, never replacing earlier ones.
		if(m_nStatus<2)
		{
			TCRS rs = new TCRS(response);
			if (rs.IsError()) SystemHUB.println(rs.getErrMsg());
			else
			{
				for (rs.moveFirst(); !ixretix.com.eno.utils.TCRS.IsEof(rs); ixretix.com.eno.utils.TCRS.moveNext(rs))
				{
					Map orgInfo = new HashMap();
					orgInfo.put(SalesCenterSetting.CTR_NAME, ixretix.com.eno.utils.TCRS.toString(rs, "org_name"));
					orgInfo.put(SalesCenterSetting.CTR_CODE, ixretix.com.eno.utils.TCRS.toString(rs, "org_code"));
					salesCtrList.add(orgInfo);
				}
			}
			m_nStatus = 2;
		}
	}
	
	@Override
	public void makeRequest()
	{
		if(m_nStatus == 0 && salesCtrReq != null && !salesCtrReq.equals(""))
		{
			ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this, this);
			basicHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	}
    
	@Override
	public void fillContent()
	{
		// Reached through FILL_CONTENT after parseResponse, so the adapter positions match
		// getIndex.
		allCtr.setAdapter(SalesCenterSetting.getAdapter(salesCtrList, this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	return super.onKeyDown(keyCode, event);
    }
}
