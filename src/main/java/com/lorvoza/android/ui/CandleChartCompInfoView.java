/*
 * Builds the info panel for one K-line row. setTCR stores the record set, and getBasicInfo(pos)
 * reads that row and the one before it. It turns open, close, change, change rate, high, low,
 * volume, amount and time into label, value and color maps. These replace the panel's content:
 * addContent gets 1 in landscape and 3 in portrait. getBasicInfo does nothing until setTCR has
 * been given a record set.
 */
package com.lorvoza.android.ui;

import android.content.Context;
import android.content.res.Configuration;

import com.talvirex.quote.ENOFloat;
import com.talvirex.quote.QuoteConstant;
import com.talvirex.utils.TCRS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CandleChartCompInfoView extends CompInfoView {

	public TCRS kx_details;

	public CandleChartCompInfoView(Context context) {
		super(context);
	}

	public void setTCR(TCRS tcrs) {

		kx_details = tcrs;

	}

	/*
	 * 开盘 收盘 涨跌 涨幅 最高 最低 数量 金额 时间
	 */
	public void getBasicInfo(int pos) {

		if (kx_details != null) {

			// Moves the shared cursor of kx_details, which is left on the previous row when this
			// method returns.
			kx_details.moveTo(pos);

			// Columns used: 0 date or time number, 2 and 6 two close fields, 3 open, 4 high, 5
			// low, 7 volume, 8 amount.
			String timeS  = kx_details.getInt(0) + "";

			ENOFloat quoteClose2   = new ENOFloat(kx_details.getInt(2));		
			ENOFloat quoteOpen     = new ENOFloat(kx_details.getInt(3));
			ENOFloat quoteHighest  = new ENOFloat(kx_details.getInt(4));
			ENOFloat quoteLowest   = new ENOFloat(kx_details.getInt(5));
			ENOFloat quoteClose1   = new ENOFloat(kx_details.getInt(6));
			ENOFloat quoteVol      = new ENOFloat(kx_details.getInt(7));
			ENOFloat quoteAmount   = new ENOFloat(kx_details.getInt(8));

			int quoteChange = 0;
			
			int prevPos;
			if (pos < 1) {
				prevPos = 0;
			} else {
				prevPos = pos - 1;
			}
			kx_details.moveTo(prevPos);
			// Yesterday's close is column 6 of the previous row; for pos 0 that is the row itself,
			// and the change stays 0.
			ENOFloat yesterdayQuoteClose= new ENOFloat(kx_details.getInt(6));

			if (pos > 0) {
				// When column 2 is positive the change is close minus yesterday's close, otherwise
				// open minus it: an open of 1020 after a close of 1000 gives 20.
				if (quoteClose2.m_nValue > 0) {
					quoteChange = quoteClose1.m_nValue
							- yesterdayQuoteClose.m_nValue;
				} else {
					quoteChange = quoteOpen.m_nValue
							- yesterdayQuoteClose.m_nValue;
				}
	
			}

			List content = new ArrayList();
			String value = "--";

			// Prices of zero or below show "--"; prices are colored against the open, so the open
			// is compared with itself.
			if (quoteOpen.m_nValue > 0)
				value = quoteOpen.toString();
			Map ct = buildColorText("开盘", value, ChartView.getTextColor(
					quoteOpen.m_nValue, quoteOpen.m_nValue), null);
			content.add(ct);

			value = "--";
			if (quoteClose1.m_nValue > 0)
				value = quoteClose1.toString();
			ct = buildColorText("收盘", value, ChartView.getTextColor(
					quoteClose1.m_nValue, quoteOpen.m_nValue), null);
			content.add(ct);
			
			// The change takes the close's unit so it formats like the prices.
			ENOFloat quoteChangeF = new ENOFloat(quoteChange,
					quoteClose1.m_nUnit);
			// 涨跌
			ct = buildColorText("涨跌", quoteChangeF.toString(),
					ChartView.getTextColor(quoteChangeF.m_nValue, 0), null);
			content.add(ct);

			// 涨幅
			int changeRate = 0;
			// The rate is in hundredths of a percent, rounded half away from zero by half of
			// yesterday's close. For a change of 25 on a close of 1000: (250000 + 500) / 1000 = 250,
			// shown as 2.50%. The int product overflows once the change exceeds 214748 in magnitude.
			if (yesterdayQuoteClose.m_nValue > 0)
				changeRate = ((quoteChange * 10000)
						+ (quoteChange < 0 ? -1 : 1) * (yesterdayQuoteClose.m_nValue + 1) / 2) / yesterdayQuoteClose.m_nValue;
			ENOFloat quoteChangeRate = new ENOFloat(changeRate, 2);

			value = "--";

			// Without a positive previous close the rate shows "--", though it is still colored
			// from the rate value.
			if (yesterdayQuoteClose.m_nValue > 0)
				value = quoteChangeRate.toString() + "%";

			ct = buildColorText("涨幅", value, ChartView.getTextColor(
					quoteChangeRate.m_nValue, 0), null);

			content.add(ct);

			value = "--";
			if (quoteHighest.m_nValue > 0)
				value = quoteHighest.toString();
			ct = buildColorText("最高", value, ChartView.getTextColor(
					quoteHighest.m_nValue, quoteOpen.m_nValue), null);
			content.add(ct);

			value = "--";
			if (quoteLowest.m_nValue > 0)
				value = quoteLowest.toString();
			ct = buildColorText("最低", value, ChartView.getTextColor(
					quoteLowest.m_nValue, quoteOpen.m_nValue), null);
			content.add(ct);
			
			// Volume and amount are shown as they are, with no color and no "--" fallback.
			ct = buildColorText("数量", quoteVol.toString(), -1, null);
			content.add(ct);

			ct = buildColorText("金额", quoteAmount.toMoney(), -1,
					null);
			content.add(ct);
			
			// 分钟类周期：只保留日期的最后两位，再拼上时间
			if(CandleStickView.candlePeroid == QuoteConstant.KX_15MIN ||
					CandleStickView.candlePeroid == QuoteConstant.KX_30MIN ||
							CandleStickView.candlePeroid == QuoteConstant.KX_60MIN || CandleStickView.candlePeroid == QuoteConstant.KX_5MIN){

				timeS = timeS.substring(timeS.length()-2);
				timeS += ixretix.com.eno.utils.TCRS.toString(kx_details, "tm");
				
			}
		
			ct = buildColorText("时间", timeS, -1, null);
			content.add(ct);

			
			// Old content is cleared first, so an orientation that is neither landscape nor
			// portrait leaves the panel empty.
			clearConent();

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				addContent(content, 1);
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				addContent(content, 3);
			}

		}
	}
}
