/*
 * Order-entry screen for a single stock buy or sell. The side comes from the MMLB request
 * parameter, and the holder accounts come from the trade login record set. Typing a six-character
 * code, or a code passed in the request URL, starts a lookup. parseRequestData stores the reply in
 * strName, strNum, strPrice and strMarket, then posts FILL_CONTENT so fillContent refreshes the
 * quote-method spinner, price, name, available-quantity tip and seek bar. The quantity field and
 * seek bar mirror each other, and the confirm button validates the inputs and hands them to
 * TradeConfirm.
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.Constants;

import ixretix.com.eno.kjava.net.ENOCommServ;

import java.util.ArrayList;
import java.util.List;

// 委托交易界面
public class StockTrading extends BasicActivity {
    
	/**
	 * Extra keys; this class reads only QUOTE, from the nested bundle stored under
	 * Constants.EXTRAS.
	 */
	public static final String PARM = "p";
	public static final String QUOTE = "q";
	public static final String CODE = "c";
	public static final String TRADE_TYPE = "t";
	
	public TextView priceTitle;// 输入价格前的标题
	public TextView numberTitle;// 输入数量前的标题
	
	public EditText stockCode;// 输入股票代码
	public EditText stockName;// 显示股票名称
	public EditText price;// 输入价格
	public EditText number;// 输入数量
	public Spinner stockHolder;// 股东代码
	public Spinner quoteMethods;// 报价方式
	public TextView availableNum;// 可以下单的最大数量
	public SeekBar numSeekBar;// 数量滑动条
	public LinearLayout priceLine;// 价格线
	
	public String strName;// 股票名称
	public String strNum;// 可委托数量
	public String strPrice;// 委托价格
	public String strMarket;// market
	/**
	 * Set only when the user types a full code, so that lookup replaces strPrice; while it is
	 * false, a price passed in by the caller is kept unless it is null.
	 */
	public boolean isfillPrice = false; // 是否填入价格
	/**
	 * Computed in initVar as the MMLB parameter plus one, so an absent MMLB (default 0) gives 1, a
	 * buy, and MMLB=1 gives 2, a sale.
	 */
	public int m_nType;// 委托类型：1 买入，其他 卖出
	public int availableNumRes;// 可委托数量提示ID
	/**
	 * Parallel to the quote-method spinner items: the selected position picks the value sent as
	 * BSFLAG.
	 */
	public String[] quoteMethodVal;// 报价方式
	
	/**
	 * Filled in step by initVar: entry i is the holder code shown at spinner position i, and
	 * stkHolderParam entry i is the market and secuid request fragment sent for it.
	 */
	public List stkHolderCodes = new ArrayList();// 股东代码
	public List stkHolderParam = new ArrayList();// 股东param
	public boolean seekBarTouched = false;// seekbar 操作标志
    
	// 按钮1点击实现
	public void btn0OnClick(){ 
	  // Rejects the order unless the code has six characters and price and quantity are non-empty
	  // and pass SystemHUB's checks; the price field is checked even when the price line is
	  // hidden.
	  if (stockCode.getText().length() != 6 || price.getText().length()==0 || !SystemHUB.CheckPrice(price.getText().toString()) || number.getText().length() ==0 || !SystemHUB.checkOrderNumber(number.getText().toString()) ){
		  showMessage(R.string.input_infromation_completely_again);
		  return;
	  }
      Intent intent = new Intent();
      intent.putExtra(TradeConfirm.CODE, stockCode.getText().toString());
      intent.putExtra(TradeConfirm.NAME, stockName.getText().toString());
      intent.putExtra(TradeConfirm.TYPE, m_nType);
      // A quote method other than the first hides the price line, and then no PRICE extra is sent.
      if (priceLine.getVisibility() == View.VISIBLE)
      	intent.putExtra(TradeConfirm.PRICE, price.getText().toString());
      intent.putExtra(TradeConfirm.NUM, number.getText().toString());
      // ArrayAdapter item ids equal positions, so the selected id indexes stkHolderParam in step
      // with stkHolderCodes.
      intent.putExtra(TradeConfirm.HOLDER, (String)stkHolderParam.get((int)stockHolder.getSelectedItemId()));
      intent.putExtra(TradeConfirm.BSFLAG, quoteMethodVal[quoteMethods.getSelectedItemPosition()]);
      intent.putExtra(TradeConfirm.QUREYMETHOD, quoteMethods.getSelectedItem().toString());
      intent.setClass(StockTrading.this, TradeConfirm.class);
      startActivityForResult(intent, REDIRECT);  
	}
	
	// 刷新取数实现
	public void onCommandAction(int nAction){
	    // Refreshes only when a full six-character code is present; RequestState is set to 1
	    // before the command is issued.
	    if (stockCode.getText().length() == 6) {
	        SystemHUB.RequestState = 1;
	        ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this, this, (byte) 36, true);
	    }
	}
	
    // 取数据
    public Object buildRequestData() {
    	// The request base depends on the side (buy uses getTradeReq(4), anything else
    	// getTradeReq(5)), and the current code is appended as stkcode.
    	if (m_nType == 1){
    		return SystemHUB.getTradeReq(4) + "&stkcode=" + stockCode.getText();
    	}else{
    		return SystemHUB.getTradeReq(5) + "&stkcode=" + stockCode.getText();
    	}
    }
    
    /*  初始化界面控件与监听 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.trade);
		// A price passed in through the nested extras bundle is kept in strPrice and, because
		// isfillPrice starts false, survives the first lookup.
		final Bundle bundle = getIntent().getExtras();
	    if (bundle != null) {
	        Bundle quote = bundle.getBundle(Constants.EXTRAS);
	        if (quote != null) {
	            strPrice = quote.getString(QUOTE);
	        }  	    	
	    }
	    this.m_isEncryptData = true;
	    
        priceTitle = (TextView) findViewById(R.id.price_title);
        numberTitle = (TextView) findViewById(R.id.number_title);
        stockCode = (EditText) findViewById(R.id.stock_code);
        stockName = (EditText) findViewById(R.id.stock_name);
        price = (EditText) findViewById(R.id.price);
        number = (EditText) findViewById(R.id.number);
        stockHolder = (Spinner) findViewById(R.id.stock_holder);
        quoteMethods = (Spinner) findViewById(R.id.quote_methods);
        availableNum = (TextView) findViewById(R.id.available_number);
        numSeekBar = (SeekBar) findViewById(R.id.number_seekbar);
        // The seek bar stays disabled until fillContent gives it a maximum from the lookup's
        // available quantity.
        numSeekBar.setEnabled(false);
        priceLine = (LinearLayout) findViewById(R.id.price_line);
        
        price.setTag(strPrice);
        // initVar runs before any listener is attached, so its stockCode.setText does not fire the
        // code watcher; it calls makeRequest itself instead.
        initVar(nUID, m_strReqUrl); 
        needRefreshOnStartFlg = false; 
        
		// 代码输入框变化监听
        stockCode.addTextChangedListener(new TextWatcher(){
		  public void afterTextChanged(Editable arg0) {
		
		  }
		  public void beforeTextChanged(CharSequence 
		arg0, int arg1, int arg2, int arg3) {
		
		  }
		  public void onTextChanged(CharSequence arg0, int arg1,
		  int arg2, int arg3) {
		      // A full code marks the lookup price as wanted and queries at once; typing the sixth
		      // character fires this, while deleting back to five does not.
		      if (stockCode.getText().length() == 6) {
		    	  isfillPrice = true;
		          makeRequest();
		      }
		  }
		});
        
        stockCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				// Quote methods are usable only with exactly six characters; longer text leaves
				// the spinner's enabled state unchanged.
				if (((TextView) v).getText().length() < 6) {
					quoteMethods.setEnabled(false);
				} else if (((TextView) v).getText().length() == 6) {
					quoteMethods.setEnabled(true);
				}
			}

		});
        
        number.addTextChangedListener(new TextWatcher() {
			
        	public void afterTextChanged(Editable edt) {
				
			}
        	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field leaves the seek bar where it is.
				if(number.getText().length() >0) {
					// More than 9 digits may not fit an int; the seek bar clamps to its max anyway.
					int num = number.getText().length() > 9 ? Integer.MAX_VALUE
							: Integer.valueOf(number.getText().toString());			
					
				    // This programmatic change reaches the seek bar listener with fromUser false,
				    // so it does not write back into the field and loop.
				    numSeekBar.setProgress(num);
				    
				}
				
			}
        	
        });
        
        // seekbar滑动后改变数量
        numSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// Only user drags copy the progress into the quantity field, which in turn runs
				// the quantity watcher once.
				if (fromUser) {
					number.setText(String.valueOf(progress));
				}
				
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
			}
        	
        });
        
        quoteMethods.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) { 
            	// The first quote method shows the price line; every other position hides it, and
            	// btn0OnClick then omits the price.
            	if (pos > 0)
                    priceLine.setVisibility(View.GONE);
            	else
                    priceLine.setVisibility(View.VISIBLE);
            }
            
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
        
        // Puts the cursor on the first incomplete required field.
        setFocus();
	}
    
    /*
     * 刷新查询界面
     */
	public void fillContent() {
		
		ArrayAdapter quoteMethodAdapter;
    	// Buy and sell share each market's label arrays but use different value arrays, so the
    	// same position can send a different BSFLAG per side; markets 0 and 2 use the sh_ arrays,
    	// 1 and 3 the sz_ arrays, anything else including null the other_ arrays.
    	if(m_nType == 1){
    		if ( "0".equals(strMarket) || "2".equals(strMarket)){
    			quoteMethodAdapter = ArrayAdapter.createFromResource(this, R.array.sh_hj_quote_method_list, android.R.layout.simple_spinner_item);// 沪A报价方式
    			quoteMethodVal = getResources().getStringArray(R.array.sh_hj_quote_method_value);
    		}else if ( "1".equals(strMarket) || "3".equals(strMarket)){
    			quoteMethodAdapter = ArrayAdapter.createFromResource(this, R.array.sz_hj_quote_method_list, android.R.layout.simple_spinner_item);// 深A报价方式
    			quoteMethodVal = getResources().getStringArray(R.array.sz_hj_quote_method_value);
    		}else{
    			quoteMethodAdapter = ArrayAdapter.createFromResource(this, R.array.other_hj_quote_method_list, android.R.layout.simple_spinner_item);// 其他报价方式
    			quoteMethodVal = getResources().getStringArray(R.array.other_hj_quote_method_value);
    		}
    	}
    	else{		
    		if ( "0".equals(strMarket) || "2".equals(strMarket)){
    			quoteMethodAdapter = ArrayAdapter.createFromResource(this, R.array.sh_hj_quote_method_list, android.R.layout.simple_spinner_item);// 沪A报价方式
    			quoteMethodVal = getResources().getStringArray(R.array.sh_hj_quote_method_sale_value);
    		}else if ( "1".equals(strMarket) || "3".equals(strMarket)){
    			quoteMethodAdapter = ArrayAdapter.createFromResource(this, R.array.sz_hj_quote_method_list, android.R.layout.simple_spinner_item);// 深A报价方式
    			quoteMethodVal = getResources().getStringArray(R.array.sz_hj_quote_method_sale_value);
    		}else{
    			quoteMethodAdapter = ArrayAdapter.createFromResource(this, R.array.other_hj_quote_method_list, android.R.layout.simple_spinner_item);// 其他报价方式
    			quoteMethodVal = getResources().getStringArray(R.array.other_hj_quote_method_sale_value);
    		}
    	}
    	
    	quoteMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	quoteMethods.setAdapter(quoteMethodAdapter);
    	// strPrice here is either the caller's price or the lookup's, depending on isfillPrice.
    	price.setText(strPrice);
    	stockName.setText(strName);
    	setAvailableNumber(availableNum, availableNumRes, strNum);
    	// The available quantity becomes the seek bar's maximum, so a larger typed number is
    	// clamped on the bar but left as typed in the field.
    	numSeekBar.setMax(Integer.valueOf(strNum));
    	numSeekBar.setEnabled(true);
    	
        // Preselects the first holder account whose market matches the looked-up stock's market.
        stockHolder.setSelection(getGddmIndex(strMarket));
    	setFocus();
    }
    
    // 提示控件设置
    public void setAvailableNumber(TextView p_available, int p_tipResId, String p_numberValue){
    	// Every '?' in the tip template is replaced by the value; for example a template 'max ?
    	// shares' with '300' shows 'max 300 shares'.
    	p_available.setText(getString(p_tipResId).replace("?", p_numberValue));
    }
    
    /**
     * Walks the login record set from its current row, counting rows, and returns the count at the
     * first row whose market matches; for markets '0','1' and input '1' it returns 1. No match
     * gives 0, the first holder, and the cursor is rewound so later walks start at the top.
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
	
    /**
     * Builds the holder lists from every login record, sets the side-specific titles and tip, and
     * starts a lookup when the request URL carries a code; it always returns true.
     */
    public boolean initVar(final int p_nUID, String p_strReqUrl) {
      boolean bIsSuccess = true; 
      m_nType = ENOUtils.getURLParam(p_strReqUrl, "MMLB", 0) + 1;
    	TCRS loginRes = SystemHUB.getTradeLoginRes();
        for (loginRes.moveFirst(); !loginRes.IsEof(); loginRes.moveNext()) {
            String market = loginRes.toString("market");
        	String tmarket = loginRes.toString("~market");
            String secu = loginRes.toString("secuid");
            
            // The display text joins the ~market value to the secuid, while the request fragment
            // uses the plain market.
            stkHolderCodes.add(tmarket + secu);
            String param = "market=" + market + "&secuid=" + secu;
            stkHolderParam.add(param);
          }
        // Rewinds so getGddmIndex and other readers of the record set from SystemHUB start at the
        // first row.
        loginRes.moveFirst();
		    	
    	// 设置股东代码
    	ArrayAdapter holderAdapter = new ArrayAdapter(StockTrading.this, android.R.layout.simple_spinner_item, stkHolderCodes);
    	holderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stockHolder.setAdapter(holderAdapter);
	  	
        if (m_nType == 1){
			priceTitle.setText(R.string.buy_price_title);
			numberTitle.setText(R.string.buy_num_title);
			availableNumRes = R.string.buy_number_tip;
		}else{
			priceTitle.setText(R.string.sale_price_title);
			numberTitle.setText(R.string.sale_num_title);
			availableNumRes = R.string.sale_number_tip;
		}
		// 可委托数量提示
        setAvailableNumber(availableNum, availableNumRes, "0");
        
        if (p_strReqUrl != null) {
	    	
        	// A code in the request URL pre-fills the field and queries directly; isfillPrice
        	// stays false, so a caller's price is kept.
        	String code = ENOUtils.getURLParam(p_strReqUrl, "code");
        	if (code != null && code.length() > 0){
        		stockCode.setText(code);
        		makeRequest();
        	}
        }
         
	    return bIsSuccess;
	  }
    // 取数后解析数据
    public void parseRequestData(byte[] data, boolean bIsError) {
      // A transport error or an error result set shows an alert and stops; an empty result only
      // shows a message; otherwise the first row fills the name, quantity, market and possibly the
      // price.
      super.parseRequestData(data, bIsError);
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
      if (!crs.IsEof()) {
          strName = crs.toString("stkname");
	      strNum = crs.toString("num");
	      // The lookup price replaces strPrice when the user typed the code or no price was passed
	      // in.
	      if (isfillPrice||strPrice == null){
	    	  strPrice = crs.toString("price");
	      }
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
	  // Both the filled and the empty-result paths end here, asking the handler to run
	  // fillContent.
	  StockTrading.this.basicHandler.sendEmptyMessage(FILL_CONTENT);
    }    
    // 显示焦点 
    public void setFocus() {
    	// Checks code, then price, then quantity, and focuses the first that is incomplete; when
    	// all are filled, focus is left alone.
    	if(stockCode.getText().length() != 6) {
           stockCode.requestFocus();
    	}else if (price.getText().length() == 0) {
    		price.requestFocus();
    	}else if(number.getText().length() == 0) {
    		number.requestFocus();
    	}
    }

    // 重定向结果处理
    public void redirect(int requestCode, int resultCode, Intent data) {
        // Only RESULT_FIRST_USER closes this screen; any other result keeps it open for another
        // order.
        if (resultCode == RESULT_FIRST_USER) {
            this.finish();
        }
    }   
}
