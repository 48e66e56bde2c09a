/*
 * Base trade query activity: when created it reads sign, position and unlist settings from the
 * request URL, and it builds its request from that URL plus the shared trade info. It can also add
 * a fund code to the comma-separated favourite list kept in the system parameters.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;

import com.talvirex.utils.ENOUtils;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.lorvoza.android.system.SysParameter;

public class CommonTradeQuery extends RecordQueryActivity {

    public void addSelectedFund(String fundcode){
    	// Null or empty codes are ignored, and a code already in the list only shows a message.
    	// Example: "A,B" plus "C" is saved as "A,B,C", and with an empty list the comma is left
    	// out.
    	if(fundcode==null||"".equals(fundcode)){
	    	return;
	    }
    	//先判断要添加的自选基金是否已经存在，存在就不添加
    	boolean bRet = true;
    	String fundzxAll=SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.MYFUND);
    	String[] fundzx=ENOUtils.split(fundzxAll, ",");
    	for(int j=0; j<fundzx.length; j++)
    	{
    		if(fundzx[j].equals(fundcode)){
    			bRet = false;
    			break;
    		}
    	}
    	if(!bRet){
    		showMessage("自选基金已存在！");
    		return;
    	}
    	
    	if(fundzxAll.length()>0){
    		fundzxAll+=",";
    	}
		fundzxAll+=fundcode;
		boolean isOk = true;
		// Any exception while saving shows a failure message instead of success.
		try{
			SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.MYFUND, fundzxAll);
		}catch(Exception ex){
			isOk=false;
		}
		if(isOk){
			showMessage(fundcode+"添加成功!");
		}else{
			showMessage(fundcode+"添加失败!");
			return;
		}
	}
    
	public void initVar(){
		m_isEncryptData = true;
		m_strSignField = null;
		m_strPostionName = null;
		m_nRows = 0;
		m_strSignField = ENOUtils.getURLParam(m_strReqUrl, "sign");
		m_strPostionName = ENOUtils.getURLParam(m_strReqUrl, "position");
		// The position name defaults to "poststr" when the URL has none.
		if (m_strPostionName==null || "".equals(m_strPostionName))
			m_strPostionName = "poststr";  //默认的位置串处理
		m_strUnlist = ENOUtils.getURLParam(m_strReqUrl, "unlist");
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVar();
    }

	@Override
	public Object buildRequestData() {
		return m_strReqUrl + "&" + SystemHUB.m_tradeInfo;
	}
}
