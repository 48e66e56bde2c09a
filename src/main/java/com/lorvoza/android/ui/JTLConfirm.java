/*
 * Confirms a buy or an early termination built from the request URL handed in by the previous
 * screen, and sends it when button 0 is pressed. The trade type comes from the "t" extra, and the
 * screen fields are read from the URL parameters. The reply sets the activity result:
 * RESULT_CANCELED on any error, RESULT_FIRST_USER on success. An alert shows the outcome in either
 * case.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

public class JTLConfirm extends BasicActivity {

	public TextView operType;
	public TextView stkCode;
	public TextView stkName;
	public TextView commission;
	
	/**
	 * Either BUY or CD, read from the launching intent's "t" extra.
	 */
	public int m_nTradeType ;
	public static final int BUY =1;
	public static final int CD =2;

	
	@Override
	public void btn0OnClick() {
		makeRequest();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.jtlconfirm);
		
		needRefreshOnStartFlg = false;
		// Flags inherited handling so the request goes out encrypted and no refresh runs when the
		// screen starts.
		m_isEncryptData=true;
		
		Bundle bundle = getIntent().getExtras();
		m_nTradeType = bundle.getInt("t");
		
		operType = (TextView)findViewById(R.id.TV20);
		stkCode = (TextView)findViewById(R.id.TV04);
		stkName = (TextView)findViewById(R.id.TV06);
		commission = (TextView)findViewById(R.id.TV22);	
		// Fills the screen from the URL before the BUY case rewrites orderqty, so the quantity
		// shown is the one entered.
		stkCode.setText(ENOUtils.getURLParam(m_strReqUrl, "stkcode"));
		stkName.setText(ENOUtils.getURLParam(m_strReqUrl, "stkname"));
		commission.setText(String.valueOf(ENOUtils.getURLParam(m_strReqUrl, "orderqty",0)));
		switch(m_nTradeType)
		{
			case BUY:
			{
				operType.setText("买入");
				// The request quantity is divided by 100: orderqty=500 becomes "5.0" in the URL
				// actually sent.
				double qty = ENOUtils.getURLParam(m_strReqUrl,"orderqty",0);
				qty = qty / 100.0;
				String num = qty + "";
				m_strReqUrl = ENOUtils.replaceParam(m_strReqUrl, "orderqty", num);
			}
			break;
			case CD:
				operType.setText("提前终止 ");
			break;
		}	
		
	}

	@Override
	public void parseRequestData(byte[] data, boolean isErrorResp) {
		// Transport errors arrive with isErrorResp set. A reply that arrives but reports an error
		// is caught by rs.IsError below.
		super.parseRequestData(data, isErrorResp);
		String info = "";
		if(isErrorResp)
		{
			setResult(RESULT_CANCELED);
			DialogParam dp = new DialogParam();
			dp.clear();
			dp.setActivity(-1);
			dp.setReqCode(0);
			dp.setTitleId(R.string.error);
			dp.setMsg(SystemHUB.getCommServ().getErrorMessage());
			dp.setMainThread(false);
			this.showAlert(dp);
			return;
		}
		TCRS rs = new TCRS(data);
		if(rs.IsError())
		{
			setResult(RESULT_CANCELED);
			DialogParam dp = new DialogParam();
			dp.clear();
			dp.setActivity(-1);
			dp.setReqCode(0);
			dp.setTitleId(R.string.error);
			dp.setMsg(rs.getErrMsg());
			dp.setMainThread(false);
			this.showAlert(dp);
			return;
		}
		
		
		switch(m_nTradeType)
		{
		case BUY:
			info = "买入请求已提交,请在当日委托中查询！";
			break;
		case CD:	
			info = "提前终止已提交,请在当日委托中查询！";
			break;
		}
		// The caller treats this result as success; JTLTerminate's redirect closes itself when it
		// sees it.
		setResult(RESULT_FIRST_USER);
		DialogParam dp = new DialogParam();
		dp.clear();
		dp.setActivity(-1);
		dp.setReqCode(0);
		dp.setTitleId(R.string.tradeResult);
		dp.setMsg(info);
		dp.setMainThread(false);
		this.showAlert(dp);
		basicHandler.sendEmptyMessage(FILL_CONTENT);
		
	}
	
		

	
}
