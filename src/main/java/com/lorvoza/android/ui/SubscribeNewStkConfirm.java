/*
 * Two-step confirmation for subscribing to new stock issues. The first request sends the incoming
 * request URL, and its reply is checked per stock and turned into a summary text and four parallel
 * arrays (code, quantity, price, market) before the state moves to firstOK. The confirm button
 * moves the state to secondBegin and requests again. buildRequestData then joins the arrays with
 * holder and fund ids from the login record set into one submit query, whose reply is listed in an
 * alert. m_state is static, so every instance shares it, and onCreate resets it to init.
 */
package com.lorvoza.android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

public class SubscribeNewStkConfirm extends BasicActivity {
    public static int m_state = 0;
    public static final int init = 0;
    public static final int firstOK = 1;
    public static final int secondBegin = 2;
    public static final int success = 3;
    public static final int error = -1;
  
    public static final String MONEY = "money";
    public static final String POLICY = "policy";
    
    public TextView text;
    public String str_info;
    public StringBuffer ret_info;    
    public TCRS m_rs;
    public String m_money;
    public String[] stocks;
    public String[] nums;
    public String[] price;
    public String[] market;
    /**
     * Subscription policy text from the POLICY extra, shown in the summary.
     */
    public String tatic;
    
    public boolean isSend = false;
  
    // 初始化显示文本与申购参数
    public void onCreate(Bundle savedInstanceState) {
    	// The whole screen is one white text view, filled by fillContent.
    	text = new TextView(this); 
	   	text.setTextColor(Color.WHITE);
	    text.setTextSize(15);
	    super.onCreate(savedInstanceState,text);	    
	    m_money = getIntent().getStringExtra(MONEY);
	    tatic = getIntent().getStringExtra(POLICY);
        m_isEncryptData = true;
        m_state = init;
        ret_info = new StringBuffer();
    }
    
    // 确认申购
    public void btn0OnClick(){
      // 仅在待申购状态下提交
      if (m_state == firstOK) {
    	  // 确认买入
    	  m_state = secondBegin; 
    	  // The state changes before the request so that buildRequestData builds the submit query,
    	  // and a second tap no longer matches firstOK.
    	  makeRequest();
      }  	
    }
    
    public void btn1OnClick() {
      return;
    }
  
    // 取数解析数据
    public void parseRequestData(byte[] data, boolean bIsError) {
      super.parseRequestData(data, bIsError);
      if (bIsError) {
          DialogParam param = new DialogParam();
          param.clear();
          param.setActivity(-1);
          param.setReqCode(0);
          param.setTitleId(R.string.information);
          param.setMsg(SystemHUB.getCommServ().getErrorMessage());
          param.setMainThread(false);
          showAlert(param);
          return;
      }    
      
      // Only the first reply is parsed as the stock list; every later state takes the else branch
      // as a submit reply.
      if (m_state == init){
          str_info = "可用资金：" + m_money +" 元\n";
          str_info += "申购策略：" + tatic + "\n";
          m_rs = new TCRS(data);
          if (m_rs.IsError()) {
          	setResult(RESULT_CANCELED);
              DialogParam param = new DialogParam();
              param.clear();
              param.setActivity(-1);
              param.setReqCode(0);
              param.setTitleId(R.string.information);
              param.setMsg(m_rs.getErrMsg());
              param.setMainThread(false);
              showAlert(param);
              return;
          }
          
          // The arrays are sized to the record count and filled by index in row order, so entry i
          // of each array belongs to the same stock.
          int size = m_rs.getRecords();
          stocks = new String[size];
          nums = new String[size];
          price = new String[size];
          market = new String[size];
          
          int index = 0;
          for (; !m_rs.IsEof(); m_rs.moveNext()) {
              // Columns used: 0 code, 1 name, 2 price, 3 quantity, 4 amount, 5 market.
              str_info += m_rs.getUniString(1) + "(" + m_rs.getString(0) + ")";
              // A stock whose quantity is 0 or below stops the whole flow in the error state, so
              // confirm never becomes available.
              if (Integer.parseInt(m_rs.getString(3)) <= 0){
                  m_state = error; 
              	setResult(RESULT_CANCELED);
                  DialogParam param = new DialogParam();
                  param.clear();
                  param.setActivity(-1);
                  param.setReqCode(0);
                  param.setTitleId(R.string.information);
                  param.setMsg(str_info + "可申购股数为0股");
                  param.setMainThread(false);
                  showAlert(param);
                  return;
              }
              
              stocks[index] = m_rs.getString(0);
              nums[index] = m_rs.getString(3);   
              price[index] = m_rs.getString(2);
              market[index] = m_rs.getString(5);
              
              str_info += " \n价格：" + m_rs.getString(2) + " 元" 
                       + "   股数：" + m_rs.getString(3) + " 股 "
                       + "\n申购金额：" + m_rs.getString(4) + " 元 \n\n";
              index ++;
          }  
          m_rs = null;
          // 申购界面取数，等待状态初始化
          m_state = firstOK;
          m_isEncryptData = true;
          // Posts FILL_CONTENT so fillContent shows str_info.
          basicHandler.sendEmptyMessage(FILL_CONTENT);
          return;
      } else {
          m_rs = new TCRS(data);
          if (m_rs.IsError()) {
          	setResult(RESULT_CANCELED);
              DialogParam param = new DialogParam();
              param.clear();
              param.setActivity(-1);
              param.setReqCode(0);
              param.setTitleId(R.string.information);
              param.setMsg(m_rs.getErrMsg());
              param.setMainThread(false);
              showAlert(param);
              return;
          }
          
          for (; !m_rs.IsEof(); m_rs.moveNext()) {
        	  // Each reply row adds one 'column 0: column 1' line to ret_info.
        	  ret_info.append(m_rs.getString(0) + ": " + m_rs.getUniString(1) + "\n");
        	  
          }
          
    	  	// RESULT_FIRST_USER tells the caller the submit went through.
    	  	setResult(RESULT_FIRST_USER);
          DialogParam param = new DialogParam();
          param.clear();
          param.setActivity(-1);
          param.setReqCode(0);
          param.setTitleId(R.string.subscribeNewStock_title);
          param.setMsg(ret_info.toString());
          param.setMainThread(false);
          showAlert(param); 

      }
      
    }
    
    // 刷新申购策略信息文本
    public void fillContent() {
    	text.setText(str_info);
    }
    
    // 提交委托信息的重写
    public void makeRequest()  {
        
        // isSend is set the first time a submit is requested while RequestState is not 1; the
        // request itself is made in every case.
        if (!isSend && m_state == secondBegin && SystemHUB.RequestState != 1 ){     	
            isSend = true;
        }   
        super.makeRequest();
    }
    
    // 取数据
    public Object buildRequestData() {
    	// In the init state the query is the request URL this screen was opened with.
    	if( m_state== init ){
          return this.m_strReqUrl;

    	}
    	
        String pwd = SystemHUB.m_yjmm;
        TCRS markRs = SystemHUB.getTradeLoginRes();
        String tmp = new String("");
        String funds = new String("");
        String markets = new String("");
        String secu = new String("");
        String prices = new String("");
        String qtys = new String("");
        String codes = new String("");
        boolean isFind = false;
        
        // For two stocks A in market 0 and B in market 1, codes builds ',A,B' and substring(1)
        // sends 'A,B'; every list gets one entry per stock, so the lists stay aligned by position.
        for (int i = 0; i < stocks.length; i ++){
            codes += "," + stocks[i];
            markets += "," + market[i];
            prices += "," + this.price[i];
            qtys += "," + nums[i];
            
            isFind = false;
            // Searches the login rows for the stock's market and takes the first matching row's
            // secuid and fundid.
            while (!markRs.IsEof()){
                if (market[i].equals(markRs.toString("market"))){
                    secu += "," + markRs.toString("secuid");
                    tmp = markRs.toString("fundid");
                    funds += "," + tmp;	
                    isFind = true;
                } 
                if (isFind)
                    break;
                else
                    markRs.moveNext();
            }
            // A market with no login record keeps its place with empty ids.
            if (!isFind) {
                secu += ",";
                funds += ",";
            }
            // Rewinding per stock lets two stocks in the same market both find the same login row.
            markRs.moveFirst();
        }

        // The trade password comes from SystemHUB.m_yjmm and is sent in the query.
        return "tc_mfuncno=100&tc_sfuncno=20&"+SystemHUB.m_tradeInfo+"&fundids="+funds.substring(1)+"&trdpwd="+pwd+"&price="+prices.substring(1)+
        	"&markets="+markets.substring(1)+"&secuids="+secu.substring(1)+"&qty="+qtys.substring(1)+"&codes="+codes.substring(1);
        }
  
}
