/*
 * Shows up to ten price levels and a twelve-entry quote summary for one security, and starts a buy
 * or sell from a tapped price. buildRequestData supplies the query. parseRequestData decodes the
 * reply into record sets, parseData reads the name and code, and parseQuote refills recList and
 * stkBasicInfo; a FILL_CONTENT message is then posted to basicHandler. fillContent binds both
 * lists to the views created in onCreate. onItemClick records the trade side and price,
 * onSaveInstanceState keeps them across recreation, and redirectAfterTradeLogin forwards them to
 * the trade window.
 */
package com.lorvoza.android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirex.quote.ENOFloat;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.QuoteAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteList extends AutoRefreshActivity implements OnItemClickListener {
	//这里面放UI控件的东西
	public List recList = new ArrayList();
	
	/**
	 * Keys of each row map built by getQuoteItem, listed in the same order as the view ids in
	 * viewIds that display them.
	 */
	public String[] showFields = new String[]{ TITLE, QUOTE, NUM };
	public int[] viewIds = new int[]{ R.id.title, R.id.entrust_price, R.id.entrust_count };
	
	/**
	 * Bound in onCreate and used by fillContent without a null check, so it must be set before
	 * fillContent runs.
	 */
	public ListView quotes;
	
	/**
	 * Summary entries, cleared and rebuilt by parseQuote on each reply and handed to basicInfo by
	 * fillContent.
	 */
	public ArrayList stkBasicInfo = new ArrayList();
	/**
	 * Created in onCreate before the base class sets the layout, and attached to the stk_info
	 * frame afterwards.
	 */
	public CompInfoView basicInfo;
	
	// 这里面放子类需要继承的东西 
	public static final String NUM = "n";
	public static final String QUOTE = "q";
	public static final String TITLE = "t";
	
	// 点击某个报价时使用的构造交易界面请求的东西
	public int tradeType;
	/**
	 * Together with tradeType (0 buy, 1 sell), this is the price text of the tapped row, saved
	 * under "q" and passed on by redirectAfterTradeLogin.
	 */
	public String quote;
	
	/**
	 * m_stkCode is restored in onCreate, rebuilt by parseData and sent as the code in the trade
	 * request.
	 */
	public String m_stock, m_stockName, m_stkCode;
	/**
	 * Set by parseQuote from columns 0 and 1 of the record; a stock type of 2 suppresses the
	 * order-book rows.
	 */
	public int m_stockType, m_marketId;
	public ENOFloat m_currPrice;

	/**
	 * Appends a fixed list of 34 field ids to m_strReqUrl. parseQuote reads columns 0 through 33
	 * by fixed position, so this list and those indices have to change together.
	 */
	@Override
	public Object buildRequestData() {
		return m_strReqUrl + "&field=1|2|3|4|11|13|14|15|16|17|18|32|29|30|50|51|52|53|54|55|56|57|58|59|70|71|72|73|74|75|76|77|78|79";
	}

	/**
	 * Builds a new QuoteAdapter over recList on every call, so the rows show the list as
	 * parseQuote last filled it. The summary panel is then redrawn from stkBasicInfo.
	 */
	@Override
	public void fillContent() {
		quotes.setAdapter(new QuoteAdapter(this, recList, R.layout.quote_item, showFields, viewIds));
		
		basicInfo.clearConent();
		basicInfo.addContent(stkBasicInfo, 3);
		basicInfo.invalidate();
	}

	/**
	 * The price and count cells are maps with a "value" and either a "color" or a "fiducial". A
	 * price of zero or less shows as "--" in white. Otherwise the ENOFloat is stored with
	 * precision under "fiducial"; parseQuote passes the previous close as that precision. The
	 * count is always a yellow string, so 12 becomes "12".
	 */
	public Map getQuoteItem(String title, ENOFloat quote, ENOFloat precision, int count) {
		Map map = new HashMap();
		map.put(TITLE, title);
		
		Map qMap = new HashMap();
		if (quote.m_nValue > 0) {
			qMap.put("value", quote);
			qMap.put("fiducial", precision);
			map.put(QUOTE, qMap);
		} else {
			qMap.put("value", "--");
			qMap.put("color", Color.WHITE);
			map.put(QUOTE, qMap);
		}
		
		Map nMap = new HashMap();
		nMap.put("value", String.valueOf(count));
		nMap.put("color", Color.YELLOW);
		map.put(NUM, nMap);
		
		return map;
	}

	/**
	 * Restores the side, price and code that onSaveInstanceState wrote under "t", "q" and "c".
	 * These are read before the base class runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			tradeType = savedInstanceState.getInt("t");
			quote = savedInstanceState.getString("q");
			m_stkCode = savedInstanceState.getString("c");
		}
		
		basicInfo = new CompInfoView(this);
		super.onCreate(savedInstanceState, R.layout.quote_list);
		
		FrameLayout top = (FrameLayout)findViewById(R.id.stk_info);
		top.addView(basicInfo);
		
		quotes = (ListView)findViewById(R.id.quote_list);
		quotes.setOnItemClickListener(this);
	}

	/**
	 * parseQuote adds the five sell levels before the five buy levels, so ids 0 to 4 fall on sell
	 * rows when ids follow row order. The price is taken from the row's displayed text, not from
	 * recList.
	 */
	public void onItemClick(AdapterView<?> ad, View view, int location, long id) {
		// 点击卖盘为买入(0)，点击买盘为卖出(1)
		tradeType = (id <= 4) ? 0 : 1;
		TextView quoteTxt = (TextView)view.findViewById(R.id.entrust_price);
		quote = quoteTxt.getText().toString();
		
		goToBuySale(tradeType, m_stkCode, m_stkCode, quote);
	}

	/**
	 * Writes the same three keys that onCreate reads; renaming a key here requires the same change
	 * there.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("t", tradeType);
		outState.putString("q", quote);
		outState.putString("c", m_stkCode);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Uses only the first record set. If it reports an error or has no records, a loading_error
	 * alert is shown and parseQuote is skipped, so both lists keep their previous contents.
	 * Otherwise record 0 supplies the name and the code: code "abc" with exchid 2 gives m_stkCode
	 * "abc.2".
	 */
	public void parseData(TCRS[] arrTcrs) {
		TCRS teData = arrTcrs[0];
		if ( !teData.IsError() ) {
			if ( teData != null && teData.getRecords() > 0 ) {
				teData.moveTo(0);
				int nType = teData.getShortInt(0);
				int nCode = -1;
				if ( nType != 3 ) {
					nCode = teData.getShortInt(1);
				}
				
				m_stockName = ixretix.com.eno.utils.TCRS.toString(teData, 3);
				m_stkCode = ixretix.com.eno.utils.TCRS.toString(teData, "code") + "." + teData.getShortInt("exchid");
				
				parseQuote(teData);
			} else {
				DialogParam param = new DialogParam();
				param.clear();
				param.setActivity(0);
				param.setReqCode(0);
				param.setTitleId(R.string.loading_error);
				param.setMsg("无此股票数据");
				param.setMainThread(false);
				showAlert(param);
			}
		} else {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.loading_error);
			param.setMsg(teData.getErrMsg());
			param.setMainThread(false);

			showAlert(param);
		}
	}	

	/**
	 * Clears both lists first, so an empty set leaves them empty. Record 0 is then read by fixed
	 * column. Columns 4 to 13 feed the summary, 14 to 23 alternate buy price and count, and 24 to
	 * 33 alternate sell price and count.
	 */
	public void parseQuote(TCRS tcrs) {
		stkBasicInfo.clear();
		recList.clear();
		if (tcrs.getRecords() <= 0)
			return;
		tcrs.moveTo(0);

		ENOFloat preClose = tcrs.getENOFloat(4);
		ENOFloat open = tcrs.getENOFloat(5);
		ENOFloat high = tcrs.getENOFloat(6);
		ENOFloat low = tcrs.getENOFloat(7);
		ENOFloat current = tcrs.getENOFloat(8);
		ENOFloat volume = tcrs.getENOFloat(9);
		ENOFloat amount = tcrs.getENOFloat(10);
		ENOFloat averageValue = tcrs.getENOFloat(11);
		ENOFloat weight_rate = tcrs.getENOFloat(12);
		ENOFloat volume_rate = tcrs.getENOFloat(13);
		ENOFloat buyPrice1 = tcrs.getENOFloat(14);
		// Integer division truncates, so a raw count of 1250 shows as 12 and anything under 100
		// shows as 0.
		int buyLot1 = tcrs.getInt(15) / 100;
		ENOFloat buyPrice2 = tcrs.getENOFloat(16);
		int buyLot2 = tcrs.getInt(17) / 100;
		ENOFloat buyPrice3 = tcrs.getENOFloat(18);
		int buyLot3 = tcrs.getInt(19) / 100;
		ENOFloat buyPrice4 = tcrs.getENOFloat(20);
		int buyLot4 = tcrs.getInt(21) / 100;
		ENOFloat buyPrice5 = tcrs.getENOFloat(22);
		int buyLot5 = tcrs.getInt(23) / 100;
		ENOFloat sellPrice1 = tcrs.getENOFloat(24);
		int sellLot1 = tcrs.getInt(25) / 100;
		ENOFloat sellPrice2 = tcrs.getENOFloat(26);
		int sellLot2 = tcrs.getInt(27) / 100;
		ENOFloat sellPrice3 = tcrs.getENOFloat(28);
		int sellLot3 = tcrs.getInt(29) / 100;
		ENOFloat sellPrice4 = tcrs.getENOFloat(30);
		int sellLot4 = tcrs.getInt(31) / 100;
		ENOFloat sellPrice5 = tcrs.getENOFloat(32);
		int sellLot5 = tcrs.getInt(33) / 100;

		m_currPrice = current;
		m_marketId = tcrs.getShortInt(0);
		m_stockType = tcrs.getShortInt(1);
		m_stockName = ixretix.com.eno.utils.TCRS.toString(tcrs, 3);
		m_stock = ixretix.com.eno.utils.TCRS.toString(tcrs, 2);

		// Raw difference between the latest price and the previous close, reused by both the
		// change entry and the percent entry.
		int nDiffPrice = current.m_nValue - preClose.m_nValue;
		
		// For stock type 2 recList stays empty, while the summary below is still built. Rows run
		// from the fifth sell level down to the first, then from the first buy level to the fifth.
		if (m_stockType != 2) {
			recList.add(getQuoteItem("卖五", sellPrice5, preClose, sellLot5));
			recList.add(getQuoteItem("卖四", sellPrice4, preClose, sellLot4));
			recList.add(getQuoteItem("卖三", sellPrice3, preClose, sellLot3));
			recList.add(getQuoteItem("卖二", sellPrice2, preClose, sellLot2));
			recList.add(getQuoteItem("卖一", sellPrice1, preClose, sellLot1));
	
			recList.add(getQuoteItem("买一", buyPrice1, preClose, buyLot1));
			recList.add(getQuoteItem("买二", buyPrice2, preClose, buyLot2));
			recList.add(getQuoteItem("买三", buyPrice3, preClose, buyLot3));
			recList.add(getQuoteItem("买四", buyPrice4, preClose, buyLot4));
			recList.add(getQuoteItem("买五", buyPrice5, preClose, buyLot5));
		}

		String temp = "--";
		if (current.m_nValue > 0)
			temp = current.toString();
		int color = ChartView.getTextColor(current.m_nValue, preClose.m_nValue);
		stkBasicInfo.add(CompInfoView.buildColorText("最新", temp, color, ""));

		temp = "--";
		if (averageValue.m_nValue > 0)
			temp = averageValue.toString();
		color = ChartView.getTextColor(averageValue.m_nValue, preClose.m_nValue);
		stkBasicInfo.add(CompInfoView.buildColorText("均价", temp, color, ""));

		temp = "--";
		color = 0;
		// With no latest price, a positive buy-one price equal to sell-one stands in for it.
		// Otherwise the entry stays "--" with color 0. For example, buy1 = sell1 = 1020 and
		// preClose 1000 give a change of 20.
		if (current.m_nValue > 0) {
			ENOFloat temp1 = new ENOFloat(nDiffPrice, current.m_nUnit);
			temp = temp1.toString();
			color = ChartView.getTextColor(temp1.m_nValue, 0);
		} else if (buyPrice1.m_nValue > 0 && buyPrice1.m_nValue == sellPrice1.m_nValue) {
			ENOFloat temp1 = new ENOFloat(buyPrice1.m_nValue - preClose.m_nValue, buyPrice1.m_nUnit);
			temp = temp1.toString();
			color = ChartView.getTextColor(temp1.m_nValue, 0);
		}
		stkBasicInfo.add(CompInfoView.buildColorText("涨跌", temp, color, ""));

		temp = preClose.toString();
		color = 0;
		stkBasicInfo.add(CompInfoView.buildColorText("昨收", temp, color, ""));

		temp = "--";
		color = 0;
		if (current.m_nValue > 0 && preClose.m_nValue > 0) {
			// Multiplying by 10000 before dividing keeps two decimals of the percentage in an
			// integer. For example, 1050 against 1000 gives a difference of 50, and 50 * 10000 /
			// 1000 = 500, built as ENOFloat(500, 2). The preClose > 0 test guards the division.
			ENOFloat temp1 = new ENOFloat(nDiffPrice * 10000 / preClose.m_nValue, 2);
			temp = temp1.toString();
			color = ChartView.getTextColor(temp1.m_nValue, 0);
		} else if (preClose.m_nValue > 0 && buyPrice1.m_nValue > 0 && buyPrice1.m_nValue == sellPrice1.m_nValue) {
			int nTempDiffPrice = buyPrice1.m_nValue - preClose.m_nValue;
			ENOFloat temp1 = new ENOFloat(nTempDiffPrice * 10000 / preClose.m_nValue, 2);
			temp = temp1.toString();
			color = ChartView.getTextColor(temp1.m_nValue, 0);
		}
		// "%" is appended even when temp is "--", giving "--%".
		temp = temp + "%";
		stkBasicInfo.add(CompInfoView.buildColorText("幅度", temp, color, ""));

		temp = "--";
		if (open.m_nValue > 0) {
			temp = open.toString();
		}
		color = ChartView.getTextColor(open.m_nValue, preClose.m_nValue);
		stkBasicInfo.add(CompInfoView.buildColorText("今开", temp, color, ""));

		temp = volume.toMoney();
		color = 0;
		stkBasicInfo.add(CompInfoView.buildColorText("总手", temp, color, ""));

		temp = "--";
		// High and low are shown only once open is positive, not when they themselves are
		// positive; their colors are computed either way.
		if (open.m_nValue > 0) {
			temp = high.toString();
		}
		color = ChartView.getTextColor(high.m_nValue, preClose.m_nValue);
		stkBasicInfo.add(CompInfoView.buildColorText("最高", temp, color, ""));

		temp = amount.toMoney();
		color = 0;
		stkBasicInfo.add(CompInfoView.buildColorText("金额", temp, color, ""));

		temp = "--";
		if (open.m_nValue > 0) {
			temp = low.toString();
		}
		color = ChartView.getTextColor(low.m_nValue, preClose.m_nValue);
		stkBasicInfo.add(CompInfoView.buildColorText("最低", temp, color, ""));

		temp = "--";
		// Shown when open is positive, or under the same matched buy-one/sell-one condition used
		// for change and percent.
		if (open.m_nValue > 0 || ((buyPrice1.m_nValue > 0) && (buyPrice1.m_nValue == sellPrice1.m_nValue))) {
			temp = weight_rate.toString();
		}
		color = ChartView.getTextColor(weight_rate.m_nValue, 0);
		stkBasicInfo.add(CompInfoView.buildColorText("委比", temp, color, ""));

		temp = volume_rate.toString();
		color = 0;
		stkBasicInfo.add(CompInfoView.buildColorText("量比", temp, color, ""));
	}

	/**
	 * m_isRefresh is set before isErr is checked, so failed replies set it too. A transport error
	 * shows the comm service's message, and a first record set with an error shows that set's
	 * message. Only a clean reply reaches parseData and posts FILL_CONTENT.
	 */
	@Override
	public void parseRequestData(byte[] data, boolean isErr) {
		super.parseRequestData(data, isErr);
		m_isRefresh = true;
		if (isErr) {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.loading_error);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);

			showAlert(param);
		} else {
			TCRS[] arrTcrs = TCRS.buildMRS(data, 0);
			TCRS dataTcrs = arrTcrs[0];
			if ( !dataTcrs.IsError() ) {
				parseData(arrTcrs);
				basicHandler.sendEmptyMessage(FILL_CONTENT);
			} else {
				DialogParam param = new DialogParam();
				param.clear();
				param.setActivity(0);
				param.setReqCode(0);
				param.setTitleId(R.string.loading_error);
				param.setMsg(dataTcrs.getErrMsg());
				param.setMainThread(false);

				showAlert(param);
			}
		}
	}

	/**
	 * Does nothing without a trade login. With one, it opens "buysale" titled 买入 for tradeType 0
	 * and 卖出 otherwise. The parameters are, for example, "MMLB=1&code=abc.2", and the tapped price
	 * goes in the Bundle under "q".
	 */
	@Override
	public void redirectAfterTradeLogin() {
		if (SystemHUB.isTradeLogin()) { // 到股票买卖界面
			Bundle data = new Bundle();
			data.putString("q", quote);
			String title = (tradeType == 0) ? "买入" : "卖出";
			SystemHUB.switchToWnd("buysale", nUID, title, "MMLB=" + tradeType + "&code=" + m_stkCode, this, data);
		}
	}	
}
