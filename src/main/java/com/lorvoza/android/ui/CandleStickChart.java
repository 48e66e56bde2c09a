/*
 * Shows one stock as a candlestick chart with an indicator panel below it and an info strip.
 * onCreate builds the three views and loads the indicator menu from config. buildRequestData forms
 * the query from the static period and indicator type plus nShowCount. parseRequestData passes the
 * reply tables to parseData, which saves them in result, and then posts FILL_CONTENT. fillContent
 * must call parseTCRS first, because it sets maxVal/minVal and techMax/techMin, which
 * getCandleData and getTechLines then use to scale every bar to a 0..1 fraction. Menu picks, D-pad
 * keys and touch-up change the period, indicator or zoom and send a new request.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talvirex.quote.ENOFloat;
import com.talvirex.quote.QuoteConstant;
import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.MathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CandleStickChart extends BasicActivity {
	public CandleStickView candleView;
	public FrameLayout candleChart;
	public FrameLayout referenceChart;
	public FrameLayout basicInfo;

	public ReferenceView referenceView;
	public CandleChartCompInfoView basicInfoView;

	public TCRS kx_base; // 日线（分时）基本信息
	public TCRS kx_details; // 日线（分时）基本数据
	/**
	 * Tables saved by parseData and read by fillContent; index 0 is the base table and index 1
	 * holds one record per bar.
	 */
	public TCRS[] result;
	public String stkCode;
	public String stkName;
	public String stkCodeShort;
	public int marketId;
	public int stkType;

	/**
	 * Price range after the 3% padding in parseTCRS; getPercent maps prices into it.
	 */
	public float maxVal;
	public float minVal;
	/**
	 * Passed to the candle view as its top value, because getCandleData already scales prices to
	 * fractions.
	 */
	public float maxPercent = 1;

	/**
	 * Indicator range from parseTCRS; getOtherTechData scales each indicator value against it.
	 */
	public float techMax;
	public float techMin;
	/**
	 * Largest value on the lower panel: volume in thousands from getVolumeData, or a fraction from
	 * getOtherTechData.
	 */
	public float maxRefVal;

	/**
	 * Parallel to periods: a pick at index i in the period dialog stores periodTypes[i], and
	 * fillContent maps the period back to periods[i] for the title.
	 */
	public static int[] periodTypes = { QuoteConstant.KX_5MIN, QuoteConstant.KX_15MIN, QuoteConstant.KX_30MIN, QuoteConstant.KX_60MIN, QuoteConstant.KX_DAY, QuoteConstant.KX_WEEK, QuoteConstant.KX_MONTH };
	public String[] periods = { "5分钟", "15分钟", "30分钟", "60分钟", "日", "周", "月" };

	/**
	 * Bars requested per query; zoomData sets it to 30*2^n, so the starting 60 matches n = 1.
	 */
	public int nShowCount = 60;
	public static final int _MAX_CHART_TYPE = 4;
	public int chartType = 2; // 1：行情 2：k线

	/**
	 * Zoom exponent, kept in 0..3, so nShowCount is 30, 60, 120 or 240.
	 */
	public int n = 1;

	/**
	 * Last trade side picked (0 or 1), kept so redirectAfterTradeLogin can repeat it after login.
	 */
	public int tradeType;

	/**
	 * Display names for the indicator dialog; techMenuValue holds the code sent as techname at the
	 * same index.
	 */
	public List techMenuItem = new ArrayList();
	public List techMenuValue = new ArrayList();// 和techMenuItem 一起处理

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base-class overload takes the layout resource to inflate.
		super.onCreate(savedInstanceState, R.layout.stockdetails_candlechart);

		Button stockDetailButton = new Button(this);
		stockDetailButton.setText("分时");
		stockDetailButton.setTextSize(18);
		LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		// Inserted at index 1 of btnBar so it sits after the first existing button.
		btnBar.addView(stockDetailButton, 1, myParams);
		stockDetailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		beginRefreshSchedule();
		// A first value taken from the request URL; parseData replaces it with code plus "." plus
		// exchange id.
		this.stkCode = ENOUtils.getURLParam(this.m_strReqUrl, "code");

		candleView = new CandleStickView(this);
		candleChart = (FrameLayout) this.findViewById(R.id.candleChart);
		referenceChart = (FrameLayout) this.findViewById(R.id.referenceChart);
		basicInfo = (FrameLayout) this.findViewById(R.id.basicInfo);
		// Both charts get the same grid, and their x scale is sized to nShowCount so bars line up
		// between them.
		candleView.setRowNum(4);
		candleView.setColNum(0);
		candleView.setXAxis(4);
		candleView.setDownPadding(0);
		candleView.setScaleValueSource(null, null, null, null);
		candleView.setxScaleNum(this.nShowCount);
		candleChart.addView(candleView);

		referenceView = new ReferenceView(this);

		referenceView.setRowNum(4);
		referenceView.setColNum(0);
		referenceView.setXAxis(4);
		referenceView.setDownPadding(0);
		referenceView.setScaleValueSource(null, null, null, null);
		referenceView.setxScaleNum(this.nShowCount);
		referenceChart.addView(referenceView);

		// 关联附图和信息栏
		this.candleView.setRelativeView(this.referenceView);
		basicInfoView = new CandleChartCompInfoView(this);
		basicInfo.addView(basicInfoView);
		// The candle view gets the info strip too, so it can update the strip for a selected bar.
		this.candleView.setBasicInfoView(basicInfoView);

		// Fills the lists before the TECH_TYPE dialog is first built in onCreateDialog.
		this.getTechMenuItem();
	}

	public Map getSARData() {
		return null;
	}

	public Map getBOLLData() {
		return null;
	}

	/**
	 * 取得成交量数据
	 * 
	 * @return
	 */
	public List getVolumeData() {
		List volList = new ArrayList(); // 成交量
		// Reads the bars in record order; maxRefVal is reset so that only this data sets the panel
		// top.
		this.kx_details.moveFirst();
		maxRefVal = 0;
		for (int r = 0; r < this.kx_details.getRecords(); r++) {
			this.kx_details.moveTo(r);
			// Column 10 is volume, divided by 1000: a raw 250000 becomes 250.0.
			float vol = this.kx_details.getInt(10) / (float) 1000; // 这里一般都没有单位值
			ENOFloat open = new ENOFloat(this.kx_details.getInt(3));
			ENOFloat close = new ENOFloat(this.kx_details.getInt(6));
			float o = Float.parseFloat(open.toString());
			float c = Float.parseFloat(close.toString());
			if (vol > maxRefVal) {
				maxRefVal = vol;
			}
			Map vo = new HashMap();
			vo.put("p", new Float(vol));
			int color = 0;
			// Bar colour follows the candle: red when close (column 6) is above open (column 3),
			// green when below, white when equal.
			if (c > o) {
				color = Color.RED;
			} else if (c < o) {
				color = Color.GREEN;
			} else {
				color = Color.WHITE;
			}
			vo.put("c", new Integer(color));
			volList.add(vo);
		}
		// Returns one line named "v" whose points carry a value "p" and a colour "c".
		Map vol = new HashMap();
		vol.put("name", "v"); // volume
		vol.put("points", volList);
		List result = new ArrayList();
		result.add(vol);
		return result;
	}

	/**
	 * 返回除成交量、BOOL、SAR外的其它附图指标的数据
	 * 
	 * @return
	 */
	public List getOtherTechData() {
		int itemsIndex = kx_base.getFields() - 1;
		int techBase = kx_base.getInt(itemsIndex) - 1;
		// Indicator columns start at 14, so every column past 13 becomes one line; with 17 fields
		// there are three lines.
		int techPointCount = this.kx_details.getFields() - 14;
		List techList = new ArrayList(); // 附图指标DATA如MACD
		maxRefVal = 0;
		int k = 0;
		for (int i = 0; i < techPointCount; i++) {
			List refList = new ArrayList();
			this.kx_details.moveFirst();
			for (int r = 0; r < this.kx_details.getRecords(); r++) {
				this.kx_details.moveTo(r);
				ENOFloat yy = MathUtils.int2ENOFloat(this.kx_details.getInt(14 + i));
				float f = Float.parseFloat(yy.toString());
				// Scales to the padded range: with techMin -2 and techMax 2, a value of 1 gives
				// 0.75; if the two are equal the float division yields Infinity or NaN.
				Float per = (f - this.techMin) / (this.techMax - this.techMin);
				if (per > maxRefVal) {
					maxRefVal = per;
				}
				Map vo = new HashMap();
				vo.put("p", per);
				refList.add(vo);
			}
			Map ref = new HashMap();
			ref.put("name", "");
			ref.put("points", refList);
			// The first MACD column is tagged type "h" and gets no colour; k counts only coloured
			// lines, so MACD's second column takes refColors[0].
			if ("MACD".equals(referenceView.techType) && i == 0) {
				ref.put("type", "h");
			} else {
				ref.put("color", CandleStickView.refColors[k++]);
			}
			techList.add(ref);
		}
		return techList;
	}

	public List getTechLines() {
		List techList = null; // 附图指标DATA如MACD
		// BOLL and SAR are drawn over the candles by getCandleData, so in those modes, and when no
		// indicator is set (""), the lower panel shows volume.
		if ("".equals(referenceView.techType) || "BOLL".equals(referenceView.techType) || "SAR".equals(referenceView.techType)) {
			techList = this.getVolumeData();
		} else {
			techList = this.getOtherTechData();
		}
		return techList;
	}

	public List getCandleData() {
		List linesList = new ArrayList(); // 每条线的数据，蜡烛图包括均线
		List candleList = new ArrayList(); // 蜡烛图
		List fList = new ArrayList();
		List sList = new ArrayList();
		List tList = new ArrayList();
		List sarLsit = new ArrayList();// sar

		List b_list1 = new ArrayList(); // b0
		List b_list2 = new ArrayList(); // b1
		List b_list3 = new ArrayList(); // b2

		this.kx_details.moveFirst();
		for (int r = 0; r < this.kx_details.getRecords(); r++) {
			this.kx_details.moveTo(r);
			// Columns 3 to 6 are open, high, low and close; each is stored as a fraction of the
			// price range under "o", "t", "l" and "C".
			ENOFloat open = new ENOFloat(this.kx_details.getInt(3));
			ENOFloat high = new ENOFloat(this.kx_details.getInt(4));
			ENOFloat low = new ENOFloat(this.kx_details.getInt(5));
			ENOFloat close = new ENOFloat(this.kx_details.getInt(6));

			Map candle = new HashMap();
			float o = Float.parseFloat(open.toString());
			float h = Float.parseFloat(high.toString());
			float l = Float.parseFloat(low.toString());
			float c = Float.parseFloat(close.toString());

			candle.put("o", new Float(this.getPercent(o)));
			candle.put("t", new Float(this.getPercent(h)));
			candle.put("l", new Float(this.getPercent(l)));
			candle.put("C", new Float(this.getPercent(c)));
			candleList.add(candle);

			if (!"SAR".equals(referenceView.techType) && !"BOLL".equals(referenceView.techType)) {
				// Columns 11, 12 and 13 feed the ma5, ma10 and ma30 lines; getENOFloat turns the
				// 999999999 empty marker into a default value.
				ENOFloat five = getENOFloat(this.kx_details.getInt(11));
				ENOFloat ten = getENOFloat(this.kx_details.getInt(12));
				ENOFloat thirty = getENOFloat(this.kx_details.getInt(13));

				float f = Float.parseFloat(five.toString());
				float s = Float.parseFloat(ten.toString());
				float t = Float.parseFloat(thirty.toString());

				Map five_v = new HashMap();
				five_v.put("p", new Float(this.getPercent(f)));
				tList.add(five_v);
				Map ten_v = new HashMap();
				ten_v.put("p", new Float(this.getPercent(s)));
				sList.add(ten_v);
				Map thirty_v = new HashMap();
				thirty_v.put("p", new Float(this.getPercent(t)));
				fList.add(thirty_v);
			}

			// SAR is column 14: green when above the close, red when below, white when equal.
			if ("SAR".equals(referenceView.techType)) {

				ENOFloat closeSar = this.kx_details.getENOFloat(6);
				ENOFloat sar = this.kx_details.getENOFloat(14);
				float c1 = Float.parseFloat(closeSar.toString());
				float s1 = Float.parseFloat(sar.toString());
				Map sar_v = new HashMap();
				sar_v.put("p", new Float(this.getPercent(s1)));
				int color = 0;
				if (s1 > c1) {
					color = Color.GREEN;
				} else if (s1 < c1) {
					color = Color.RED;
				} else {
					color = Color.WHITE;
				}
				sar_v.put("color", new Integer(color));
				sarLsit.add(sar_v);
			}

			if ("BOLL".equals(referenceView.techType)) {
				// The three BOLL bands are columns 14 to 16 and become lines b0, b1 and b2.
				ENOFloat b_close1 = new ENOFloat(this.kx_details.getInt(14));
				ENOFloat b_close2 = new ENOFloat(this.kx_details.getInt(15));
				ENOFloat b_close3 = new ENOFloat(this.kx_details.getInt(16));
				float b1 = Float.parseFloat(b_close1.toString());
				float b2 = Float.parseFloat(b_close2.toString());
				float b3 = Float.parseFloat(b_close3.toString());
				Map boll1 = new HashMap();
				Map boll2 = new HashMap();
				Map boll3 = new HashMap();
				boll1.put("p", new Float(this.getPercent(b1)));
				b_list1.add(boll1);
				boll2.put("p", new Float(this.getPercent(b2)));
				b_list2.add(boll2);
				boll3.put("p", new Float(this.getPercent(b3)));
				b_list3.add(boll3);

			}

		}

		// The candle line always comes first; in SAR or BOLL mode the method returns early, so no
		// moving-average lines are added.
		Map candleLine = new HashMap();
		candleLine.put("name", "candle"); // 蜡烛线
		candleLine.put("points", candleList);
		linesList.add(candleLine);
		if ("SAR".equals(referenceView.techType)) {
			Map sarLine = new HashMap();
			sarLine.put("name", "sar");
			sarLine.put("points", sarLsit);
			linesList.add(sarLine);
			return linesList;
		}
		if ("BOLL".equals(referenceView.techType)) {
			Map b1 = new HashMap();
			b1.put("name", "b0");
			b1.put("points", b_list1);
			b1.put("color", new Integer(Color.MAGENTA));
			Map b2 = new HashMap();
			b2.put("name", "b1");
			b2.put("points", b_list2);
			b2.put("color", new Integer(Color.YELLOW));
			Map b3 = new HashMap();
			b3.put("name", "b2");
			b3.put("points", b_list3);
			b3.put("color", new Integer(Color.WHITE));
			linesList.add(b1);
			linesList.add(b2);
			linesList.add(b3);
			return linesList;
		}

		Map fLine = new HashMap();
		fLine.put("name", "ma30");
		fLine.put("points", fList);
		fLine.put("color", new Integer(Color.MAGENTA)); // 均线
		Map sLine = new HashMap();
		sLine.put("name", "ma10");
		sLine.put("points", sList);
		sLine.put("color", new Integer(Color.YELLOW)); // 均线
		Map tLine = new HashMap();
		tLine.put("name", "ma5");
		tLine.put("points", tList);
		tLine.put("color", new Integer(Color.WHITE)); // 均线
		// Default order is candle, ma30, ma10, ma5.
		linesList.add(fLine);
		linesList.add(sLine);
		linesList.add(tLine);

		return linesList;
	}

	public float getPercent(float f) {
		// Example: with minVal 9.7 and maxVal 10.3, a price of 10 maps to 0.5; values outside the
		// range go below 0 or above 1.
		return (f - this.minVal) / (this.maxVal - this.minVal);
	}

	/**
	 * 解析数据分别放到相关的变量中，做数据转换，为制图作好准备
	 * 
	 * @param tcrs
	 */
	public void parseTCRS(TCRS[] tcrs) {
		// Tables flagged as errors are set to null in place, so later indexing of tcrs sees null
		// for them.
		for (int k = 0; k < tcrs.length; k++) {
			if (tcrs[k].IsError()) {
				tcrs[k] = null;
			} else {
				ixretix.com.eno.utils.TCRS.IsEof(tcrs[k]);
			}
		}

		// With fewer than two tables, kx_base and kx_details keep their values from the previous
		// call.
		if (tcrs != null && tcrs.length >= 2) {
			this.kx_base = tcrs[0];
			this.kx_details = tcrs[1];
		}

		// Base columns 0 and 1 are the market id and the security type used in menu URLs.
		this.marketId = this.kx_base.getShortInt(0);
		this.stkType = this.kx_base.getShortInt(1);

		// 最高价上浮3%，最低价下浮3%
		ENOFloat max = new ENOFloat((int) (kx_base.getENOFloat(5).m_nValue * 103L / 100), kx_base.getENOFloat(5).m_nUnit);
		ENOFloat min = new ENOFloat((int) (kx_base.getENOFloat(6).m_nValue * 97L / 100), kx_base.getENOFloat(6).m_nUnit);

		ENOFloat techMax = null;
		ENOFloat techMin = null;

		// In volume mode the top is base column 7 plus 10% and the bottom is a default-constructed
		// ENOFloat; other indicators use columns 8 and 9 padded by 3%.
		if ("".equals(referenceView.techType)) {// 成交量
			ENOFloat vol = this.kx_base.getENOFloat(7);
			techMax = new ENOFloat((int) (vol.m_nValue * 11L / 10), vol.m_nUnit);
			techMin = new ENOFloat();
		} else {
			techMax = new ENOFloat((int) (kx_base.getENOFloat(8).m_nValue * 103L / 100), kx_base.getENOFloat(8).m_nUnit);
			techMin = new ENOFloat((int) (kx_base.getENOFloat(9).m_nValue * 97L / 100), kx_base.getENOFloat(9).m_nUnit);

		}

		float o = Float.parseFloat(max.toString());
		float c = Float.parseFloat(min.toString());
		float techma = Float.parseFloat(techMax.toString());
		float techmi = Float.parseFloat(techMin.toString());
		this.techMax = techma;
		this.techMin = techmi;

		this.maxVal = o;
		minVal = c;
		// 防止bool、SAR线可能会出界
		if ("BOLL".equals(referenceView.techType) || "SAR".equals(referenceView.techType)) {
			this.maxVal = o > techma ? o : techma;
			minVal = c < techmi ? c : techmi;
		}
		// Debug log of the raw, unpadded high and low.
		SystemHUB.println("*************************************");
		SystemHUB.println("max" + this.kx_base.getENOFloat(5).toString() + "  min:" + this.kx_base.getENOFloat(6).toString());
	}

	@Override
	public void fillContent() {
		// Must come first: the scaling below reads the ranges it sets.
		this.parseTCRS(this.result);

		candleView.setMaxAbsValue(this.maxPercent);
		candleView.setMinimumVal(this.minVal);
		candleView.setMaximumVal(this.maxVal);
		candleView.setScaleValueSource(candleView.getPriceSacleValues(), null, null, null);
		candleView.setxScaleNum(this.nShowCount);
		List candleLines = this.getCandleData();
		candleView.setLines(candleLines);

		List otherLines = this.getTechLines();
		referenceView.setMaxAbsValue(this.maxRefVal);
		referenceView.setMinimumVal(this.techMin);
		referenceView.setMaximumVal(this.techMax);
		referenceView.setxScaleNum(this.nShowCount);
		referenceView.setLines(otherLines);

		basicInfoView.setTCR(this.kx_details);
		// The info strip starts on the last record, the newest bar in the reply.
		basicInfoView.getBasicInfo(this.kx_details.getRecords() - 1);
		basicInfoView.invalidate();
		// If the current period is not in periodTypes, the title is left unchanged.
		for (int i = 0; i < periodTypes.length; i++) {
			if ((CandleStickView.candlePeroid) == periodTypes[i]) {
				this.titleText.setText(this.stkName + " K线分析-" + this.periods[i] + "线");
				break;
			}
		}

	}

	@Override
	public void btn0OnClick() {
		this.showDialog(CHOICE_CS);
	}

	@Override
	public Object buildRequestData() {
		this.m_isRefresh = false; // 请求完成前取消刷新
		// Example with defaults: base URL +
		// "&date=0&type=<period>&direct=1&count=60&techname=<type>"; a count of 0 would be sent as
		// 30.
		String reqUrl = this.m_strReqUrl + "&date=0&";
		reqUrl += "type=" + CandleStickView.candlePeroid + "&";
		reqUrl += "direct=" + 1 + "&";
		reqUrl += "count=" + (this.nShowCount == 0 ? 30 : this.nShowCount) + "&";
		reqUrl += "techname=" + ReferenceView.techType;
		return reqUrl;
	}

	@Override
	public void setBtnsText() {
		super.setBtnsText();
		btn0.setText(R.string.menuItem);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case CHOICE_CS: {
			// Android calls onCreateDialog only on the first showDialog for each id, so these
			// menus, including the TECH_TYPE adapter over techMenuItem, are built once.
			return new AlertDialog.Builder(CandleStickChart.this).setTitle(R.string.menu).setItems(R.array.candle_stickchart_menu, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					onMenuItemClick(dialog, which);

				}
			}).create();
		}
		case CANDLE_PERIOD:
			return new AlertDialog.Builder(CandleStickChart.this).setTitle(R.string.period).setItems(R.array.period_menu, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					onPeriodMenuItemClick(dialog, which);
				}
			}).create();
		case TECH_TYPE:
			// 指标列表来自配置，使用适配器
			return new AlertDialog.Builder(CandleStickChart.this).setTitle(R.string.techType).setAdapter(new ArrayAdapter(this, R.layout.black, techMenuItem), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					onTechMenuItemClick(dialog, which);
				}
			}).create();

		}
		return super.onCreateDialog(id);
	}

	public void onMenuItemClick(DialogInterface dialog, int itemIndex) {
		String tabEntry = "";
		// Item indices follow the order of R.array.candle_stickchart_menu.
		switch (itemIndex) {
		case 0: // finish
			this.finish();
			break;
		case 1:// 个股资讯
			tabEntry = "个股资讯(" + this.stkName + ")";
			// Uses the short code and the market and type from parseTCRS, not the composed
			// stkCode.
			String strRequestURL = "isform=" + this.chartType + "&stockcode=" + this.stkCodeShort + "&stockname=" + this.stkName + "&market=" + this.marketId + "&type=" + this.stkType + "&tc_mfuncno=504&tc_sfuncno=11";
			SystemHUB.switchToWnd("ggzx", ListMenu.getColIDByAlias("个股资讯"), tabEntry, strRequestURL, CandleStickChart.this);
			break;
		case 2:// 收藏
			SelectedStock.addStockCode(this.stkCode, CandleStickChart.this);
			break;
		case 3:
			// Items 3 and 4 differ only in the side passed to goToBuySale (0 or 1); it is also
			// saved in tradeType.
			this.tradeType = 0;
			String baseInfo = "code=" + this.stkCode + "&MMLB=" + "0" + "&name=" + this.stkName + "&market=" + this.marketId + "&type=" + this.stkType;
			this.goToBuySale(0, this.stkCode, baseInfo);
			break;
		case 4:
			this.tradeType = 1;
			String baseInfo2 = "code=" + this.stkCode + "&MMLB=" + "0" + "&name=" + this.stkName + "&market=" + this.marketId + "&type=" + this.stkType;
			this.goToBuySale(1, this.stkCode, baseInfo2);
			break;
		case 5:// 成交明细
			tabEntry = "成交明细(" + this.stkName + ")";
			strRequestURL = "tc_mfuncno=31000&tc_sfuncno=9&code=" + this.stkCode;
			SystemHUB.switchToWnd("cjhq", -1, tabEntry, strRequestURL, CandleStickChart.this);

			break;
		case 6: // period
			this.showDialog(CANDLE_PERIOD);
			break;
		case 7:// techMenu
			this.showDialog(TECH_TYPE);
			break;

		}

	}

	public void onPeriodMenuItemClick(DialogInterface dialog, int itemIndex) {
		// The period is a static on CandleStickView, so it is shared with that view and read by
		// buildRequestData.
		CandleStickView.candlePeroid = periodTypes[itemIndex];
		this.makeRequest();
	}

	public void onTechMenuItemClick(DialogInterface dialog, int itemIndex) {
		// A menu value of "" selects the volume panel in getTechLines and parseTCRS.
		ReferenceView.techType = (String) this.techMenuValue.get(itemIndex);
		this.makeRequest();
	}

	public void zoomData(int tag) {

		// Zoom is ignored while a request is in progress.
		if (SystemHUB.getCommServ().getIsWorking()) {
			return;
		}
		if (tag < 0) {
			// 放大显示
			this.n--;
			if (this.n < 0) {
				this.n = 0;
				return;
			}
			this.nShowCount = (int) (30 * Math.pow(2, this.n));
		}
		if (tag > 0) {
			// More bars: at most n 3, which gives 240; going past it resets n and returns.
			this.n++;
			if (this.n > 3) {
				this.n = 3;
				return;
			}
			this.nShowCount = (int) (30 * Math.pow(2, this.n));
		}
		// With tag 0 the count stays the same, but the data is still requested again.
		this.makeRequest();

	}

	public static int zoomType = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// zoomType is static and starts at 0, so by default a touch-up only reloads the data
			// at the same count.
			zoomData(CandleStickChart.zoomType);
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			this.zoomData(-1);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			this.zoomData(1);
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Left and right go to the candle view, and its result is returned; up and down fall
			// through to the base handler.
			return this.candleView.onKeyDown(keyCode, event);

		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void parseRequestData(byte[] reData, boolean error) {
		super.parseRequestData(reData, error);
		// 刷新，有备无患，设置成true
		this.m_isRefresh = true;

		if (error) {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.error);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			this.showAlert(param);
			return;
		} else {
			TCRS[] result = TCRS.buildMRS(reData, 0);
			// An error in the bars table is shown like one in the base table.
			TCRS tcrs = result.length > 1 && result[1].IsError() ? result[1] : result[0];
			if (tcrs.IsError()) {
				DialogParam param = new DialogParam();
				param.clear();
				param.setActivity(0);
				param.setReqCode(0);
				param.setTitleId(R.string.error);
				param.setMsg(tcrs.getErrMsg());
				param.setMainThread(false);
				this.showAlert(param);
				return;
			} else if (result.length < 2 || "hq.info".equals(tcrs.getRecordInfo()) || ("hq.zx".equals(tcrs.getRecordInfo()) && tcrs.getRecords() > 1)) {
				return;
			}
			this.parseData(result);
		}

		// Posts to the handler rather than drawing here; the error dialogs above are marked as not
		// on the main thread.
		this.basicHandler.sendEmptyMessage(FILL_CONTENT);
	}

	public void parseData(TCRS[] tcrs) {
		TCRS main = tcrs[0];
		if (main.IsError()) {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.error);
			param.setMsg(main.getErrMsg());
			param.setMainThread(false);
			this.showAlert(param);
			return;
		} else {
			// Name is base column 3; stkCode becomes the code plus "." plus the exchid field, for
			// example "600000.1".
			if (main.getRecords() > 0 && !ixretix.com.eno.utils.TCRS.IsEof(main)) {
				this.stkName = ixretix.com.eno.utils.TCRS.toString(main, 3);
				this.stkCodeShort = ixretix.com.eno.utils.TCRS.toString(main, "code");
				this.stkCode = ixretix.com.eno.utils.TCRS.toString(main, "code") + "." + main.getShortInt("exchid");// 交易所代码
				int ntype = main.getShortInt(0);
				if (ntype == 3) {
					// 基金

				} else {
					int istkType = main.getShortInt(1);
				}
			}
		}
		// Stored only when the first table is not an error, so fillContent parses these tables.
		this.result = tcrs;
	}

	public ENOFloat getENOFloat(int i) {
		ENOFloat k = null;
		// 999999999 表示空值
		if (i == 999999999) {

		} else {
			k = new ENOFloat(i);
		}

		if (k == null) {
			k = new ENOFloat();
		}

		return k;
	}

	@Override
	public void redirectAfterTradeLogin() {
		// Repeats the last buy or sell pick from onMenuItemClick, with no base info, once trade
		// login is done.
		if (SystemHUB.isTradeLogin())
			goToBuySale(tradeType, stkCode, null);
	}

	public void getTechMenuItem() {

		TCRS conf = new TCRS(SystemHUB.getParameter().getConfigs());
		// Scans config rows until column 0 is "tech"; only the first such row is read, then the
		// loop breaks.
		while (!ixretix.com.eno.utils.TCRS.IsEof(conf)) {
			String tagName = ixretix.com.eno.utils.TCRS.toString(conf, 0);
			if ("tech".equals(tagName)) {
				String menuStr = ixretix.com.eno.utils.TCRS.toString(conf, 1);
				if (menuStr != null && !"".equals(menuStr)) {
					// Entries are "#"-separated "value^name" pairs: "MACD^Macd#KDJ^Kdj" adds items
					// Macd and Kdj with values MACD and KDJ. An entry with no "^" gets value ""
					// and is shown as the whole text.
					String[] menuArray = ENOUtils.split(menuStr, "#");
					for (int k = 0; k < menuArray.length; k++) {
						String buf = menuArray[k];
						// 格式为 值^名称
						int found = buf.indexOf('^');
						String value = "";
						if (found == -1) {
							value = "";
						} else {
							value = buf.substring(0, found);
						}

						String item = "";
						if (found == -1) {
							item = buf;
						} else {
							item = buf.substring(found + 1);
						}
						// The lists are only appended to, so the indices in the two lists stay in
						// step with each other and with the dialog rows.
						this.techMenuItem.add(item);
						this.techMenuValue.add(value);
					}
				}
				break;
			} else {

				ixretix.com.eno.utils.TCRS.moveNext(conf);
				continue;
			}
		}
		conf = null;

	}
}
