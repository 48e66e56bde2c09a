/*
 * A margin order screen: it lists the account's shareholder codes from the trade login result and
 * asks for stock data once a 6-character code is typed. buildRequestData and parseRequestData are
 * the request and reply hooks it overrides. The reply's name, quantity, price and market are
 * stored and FILL_CONTENT is posted to basicHandler. btn0OnClick checks the input, builds the
 * function-6 order URL and passes it, with the fields to show, to MarginTradeConfirm. Subclasses
 * change titles and hide lines in setView, which runs after the listeners are set.
 */
package com.lorvoza.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import java.util.ArrayList;
import java.util.List;

// 融资融券委托界面 (MarginBuy, MarginSell, BuyToRepay, StockToRepay, StockPayment)
public class MarginTrading extends BasicActivity {

	public TextView priceTitle;// 输入价格前的标题
	public TextView quatityTitle;// 输入数量前的标题
	public TextView maxTitle;// 最大数量前的标题

	public EditText stockCodeTxt;// 输入股票代码
	public EditText stockNameTxt;// 显示股票名称
	public EditText priceTxt;// 输入价格
	public EditText quatityTxt;// 输入数量
	public Spinner stockHolder;// 股东代码
	public Spinner quoteMethods;// 报价方式
	public TextView maxTxt;// 可以下单的最大数量
	public LinearLayout priceLine;// 价格线
	public LinearLayout methodsLine;// 报价方式线

	public String strName;// 股票名称
	public String strNum;// 可委托数量
	public String strPrice;// 委托价格
	public String strMarket;// market
	public ArrayAdapter adapter;// 报价方式列表
	public String[] quoteMethodVal;// 报价方式

	/**
	 * Parallel to stkHolderCodes: index i holds the request parameters for the spinner label at
	 * index i.
	 */
	public List stkHolderCodes = new ArrayList();// 股东代码
	public List stkHolderParam = new ArrayList();// 股东param

	// 按钮1点击实现
	public void btn0OnClick(){
	  // Code must be exactly 6 characters and the number non-empty and valid. The price is checked
	  // only while its line is shown.
	  if (stockCodeTxt.getText().length() != 6 || (priceLine.getVisibility() == View.VISIBLE && !SystemHUB.CheckPrice(priceTxt.getText().toString())) || quatityTxt.getText().length() ==0 || !SystemHUB.checkOrderNumber(quatityTxt.getText().toString()) ){
		  // Nothing is sent and no screen opens until every checked field passes.
		  showMessage(R.string.input_infromation_completely_again);
		  return;
	  }
      // The order is trade function 6 with the credit id and flag of this form's query URL.
      String reqUrl = "tc_mfuncno=500&tc_sfuncno=6&creditid=" + ENOUtils.getURLParam(m_strReqUrl, "creditid")
      		+ "&creditflag=" + ENOUtils.getURLParam(m_strReqUrl, "creditflag")
      		+ "&" + stkHolderParam.get((int)stockHolder.getSelectedItemId())
      		+ "&stkcode=" + stockCodeTxt.getText() + "&qty=" + quatityTxt.getText();
      // The request URL travels inside this intent, so MarginTradeConfirm receives both the text
      // to show and the exact order to send.
      Intent intent = new Intent();
      // The operation name shown to the user is this screen's title, which subclasses set in
      // setView.
      intent.putExtra("operate", titleText.getText().toString());
      intent.putExtra("stkcode", stockCodeTxt.getText().toString());
      intent.putExtra("stkname", stockNameTxt.getText().toString());
      // Price is sent only while the price line is visible, as in StockTrading.
      if (priceLine.getVisibility() == View.VISIBLE) {
      	reqUrl += "&price=" + priceTxt.getText();
      	intent.putExtra("price", priceTxt.getText().toString());
      }
      intent.putExtra("quantity", quatityTxt.getText().toString());
      // quoteMethodVal is loaded together with the spinner list in fillContent; StockToRepay has
      // no quote methods.
      if (quoteMethodVal != null) {
      	// quoteMethodVal is read at the spinner's position, so it must stay in the same order as
      	// the spinner's adapter list.
      	reqUrl += "&bsflag=" + quoteMethodVal[quoteMethods.getSelectedItemPosition()];
      	intent.putExtra("querymethod", quoteMethods.getSelectedItem().toString());
      }
      intent.putExtra("requrl", reqUrl);
      intent.setClass(MarginTrading.this, MarginTradeConfirm.class);
      startActivity(intent);
	}

    // 取数据
    public Object buildRequestData() {
    	// The query URL (trade function 4 with creditid and creditflag) keyed by the typed code.
    	return m_strReqUrl + "&" + SystemHUB.m_tradeInfo + "&stkcode=" + stockCodeTxt.getText();
    }

    /*  初始化界面控件与监听 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.margintrading);
	    this.m_isEncryptData = true;

        priceTitle = (TextView) findViewById(R.id.price_title);
        quatityTitle = (TextView) findViewById(R.id.number_title);
        maxTitle = (TextView) findViewById(R.id.max_title);
        stockCodeTxt = (EditText) findViewById(R.id.stock_code);
        stockNameTxt = (EditText) findViewById(R.id.stock_name);
        priceTxt = (EditText) findViewById(R.id.price);
        quatityTxt = (EditText) findViewById(R.id.number);
        stockHolder = (Spinner) findViewById(R.id.stock_holder);
        quoteMethods = (Spinner) findViewById(R.id.quote_methods);
        maxTxt = (TextView) findViewById(R.id.max_number);
        priceLine = (LinearLayout) findViewById(R.id.price_line);
        methodsLine = (LinearLayout) findViewById(R.id.methods_line);
        // In this class only the code watcher below calls makeRequest, so nothing is asked for
        // until a code is typed.
        needRefreshOnStartFlg = false;

    	// The login result is a cursor shared through SystemHUB. This loop moves it, and moveFirst
    	// afterwards puts it back on the first row for other readers.
    	TCRS loginRes = SystemHUB.getTradeLoginRes();
        // For example, a row with ~market "SH", secuid "A1" and fundid "9" gives the label "SHA1"
        // and the parameters "market=…&secuid=A1&fundid=9".
        for (loginRes.moveFirst(); !loginRes.IsEof(); loginRes.moveNext()) {
            String market = loginRes.toString("market");
        	String tmarket = loginRes.toString("~market");
            String secu = loginRes.toString("secuid");

            // The label is the ~market text followed by secuid. The param is
            // "market=..&secuid=..&fundid=..".
            stkHolderCodes.add(tmarket + secu);
            String param = "market=" + market + "&secuid=" + secu + "&fundid=" + loginRes.toString("fundid");
            stkHolderParam.add(param);
          }
        loginRes.moveFirst();

    	// 设置股东代码
    	ArrayAdapter holderAdapter = new ArrayAdapter(MarginTrading.this, android.R.layout.simple_spinner_item, stkHolderCodes);
    	holderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // ArrayAdapter gives each item's position as its id, so getSelectedItemId in btn0OnClick
        // indexes stkHolderParam directly.
        stockHolder.setAdapter(holderAdapter);

		// 代码输入框变化监听
        stockCodeTxt.addTextChangedListener(new TextWatcher(){
		  public void afterTextChanged(Editable arg0) {

		  }
		  public void beforeTextChanged(CharSequence
		arg0, int arg1, int arg2, int arg3) {

		  }
		  public void onTextChanged(CharSequence arg0, int arg1,
		  int arg2, int arg3) {
		      // This runs on every edit but only a length of exactly 6 sends a request. Editing
		      // one character of a full code sends a new request once the length is back at 6.
		      if (stockCodeTxt.getText().length() == 6) {
		          makeRequest();
		      }
		  }
		});

        quoteMethods.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            	// The first quote method shows the price line. Any later one hides it, which also
            	// removes the price from the check and from the order in btn0OnClick.
            	if (pos > 0)
                    priceLine.setVisibility(View.GONE);
            	else
                    priceLine.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        // Subclasses set their titles and hide lines here.
        setView();
        setFocus();
	}

	// 子类设置标题与显示
	public void setView() {
	}

    /**
     * Gives the index of the first login row whose market matches, or 0 if none matches. For
     * example, with markets "1","2" and market "2" the result is 1. It scans from the cursor's
     * current row, so the cursor must already be on the first row, as onCreate and this method
     * both leave it.
     */
    public int getGddmIndex(String market){
        int result = -1;
        int n = 0;
        TCRS loginRes = SystemHUB.getTradeLoginRes();
        while (result == -1 && !loginRes.IsEof()){
            if (loginRes.toString("market").equals(market)) {
                result = n;
                break;
            }
            n++;
            loginRes.moveNext();
        }
        loginRes.moveFirst();

        return result == -1 ? 0 : result;
    }

    // 取数后解析数据
    public void parseRequestData(byte[] data, boolean bIsError) {
      // The base class handles the reply first, so StockPayment can return right after it and read
      // the data itself.
      super.parseRequestData(data, bIsError);
      // StockPayment reads its replies (stock and repay amount) itself after this call.
      if (this instanceof StockPayment)
          return;
      // A failed exchange shows the comm service's error text, while a reply that parses as an
      // error shows its own message. Both return before FILL_CONTENT is posted.
      if (bIsError) {
          DialogParam param = new DialogParam();
          param.clear();
          param.setActivity(0);
          param.setReqCode(0);
          param.setTitleId(R.string.information);
          param.setMsg(SystemHUB.getCommServ().getErrorMessage());
          param.setMainThread(false);
          showAlert(param);
          return;
      }
      TCRS crs = new TCRS(data);
      if (crs.IsError()) {
          DialogParam param = new DialogParam();
          param.clear();
          param.setActivity(0);
          param.setReqCode(0);
          param.setTitleId(R.string.information);
          param.setMsg(crs.getErrMsg());
          param.setMainThread(false);
          showAlert(param);
          return;
      }
      // Only the first row is read. On an empty reply the four fields keep their values from the
      // previous lookup, and the screen is still refilled.
      if (!crs.IsEof()) {
          strName = crs.toString("stkname");
	      strNum = crs.toString("num");
	      strPrice = crs.toString("price");
	      strMarket = crs.toString("market");
      } else {
          DialogParam param = new DialogParam();
          param.clear();
          param.setActivity(0);
          param.setReqCode(0);
          param.setTitleId(R.string.information);
          param.setMsg("无此股票数据");
          param.setMainThread(false);
          showMessage(param);
      }
	  // The screen is refilled through the handler after every successful parse, including the
	  // empty-reply case above.
	  MarginTrading.this.basicHandler.sendEmptyMessage(FILL_CONTENT);
    }
    // 显示焦点
    public void setFocus() {
    	// Focus goes to the first field not yet filled, in the order code, price, quantity.
    	if(stockCodeTxt.getText().length() != 6) {
           stockCodeTxt.requestFocus();
    	}else if (priceTxt.getText().length() == 0) {
    		priceTxt.requestFocus();
    	}else if(quatityTxt.getText().length() == 0) {
    		quatityTxt.requestFocus();
    	}
    }
}
