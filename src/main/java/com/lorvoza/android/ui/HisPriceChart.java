/*
 * Shows an intraday chart for a stock or index, with a price line, an average line, an optional
 * index overlay, volume bars and a quote and order-book panel, all refreshed on a schedule.
 * onCreate builds the views and reads the code. buildRequestData sends either a letter lookup or a
 * chart request, and parseRequestData splits the reply into result sets that FSChart routes by
 * position into base, details, ggdata, djdata or positioning data. initData then turns those sets
 * into chart points and panel rows, and fillContent, reached through a FILL_CONTENT handler
 * message, pushes them into the views. The TCRS row cursors are shared and every accessor moves
 * them, so any read must moveTo its row first; rows are two-minute slots padded by startLess and
 * endLess so that row 0 stands for the session open.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talvirex.quote.ENOFloat;
import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.Utils;

import ixretix.com.eno.kjava.net.ENOCommServ;
import ixretix.com.lorvoza.android.system.SysParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class HisPriceChart extends AutoRefreshActivity {
	public final String FULL_CODE = "f"; // 全代码
	public final String NAME = "n"; // 股票名称
	/**
	 * CODE and TRADE_TYPE are the bundle keys that onSaveInstanceState writes and onCreate reads
	 * back.
	 */
	public final String CODE = "c"; // 股票代码
	public final String TRADE_TYPE = "t"; // 交易类型
	/**
	 * Filled by setFSchartData by position in the reply: set 0 goes to base, set 1 to details and
	 * set 2 to ggdata, while positioning data comes from set 3 or set 4.
	 */
	public TCRS base, details, ggdata, xxlddata;
	// 数据 基本信息、分时明细、个股行情、定位信息
	public TCRS djdata; // 叠加指数分时数据
	public boolean hasOverlay = false; // 是否需要叠加大盘指数
	/**
	 * Lookup result from parseMultiRecrod, one record per matching security with code, exchid and
	 * name columns.
	 */
	public TCRS m_stkDatas;
	/**
	 * Only ever raised in setChartsData, so across refreshes it keeps the largest volume seen by
	 * this activity.
	 */
	public float stkMaxVolume = 0; // 成交量柱状图纵坐标刻度--最大值
	/**
	 * Each line map holds points, which is a list of maps whose p is the ratio against the
	 * previous close, plus color and, for price and average, stkname; stkInfo and stkVolume are
	 * the lists of line maps handed to the views.
	 */
	public List stkInfo = new ArrayList(); // 走势线相关数据
	public Map priceLineData = new HashMap(); // 实时股价数据
	public Map averagePriceLineData = new HashMap(); // 平均股价数据
	public Map marketIndexLineData = new HashMap(); // 大盘指数数据
	public List stkVolume = new ArrayList(); // 成交量相关数据
	public Map volumeData = new HashMap(); // 成交量数据

	/**
	 * Holds code.exchid once a reply has been parsed, but before that it may hold a typed
	 * non-numeric lookup pattern.
	 */
	public String stkCode; // 股票代码
	public String stkCodeShort;
	public String stkName; // 股票名称
	public String m_stock;
	/**
	 * These two lists are filled in the same order by parseMultiRecrod, so an index picked in the
	 * name dialog selects the matching code; nothing in this class clears them.
	 */
	public List stkQueryCodeList = new ArrayList();
	public List stkQueryNameList = new ArrayList();
	public List stkBasicInfo, stkTradeInfo; // 股票报价信息
	public int marketId;
	public int stkType;
	public int date;
	public int tradeType;
	/**
	 * Empty two-minute slots before the first and after the last detail record, computed by
	 * caculaLessData; getDetailsSize and the getDetails accessors add them so that row numbers
	 * line up with the session clock.
	 */
	public int startLess;
	public int endLess;
	public String m_hsl; // 换手率
	public String m_syl; // 市盈率
	public int maxDataLength = 120; // 最大输出数据长度
	public boolean isHKStock;// 是否为港股
	public boolean isHQZS;// 是否为指数
	public boolean m_ismark = false; //是否需要标注
    public Vector m_dlVector;        //存储定位坐标数组
    
	public FrameLayout priceFrame;
	public FrameLayout volumeFrame;
	public FrameLayout basicInfoFrame;
	public CompInfoView basicInfo;

	public int m_gridWidth; // 折线图Grid宽度
	public int m_fsGridHeight; // 分时价格图Grid高度
	public int m_cjlGridHeight; // 分时成交量Grid高度

	public LineView priceChart; // 折线图
	public HistogramView volumeChart;

	public ENOFloat m_maxPrice; // 最高价
	public ENOFloat m_minPrice; // 最低价
	public ENOFloat m_priceLast; // 昨收
	public ENOFloat m_priceBL; // 均价
	public ENOFloat curPrice; // 当前价格

	public ENOFloat m_DJpriceLast;
	public ENOFloat m_maxDJPrice;
	public ENOFloat m_minDJPrice;
	public ENOFloat m_DJpriceBL;

	public int chartType = 1;
	/**
	 * Sent as the time parameter: 0 on the first request, then the zero-padded HHMM of the last
	 * minute record received.
	 */
	public String beginTime;
	/**
	 * Starts true and is set in parseData from base columns 6 and 7; it chooses the index menu and
	 * hides the average line.
	 */
	public boolean isMarketIndex = true; // 是否为大盘指数
	/**
	 * True when the code is not numeric, which makes the next request a letter lookup instead of a
	 * chart request.
	 */
	public boolean isPinYin = false;
	/**
	 * 999999999 means no volume seen yet; parseData replaces it with the largest column-2 value of
	 * the minute batches, and it goes out as maxvol.
	 */
	public int maxVolume;
	/**
	 * Set when a lookup matched several securities; fillContent then shows the choice dialog and
	 * clears the flag.
	 */
	public boolean hasMultiRes = false;

	public int[] mesIndex;
	public int maxVolumeScale;    //成交量柱状图纵坐标刻度--最大值
	/**
	 * Maps a chart row, as a string, to the comma-joined ids of the positioning records that fall
	 * on that row.
	 */
	public Hashtable infoHas;
    
	public DialogParam param;

	public HisPriceChart() {
		super();
	}

	// 处理分时请求返回的各结果集
	public void FSChart(TCRS tcrs[]) {
		// Routes each result set by its index to setFSchartData. A set that reports an error is
		// logged and replaced by null in the caller's array, which is why parseData checks
		// tcrs1[1] for null. Afterwards the market and type columns of base set the Hong Kong and
		// index flags used by getIndexByTime, fillContent and setStockTradeInfo.
		int i, ndata;
		ndata = tcrs.length;
		for (i = 0; i < ndata; i++) {
			if (tcrs[i].IsError()) {
				SystemHUB.println(tcrs[i].getErrMsg());
				tcrs[i] = null;
			} else {
				ixretix.com.eno.utils.TCRS.IsEof(tcrs[i]);
				 setFSchartData(tcrs[i], i);
			}
		}
		maxVolumeScale = 1000;
		if (base != null) {
			isHKStock = base.getShortInt(6) == 3;
			isHQZS = base.getShortInt(7) == 2;
		}
	}

	// 设置数据
	public void setChartsData() {
		// Turns base and the detail rows into chart points. The first base record carries the date
		// in column 0, the previous close in 1, high in 3, low in 4, latest in 5, market in 6,
		// type in 7, short code in 8 and name in 9. A second base record, when present, carries
		// the previous close, high and low of the overlay index.
		if (base != null) {
			int i, ndata;
			curPrice = new ENOFloat(base.getInt(5));
			marketId = base.getShortInt(6);
			stkType = base.getShortInt(7);
			stkCodeShort = ixretix.com.eno.utils.TCRS.toString(base, 8);
			stkName = ixretix.com.eno.utils.TCRS.toString(base, 9);
			date = base.getInt(0);
			m_priceLast = new ENOFloat(base.getInt(1));
			m_maxPrice = new ENOFloat(base.getInt(3));
			m_minPrice = new ENOFloat(base.getInt(4));
			if (base.getRecords() > 1) {
				base.moveTo(1);
				m_DJpriceLast = new ENOFloat(base.getInt(1));
				m_maxDJPrice = new ENOFloat(base.getInt(3));
				m_minDJPrice = new ENOFloat(base.getInt(4));
			}
			// caculaLessData must run before getDetailsSize, because the padding counts are part
			// of the row count and of the row-to-record mapping.
			caculaLessData();
			ndata = getDetailsSize();
			List avgLineList = new ArrayList();
			List lmdata = new ArrayList();
			List cjlList = new ArrayList();
			List djmalList = new ArrayList();
			// Every point is a ratio against the previous close: with a close of 10.00 and a row
			// price of 10.50 the point is (10.50-10.00)/10.00 = 0.05. A previous close of zero
			// gives infinite or NaN points from float division rather than an exception.
			float m_priceLast = Float.parseFloat(this.m_priceLast.toString());
			for (i = 0; i < getDetailsSize(); i++) {
				Map lmList = new HashMap();
				// Rows in the leading padding read base column 2 through getDetailsFloat, and rows
				// past the last record repeat that record, so the line stays flat over the gaps.
				float price = Float.parseFloat(this.getDetailsFloat(0, i).toString());
				lmList.put("p", new Float((price - m_priceLast) / m_priceLast));
				lmdata.add(lmList);

				Map avgMap = new HashMap();
				float avgPrice = Float.parseFloat(this.getDetailsFloat(3, i).toString());
				avgMap.put("p", new Float((avgPrice - m_priceLast) / m_priceLast));
				avgLineList.add(avgMap);

				Map cjlMap = new HashMap();
				// The money value sets the bar height and tracks the maximum, while the toMoney
				// text is stored under ChartView.VOLUME_STR as the label.
				float cjValue = this.getDetailsFloat(1, i).getMoneyValue();
				String formatValue = this.getDetailsFloat(1, i).toMoney();
				if (cjValue > stkMaxVolume) {
					stkMaxVolume = cjValue;
				}
				cjlMap.put("v", new Float(cjValue));
				cjlMap.put(ChartView.VOLUME_STR, formatValue);
				cjlList.add(cjlMap);
                // Overlay points use value id 6, which reads djdata column 1, measured against the
                // overlay previous close from the second base record.
                if(djdata != null){
                	Map djmap = new HashMap();            
                    float m_djpricelast = Float.parseFloat(m_DJpriceLast.toString());
                    float djValue = Float.parseFloat(this.getDetailsFloat(6, i).toString());                    
                    djmap.put("p", (djValue - m_djpricelast) / m_djpricelast);                    
    				djmalList.add(djmap);
                }
			}
			// Only the points entries are replaced; the stkname entries from parseData and the
			// color entries from fillContent live in the same maps.
			priceLineData.put("points", lmdata);
			averagePriceLineData.put("points", avgLineList);
			marketIndexLineData.put("points", djmalList);
			volumeData.put("points", cjlList);
		}
	}

	/**
	 * 将时间点(HHMM)转换为分钟数，午后时段扣除午休时间
	 * 
	 * @param timePoint
	 *            时间点
	 * @return int 分钟数
	 */
	public int Time4Min(int timePoint) {
		// For a market other than 3, 1030 gives 10*60+30 = 630 and 1330 gives 810-90 = 720, so
		// 1130 and 1300 both map to 690 and the midday break takes no minutes. Market 3 cuts at
		// 1430 and removes 120 minutes.
		int ihours = timePoint / 100;
		int timePeriod = ihours * 60 + timePoint % 100;
		if (marketId == 3) {
			if (timePoint >= 1430) {
				timePeriod = timePeriod - 120;
			}
		} else if (timePoint >= 1300) {
			timePeriod = timePeriod - 90;
		}
		return timePeriod;
	}

	public void caculaLessData() {
		// Runs only when details are present; otherwise the previous padding counts stay in place.
		if (details != null) {
			startLess = getStartLess();
			endLess = getEndLess();
		}
	}

	/**
	 * 获取最早的记录偏移量
	 */
	public int getStartLess() {
		// Counts the two-minute slots between the session open and the first detail time. A first
		// record at 1000 on a market other than 3 gives (600-570)/2 = 15. Market 3 counts from
		// 1000, and a first record at or before the open gives 0.
		int startLess = 0;
		if (details != null) {
			details.moveTo(0);
			int startTime = details.getShortInt(0);
			SystemHUB.println("startTime:" + startTime);
			if (marketId == 3) {
				if (startTime > 1000) {
					startLess = (Time4Min(startTime) - Time4Min(1000)) / 2;
				}
			} else if (startTime > 930) {
				startLess = (Time4Min(startTime) - Time4Min(930)) / 2;
			}
		}
		return startLess;
	}

	/**
	 * 获取最晚部分记录的偏移量
	 */
	public int getEndLess() {
		// Counts the empty slots after the last detail record up to the end time in base column
		// 11, whose characters 8 to 11 are read as HHMM. A last record at 1400 and an end at 1500
		// on a non-3 market give (810-750)/2 = 30.
		int endLess = 0;
		if (details != null && base != null) {
			details.moveTo(details.getRecords() - 1);
			int endTime = details.getShortInt(0);
			// The comparison uses the last time plus one, so an end equal to or one step past the
			// last record adds no padding; the gap itself is measured from the last record's own
			// time.
			endTime = endTime + 1;
			String endTimeStr = ixretix.com.eno.utils.TCRS.toString(base, 11);
			// A string shorter than 12 characters makes substring throw, and non-digit characters
			// make parseInt throw.
			endTimeStr = endTimeStr.substring(8, 12);
			SystemHUB.println("endTime:" + endTimeStr);
			int endTime_t = Integer.parseInt(endTimeStr);
			if (endTime_t > endTime) {
				endLess = (Time4Min(endTime_t) - Time4Min(endTime - 1)) / 2;
			}
		}
		return endLess;
	}

	public int getDetailsSize() {
		// With details the size is padding plus records, for example 15 + 90 + 30 = 135 rows.
		// Without details the overlay record count is used, and otherwise 0, which leaves
		// setChartsData with empty point lists.
		if (details != null) {
			return startLess + details.getRecords() + endLess;
		} else if (djdata != null) {
			return djdata.getRecords();
		} else {
			return 0;
		}
	}

	public int getIndexByTime(String timeStr) {
		// Maps a minutes-of-day value to a chart row. Morning minutes count from 570 and afternoon
		// minutes from 660, so 780 continues at 120, and any minute in between lands on 120; the
		// result is halved because each row covers two minutes, so 600 gives 15 and 810 gives 75.
		// The Hong Kong branch uses 600, 720 and 150 in the same way.
		int time = 570;
		if (isHKStock)
			time = 600;
		// An unparsable string keeps the default, which maps to row 0.
		try {
			time = Integer.parseInt(timeStr);
		} catch (Exception e) {
			// ignore
		}
		if (isHKStock) {
			if (time < 750) {
				time -= 600;
			} else if (time > 869) {
				time -= 720;
			} else {
				time = 150;
			}
		} else {
			if (time < 690) {
				time -= 570;
			} else if (time > 779) {
				time -= 660;
			} else {
				time = 120;
			}
		}
		time /= 2;
		// Negative results clamp to 0, and results above getDetailsSize clamp to the last row.
		if (time < 0) {
			time = 0;
		} else if (time > this.getDetailsSize()) {
			return getDetailsSize() - 1;
		}
		return time;
	}

	// 获取int值
	// valueid:值id
	// row:行号
	public int getDetailsInt(int valueid, int row) {
		// Only value id 5 is served, from details column 5, and only for rows above startLess and
		// below getDetailsSize. Rows in the trailing padding read the last record, and every other
		// case returns 0.
		int result = 0;
		if (valueid == 5 && row > startLess && row < getDetailsSize()) {
			int index = row - startLess;
			if (row >= details.getRecords() + startLess) {
				details.moveTo(details.getRecords() - 1);
			} else {
				details.moveTo(index);
			}
			result = details.getInt(5);
		}
		return result;
	}

	public ENOFloat getDetailsFloat(int valueid, int row) {
		ENOFloat result;
		// Id 6 reads the overlay: rows in the leading padding use the first overlay record and
		// rows past its end use the last one. setChartsData asks for it only when djdata is set.
		if (valueid == 6) {
			if (row < startLess) {
				djdata.moveTo(0);
				result = djdata.getENOFloat(1);
			} else {
				int index = row - startLess;
				if (row >= djdata.getRecords() + startLess) {
					index = djdata.getRecords() - 1;
				}
				djdata.moveTo(index);
				result = djdata.getENOFloat(1);
			}
		} else {
			// 根据id和row获取对应的数据
			result = null;
			// In the leading padding, price and average fall back to column 2 of the first base
			// record, and volume and the latest price get empty ENOFloat values.
			if (row < startLess) {
				switch (valueid) {
				case 0: // 实时
				case 3: // 均价
					base.moveTo(0);
					result = base.getENOFloat(2);
					break;
				case 1: // 成交量
				case 2: // 最新价
					result = new ENOFloat();
					break;
				}
			} else {
				// Detail ids map to columns as follows: 0 to 1, 1 to 2, 2 to 3 and 3 to 4. Any
				// other id ends with an empty value below.
				int index = row - startLess;
				if (row >= details.getRecords() + startLess) {
					details.moveTo(details.getRecords() - 1);
				} else {
					details.moveTo(index);
				}
				switch (valueid) {
				case 0: // 实时
					result = details.getENOFloat(1);
					break;
				case 1: // 成交量
					result = details.getENOFloat(2);
					break;
				case 2: // 最新价
					result = details.getENOFloat(3);
					break;
				case 3: // 均价
					result = details.getENOFloat(4);
					break;
				case 4:
					break;
				default:
					break;
				}
			}
		}
		// Returns an empty ENOFloat instead of null, so callers can call toString or getMoneyValue
		// on the result directly.
		if (result == null) {
			result = new ENOFloat();
		}
		return result;
	}
   // create ui	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.hispricechart);

		// Adds a K-line button at position 1 in btnBar that opens the kxchart window for the
		// current code.
		Button btnKXChart = new Button(this);
		btnKXChart.setText("K线");
		btnKXChart.setTextSize(18);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		btnBar.addView(btnKXChart, 1, p);
		btnKXChart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SystemHUB.switchToWnd("kxchart", -1,
						stkName + " K线分析",
						"tc_mfuncno=31000&tc_sfuncno=2&code=" + stkCode,
						HisPriceChart.this);
			}
		});
		beginRefreshSchedule();
		// The code comes from the request URL and is replaced by the saved value when the activity
		// is recreated.
		stkCode = ENOUtils.getURLParam(m_strReqUrl, "code");
		if (savedInstanceState != null) {
			stkCode = savedInstanceState.getString(CODE);
			tradeType = savedInstanceState.getInt(TRADE_TYPE);
		}
		// A non-numeric code is treated as a letter pattern: the start-up refresh is turned off
		// and command 31000/10 is set on the shared communication service, and requests go out
		// through buildRequestDataPY until isPinYin is cleared.
		isPinYin = !Utils.isNumeric(stkCode);
		if (isPinYin) {
			this.needRefreshOnStartFlg = false;
			ENOCommServ.setCommand(SystemHUB.getCommServ(),
					31000, 10, this, this, this);
		}
		m_isStockInfo = true;
		// Initial request values are time 0 and the maxVolume placeholder, which parseData
		// replaces after the first reply.
		beginTime = "0";
		maxVolume = 999999999;
		// The overlay is switched on by the needDJ flag in the FSDJPARAM system parameter.
		String queryStr = SysParameter.getRecord(SystemHUB
				.getParameter(), com.lorvoza.android.system.SysParameter.FSDJPARAM);
		hasOverlay = ENOUtils.getURLParam(queryStr, "needDJ", false);
		priceFrame = (FrameLayout) findViewById(R.id.priceFrame);
		volumeFrame = (FrameLayout) findViewById(R.id.volumeFrame);
		basicInfoFrame = (FrameLayout) findViewById(R.id.basicInfoFrame);
		// The price chart plots change ratios around an open value of 0 with a starting maximum of
		// 1; fillContent later sets the real open and range.
		priceChart = new LineView(this);
		priceChart.setXAxis(2);
		priceChart.setYAxis(2);
		priceChart.setMaxAbsValue(1);
		priceChart.setOpenPrice(0);
		priceChart.setScaleValueSource(priceChart.getPriceSacleValues(),
				priceChart.getPercentSacleValues(), null, null);
		priceChart.setDownPadding(0);
		priceFrame.addView(priceChart);

		// The volume chart starts with a maximum of 10000 until fillContent applies stkMaxVolume.
		volumeChart = new HistogramView(this);
		volumeChart.setRowNum(2);
		volumeChart.setYAxis(2);
		volumeChart.setMaxAbsValue(10000);
		volumeChart.setScaleValueSource(null, null, null, volumeChart
				.getTimeScaleValues());
		volumeFrame.addView(volumeChart);
        priceChart.setRelativeView(volumeChart);
		basicInfo = new CompInfoView(this);
		basicInfoFrame = (FrameLayout) findViewById(R.id.basicInfoFrame);
		basicInfoFrame.addView(basicInfo);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the code and trade type for onCreate; once a lookup has resolved, the saved code
		// is the code.exchid form rather than the typed pattern.
		outState.putString(CODE, stkCode);
		outState.putInt(TRADE_TYPE, tradeType);
		super.onSaveInstanceState(outState);
	}

	public void initData() {
		// setStockTradeInfo moves base back to record 0 itself, so it does not depend on where
		// setChartsData left the base cursor.
		setChartsData();
		setStockTradeInfo();
	}

	@Override
	public void onNotify(String msg) {

	}

	// 刷新界面
	@Override
	public void fillContent() {
		// 首字母查询未返回多只股票时，按代码重新请求
		if (isPinYin && !hasMultiRes) {
			// A lookup that found one match, or none, falls through to a code request. The loop
			// spins until the communication service reports it is idle before makeRequest is
			// called.
			isPinYin = false;
			// 等待当前通讯结束
			while (SystemHUB.getCommServ().getIsWorking()) {
			}
			makeRequest();
			return;
		}
		// With several matches, the choice dialog is shown and refreshes stop until
		// onStkQueryItemClick restarts them.
		if (hasMultiRes) {
			showDialog(MATCH_STK_LIST);
			endRefreshSchedule();
			hasMultiRes = false;
			return;
		}
		titleText.setText(stkName + "(" + stkCodeShort + ")" + "分时图");
		priceLineData.put("color", new Integer(Color.WHITE));
		averagePriceLineData.put("color", new Integer(Color.YELLOW));
		marketIndexLineData.put("color", new Integer(Color.MAGENTA));
		stkInfo.clear();
		stkInfo.add(priceLineData);
		// The average line is drawn only for securities that are neither Hong Kong nor index.
		if (!isHKStock && !isMarketIndex) {
			stkInfo.add(averagePriceLineData);
		}
		// The y range is the larger absolute move of the high or low from the previous close. A
		// close of 10, high of 10.8 and low of 9.5 give 0.08 and 0.05, so the chart spans plus and
		// minus 0.08.
		float openPrice = Float.parseFloat(m_priceLast.toString());
		priceChart.setOpenPrice(openPrice);
		float maxPrice = Float.parseFloat(m_maxPrice.toString());
		float minPrice = Float.parseFloat(m_minPrice.toString());
		float maxRate = Math.abs((maxPrice - openPrice) / openPrice);
		float minRate = Math.abs((minPrice - openPrice) / openPrice);
		float maxAbs = maxRate > minRate ? maxRate : minRate;
		// 叠加大盘指数时，纵坐标取两者的最大涨跌幅
		if ((hasOverlay && !isMarketIndex) || "399001.1".equals(stkCode)
				|| "000001.2".equals(stkCode)) {
			// The overlay figures come from the second base record; m_DJpriceLast and the overlay
			// high and low are set only when base had more than one record.
			stkInfo.add(marketIndexLineData);
			float djPriceLast = Float.parseFloat(m_DJpriceLast.toString());
			float djMaxPrice = Float.parseFloat(m_maxDJPrice.toString());
			float djMinPrice = Float.parseFloat(m_minDJPrice.toString());
			float djMaxRate = Math.abs((djMaxPrice - djPriceLast) / djPriceLast);
			float djMinRate = Math.abs((djMinPrice - djPriceLast) / djPriceLast);
			float djMaxAbs = djMaxRate > djMinRate ? djMaxRate : djMinRate;
			if (djMaxAbs > maxAbs) {
				maxAbs = djMaxAbs;
			}
		}
		priceChart.setMaxAbsValue(maxAbs);
		priceChart.setScaleValueSource(priceChart.getPriceSacleValues(),
				priceChart.getPercentSacleValues(), null, null);
		priceChart.setHKStock(isHKStock);
		priceChart.setLines(stkInfo);
		// setInfoRadar runs after setLines and acts only when positioning data has marked the
		// chart.
		setInfoRadar();
		volumeData.put("color", new Integer(Color.YELLOW));
		stkVolume.clear();
		stkVolume.add(volumeData);
		volumeChart.setHKStock(isHKStock);
		volumeChart.setMaxAbsValue(stkMaxVolume);
		volumeChart.setScaleValueSource(null, null, null, volumeChart
				.getTimeScaleValues());
		volumeChart.setLines(stkVolume);
		// Clears the loading state that buildRequestData set.
		priceChart.isLoadingData(false);
		volumeChart.isLoadingData(false);
		basicInfo.isLoadingData(false);
		basicInfo.clearConent();
		// Landscape and portrait pass different second arguments to addContent; any other
		// orientation leaves the panel empty after clearConent.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			basicInfo.addContent(stkBasicInfo, 1);
			basicInfo.addContent(stkTradeInfo, 1);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			basicInfo.addContent(stkBasicInfo, 3);
			basicInfo.addContent(stkTradeInfo, 2);
		}
		basicInfo.invalidate();
	}

	@Override
	public Object buildRequestData() {
		// Each request first puts the three views into their loading state, and fillContent clears
		// it. The null checks cover a request built before onCreate has created the views.
		if (priceChart != null) {
			priceChart.isLoadingData(true);
		}
		if (volumeChart != null) {
			volumeChart.isLoadingData(true);
		}
		if (basicInfo != null) {
			basicInfo.isLoadingData(true);
		}

		if (isPinYin) {// 首字母查询
			return buildRequestDataPY();
		}
		return buildRequestDataStkCode();
	}

	// 首字母查询
	public Object buildRequestDataPY() {
		// The typed letters go out unchanged as the pattern.
		return "type=2&pattern=" + stkCode;
	}

	// 代码查询
	public Object buildRequestDataStkCode() {
		// Builds the chart request from the activity's request URL with the current code, the
		// overlay flag, the start time, date 0, frequency 2 and the volume cap, for example
		// ...code=X&addup=1&time=0930&date=0&freq=2&maxvol=5300. m_isRefresh stays false until
		// parseRequestData sets it back.
		m_isRefresh = false;
		String reqUrl = super.m_strReqUrl;
		reqUrl = ENOUtils.replaceParam(reqUrl, "code", stkCode);
		if (hasOverlay)
			reqUrl += "&addup=1";
		reqUrl = reqUrl + "&time=" + beginTime + "&date=0&" + "freq="
				+ 2 + "&maxvol=" + maxVolume;
		return reqUrl;
	}

	@Override
	public void parseRequestData(byte[] response, boolean error) {
		// The superclass sees the raw reply first. A transport error shows the communication
		// service's message; otherwise the reply is split into result sets and the first set
		// decides the path.
		super.parseRequestData(response, error);
		m_isRefresh = true;
		if (error) {
			/** 更新界面 **/
			param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.error);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			this.showAlert(param);
		} else {
			// Only the first set's error flag is checked here; errors in later sets are handled
			// one set at a time in FSChart.
			TCRS tcrs[] = TCRS.buildMRS(response, 0);
			TCRS t = tcrs[0];
			if (t.IsError()) {
				/** 更新界面 **/
				param = new DialogParam();
				param.clear();
				param.setActivity(-1);
				param.setReqCode(0);
				param.setTitleId(R.string.error);
				param.setMsg(t.getErrMsg());
				param.setMainThread(false);
				this.showAlert(param);
				return;
			} else {
				// hq.info, or hq.zx with more than one record, is treated as a lookup result,
				// while hq.zx with one record goes to parseData.
				if ("hq.info".equals(t.getRecordInfo())
						|| ("hq.zx".equals(t.getRecordInfo()) && t.getRecords() > 1)) {
					parseMultiRecrod(response);
					// Both paths end by posting FILL_CONTENT, so fillContent runs from
					// basicHandler and is not called directly from here.
					basicHandler.sendEmptyMessage(FILL_CONTENT);
					return;
				} else {
					parseData(tcrs);
					basicHandler.sendEmptyMessage(FILL_CONTENT);
					return;
				}
			}
		}
	}

	// 解析多重股票查询信息
	public void parseMultiRecrod(byte[] response) {
		// Reads the whole reply again as a single TCRS.
		m_stkDatas = new TCRS(response);
		/** 查询没有股票的情况 **/
		if (m_stkDatas.getRecords() == 0) {
			param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.error);
			param.setMsg("没有相关股票！");
			param.setMainThread(false);
			this.showAlert(param);
		}
		/** 直接通过代码或者简拼搜索到一只股票 **/
		else if (m_stkDatas.getRecords() == 1) {
			m_stkDatas.moveTo(0);
			// The resolved code is code.exchid, so code 123456 with exchid 1 gives 123456.1;
			// fillContent then requests the chart for it.
			stkCode = ixretix.com.eno.utils.TCRS.toString(m_stkDatas, "code")
					+ "." + m_stkDatas.getShortInt("exchid");
		}
		/** 查询结果包含多只股票 **/
		else {
			/** 返回数据记录大于1 ,弹出股票列表 **/
			hasMultiRes = true;
			// Builds the display text "code.exchid name" and the bare code.exchid, one pair per
			// record, in matching order.
			for (int i = 0; i < m_stkDatas.getRecords(); i++) {
				m_stkDatas.moveTo(i);
				String shortName = ixretix.com.eno.utils.TCRS.toString(
						m_stkDatas, "code")
						+ "."
						+ m_stkDatas.getShortInt("exchid")
						+ " "
						+ ixretix.com.eno.utils.TCRS.toString(m_stkDatas,
								"name");
				stkQueryNameList.add(shortName);
				String stkQueryCode = ixretix.com.eno.utils.TCRS.toString(
						m_stkDatas, "code")
						+ "."
						+ m_stkDatas.getShortInt("exchid");
				stkQueryCodeList.add(stkQueryCode);
			}
		}
	}

	// 解析数据
	public void parseData(TCRS tcrs1[]) {
		// Clears the line maps so the points and names from the previous reply are dropped before
		// new data is merged.
		priceLineData.clear();
		averagePriceLineData.clear();
		marketIndexLineData.clear();
		volumeData.clear();
		TCRS t = tcrs1[0];
		// Only a non-empty base updates the name, code and flags; initData runs in either case on
		// whatever sets are held.
		if (t.getRecords() > 0 && !ixretix.com.eno.utils.TCRS.IsEof(t)) {
			stkName = ixretix.com.eno.utils.TCRS.toString(t, 9);
			priceLineData.put("stkname", stkName);
			averagePriceLineData.put("stkname", "avg:" + stkName);
			FSChart(tcrs1);
			stkCode = ixretix.com.eno.utils.TCRS.toString(t, "code") + "."
					+ t.getShortInt("exchid");
			// True when the market column is 3 or the type column is 2, which combines the tests
			// used for isHKStock and isHQZS.
			isMarketIndex = t.getShortInt(6) == 3 || t.getShortInt(7) == 2;
			// tcrs1[1] is the newest minute batch, or null if FSChart dropped it; it is not the
			// merged details.
			TCRS tcrs = tcrs1[1];
			if (tcrs != null && tcrs.getRecords() >= 1) {
				tcrs.moveTo((tcrs.getRecords() - 1));
				// Zero-pads the last time for the next request: 930 becomes 0930, while 1500 gives
				// 01500 and is cut back to 1500.
				beginTime = "0" + tcrs.getShortInt(0);
				if(beginTime.length()>4){
					beginTime = beginTime.substring(1);
				}
				for (int i = 0; i < tcrs.getRecords(); i++) {
					tcrs.moveTo(i);
					int Value = tcrs.getInt(2);
					// The placeholder is cleared on the first batch so the cap becomes the largest
					// column-2 value: values 1200, 5300 and 800 give 5300. Later batches can only
					// raise it.
					if (maxVolume == 999999999) {
						maxVolume = 0;
					}
					if (Value > maxVolume) {
						maxVolume = Value;
					}
				}
				// Resets the cursor of the batch, which may be the same object as details.
				tcrs.moveFirst();
			}
		}
		initData();
	}

	// 设置定位信息
	public void setXXDLTcrs(TCRS tcrs) {
		// Positioning data marks the chart only if it is not at EOF, has at least one record and
		// its first column is not empty.
		if (!ixretix.com.eno.utils.TCRS.IsEof(tcrs)) {
			if (tcrs.getRecords() > 0) {
				String strId = ixretix.com.eno.utils.TCRS.toString(tcrs, 0);
				if (strId != null && !strId.equals("")) {
					setMark(true, tcrs);
				}
			}
		}
	}

	// 设置分时图数据
	public void setFSchartData(TCRS tcrs, int valueid) {
		switch (valueid) {
		case 0: // 基本信息
			base = tcrs;
			break;
		case 1: // 分时信息
			// The first batch becomes details; later non-empty batches are appended with
			// addRecords, so details grows with each refresh that returns new rows.
			if (details == null) {
				maxVolumeScale = 1000;
				details = tcrs;
			} else {
				if (tcrs.getRecords() > 0) {
					for (int i = 0; i < tcrs.getRecords(); i++) {
						tcrs.moveTo(i);
						int Value = tcrs.getInt(5);
						if (Value > maxVolumeScale) {
							maxVolumeScale = Value;
						}
					}
					tcrs.moveFirst();
					details.addRecords(tcrs, true);
				}
			}
			break;
		case 2: // 个股行情
			ggdata = tcrs;
			break;
		case 3: // 大盘指数
			// Set 3 is the overlay only when its record info is hq.fs; any other set at this
			// position is handled as positioning data.
			if("hq.fs".equals(tcrs.getRecordInfo())){	
				if (djdata == null) {
					djdata = tcrs;
				} else {
					if (tcrs.getRecords() > 0) {
						djdata.addRecords(tcrs, true);
					}
				}
			}else{
				setXXDLTcrs(tcrs);
			}		
			break;
		case 4: // 定位信息
			setXXDLTcrs(tcrs);
			break;
		}

	}

	/** 水晶幕标注 **/
	public void setInfoRadar() {
        // Groups positioning records by the chart row their time maps to: two records that both
        // fall on row 15 with ids a and b produce the entry 15 -> a,b. The table and vector are
        // rebuilt on each call.
        if((m_ismark)&&(xxlddata!=null)){        
        	infoHas =null;
        	infoHas = new Hashtable();        
        	m_dlVector = new Vector();
        	xxlddata.moveFirst();
        	while(!ixretix.com.eno.utils.TCRS.IsEof(xxlddata)){
        		int itemIndex = getIndexByTime(ixretix.com.eno.utils.TCRS.toString(xxlddata, "time"));
        		if (infoHas.containsKey(String.valueOf(itemIndex))){
        			String tempString = (String)infoHas.get(String.valueOf(itemIndex));
        			tempString = tempString+","+ixretix.com.eno.utils.TCRS.toString(xxlddata, "id");
        			infoHas.put(String.valueOf(itemIndex),tempString);
        		}else{
        			infoHas.put(String.valueOf(itemIndex),ixretix.com.eno.utils.TCRS.toString(xxlddata, "id"));
        		}
        		ixretix.com.eno.utils.TCRS.moveNext(xxlddata);
        	}
            // The price chart receives the table together with base.
            priceChart.setInfoRadar(infoHas,base);
		}
	}

	/**
	 * Stores the positioning set; setInfoRadar reads it on the next fillContent.
	 */
	public void setMark(boolean ismark, TCRS tc) {
		xxlddata =null;
		m_ismark = ismark;
        xxlddata =tc;
	}

	public void setStockTradeInfo() {
		// Builds the panel rows from base record 0 (previous close, high, low and latest) and
		// ggdata record 0 (opening, amplitude, volume, amount, average, bid ratio, volume ratio,
		// turnover, P/E and five bid and ask levels in columns 10 to 29). Nothing is built until
		// both sets are present.
		if (ggdata != null && base != null) {
			ggdata.moveTo(0);
			base.moveTo(0);
			ENOFloat m_preClose = base.getENOFloat(1);
			ENOFloat m_highest = base.getENOFloat(3);
			ENOFloat m_lowest = base.getENOFloat(4);
			ENOFloat m_newest = base.getENOFloat(5);
			ENOFloat m_opening = ggdata.getENOFloat(0);
			ENOFloat m_amplitude = ggdata.getENOFloat(2);
			ENOFloat m_volume = ggdata.getENOFloat(3);
			ENOFloat m_amount = ggdata.getENOFloat(4);
			ENOFloat m_average = ggdata.getENOFloat(5);
			ENOFloat m_buyRate = ggdata.getENOFloat(6);
			ENOFloat m_volStock = ggdata.getENOFloat(7);
			m_hsl = ggdata.getENOFloat(8).toString();
			m_syl = ggdata.getENOFloat(9).toString();
			ENOFloat m_buyPrice1 = ggdata.getENOFloat(10);
			// Order-book volumes are divided by 100 with integer division, so 12345 shows as 123.
			int m_buyVolume1 = ggdata.getInt(11) / 100;
			ENOFloat m_buyPrice2 = ggdata.getENOFloat(12);
			int m_buyVolume2 = ggdata.getInt(13) / 100;
			ENOFloat m_buyPrice3 = ggdata.getENOFloat(14);
			int m_buyVolume3 = ggdata.getInt(15) / 100;
			ENOFloat m_buyPrice4 = ggdata.getENOFloat(16);
			int m_buyVolume4 = ggdata.getInt(17) / 100;
			ENOFloat m_buyPrice5 = ggdata.getENOFloat(18);
			int m_buyVolume5 = ggdata.getInt(19) / 100;
			ENOFloat m_salePrice1 = ggdata.getENOFloat(20);
			int m_saleVolume1 = ggdata.getInt(21) / 100;
			ENOFloat m_salePrice2 = ggdata.getENOFloat(22);
			int m_saleVolume2 = ggdata.getInt(23) / 100;
			ENOFloat m_salePrice3 = ggdata.getENOFloat(24);
			int m_saleVolume3 = ggdata.getInt(25) / 100;
			ENOFloat m_salePrice4 = ggdata.getENOFloat(26);
			int m_saleVolume4 = ggdata.getInt(27) / 100;
			ENOFloat m_salePrice5 = ggdata.getENOFloat(28);
			int m_saleVolume5 = ggdata.getInt(29) / 100;

			// differ is in raw m_nValue units and is wrapped below with the latest price's unit.
			int differ = m_newest.m_nValue - m_preClose.m_nValue;
			stkBasicInfo = new ArrayList();
			stkTradeInfo = new ArrayList();
			// A price of zero or less shows as --, and each color compares its price with the
			// previous close.
			String value = (m_newest.m_nValue > 0) ? m_newest.toString()
					: "--";
			int valueColor = ChartView.getTextColor(m_newest.m_nValue,
					m_preClose.m_nValue);
			stkBasicInfo.add(CompInfoView.buildColorText("最新", value,
					valueColor, null));
			value = (m_opening.m_nValue > 0) ? m_opening.toString() : "--";
			valueColor = ChartView.getTextColor(m_opening.m_nValue, m_preClose.m_nValue);
			stkBasicInfo.add(CompInfoView.buildColorText("今开", value,
					valueColor, null));
			// High and low are shown as -- whenever there is no opening price, even if they hold
			// values.
			value = (m_opening.m_nValue > 0) ? m_highest.toString() : "--";
			valueColor = ChartView.getTextColor(m_highest.m_nValue,
					m_preClose.m_nValue);
			stkBasicInfo.add(CompInfoView.buildColorText("最高", value,
					valueColor, null));
			value = (m_opening.m_nValue > 0) ? m_lowest.toString() : "--";
			valueColor = ChartView.getTextColor(m_lowest.m_nValue,
					m_preClose.m_nValue);
			stkBasicInfo.add(CompInfoView.buildColorText("最低", value,
					valueColor, null));
			// 涨跌
			if (m_newest.m_nValue > 0) {
				ENOFloat diff = new ENOFloat(differ, m_newest.m_nUnit);
				value = diff.toString();
				valueColor = ChartView.getTextColor(diff.m_nValue, 0.0F);
				// 当最新价没有数据时，涨跌显示为买一卖一相同项
			} else if (m_buyPrice1.m_nValue > 0
					&& m_buyPrice1.m_nValue == m_salePrice1.m_nValue) {
				ENOFloat diff = new ENOFloat(m_buyPrice1.m_nValue
						- m_preClose.m_nValue, m_buyPrice1.m_nUnit);
				value = diff.toString();
				valueColor = ChartView.getTextColor(diff.m_nValue, 0.0F);
			} else {
				value = "--";
				valueColor = 0;
			}
			stkBasicInfo.add(CompInfoView.buildColorText("涨跌", value,
					valueColor, null));
			// 幅度
			if (m_newest.m_nValue > 0) {
				value = m_amplitude.toString();
				valueColor = ChartView.getTextColor(m_amplitude.m_nValue, 0.0F);
				// 当最新价没有数据时，幅度按买一卖一相同项显示
			} else if (m_buyPrice1.m_nValue > 0
					&& m_buyPrice1.m_nValue == m_salePrice1.m_nValue) {
				value = m_amplitude.toString();
				valueColor = ChartView.getTextColor(m_amplitude.m_nValue, 0.0F);
			} else {
				value = "--";
				valueColor = 0;
			}
			value += "%";
			stkBasicInfo.add(CompInfoView.buildColorText("幅度", value,
					valueColor, null));
			value = m_volume.toMoney();
			stkBasicInfo.add(CompInfoView.buildColorText("总手", value, 0, null));
			value = m_amount.toMoney();
			stkBasicInfo.add(CompInfoView.buildColorText("金额", value, 0, null));
			value = m_preClose.toString();
			stkBasicInfo.add(CompInfoView.buildColorText("昨收", value, 0, null));
			value = (m_average.m_nValue > 0) ? m_average.toString() : "--";
			valueColor = ChartView.getTextColor(m_average.m_nValue, m_preClose.m_nValue);
			stkBasicInfo.add(CompInfoView.buildColorText("均价", value,
					valueColor, null));
			value = m_volStock.toString();
			stkBasicInfo.add(CompInfoView.buildColorText("量比", value, 0, null));
			// For indexes, the bid ratio, turnover, P/E and order-book rows are skipped, which
			// leaves stkTradeInfo empty.
			if(!isHQZS){
				// The bid ratio is shown when there is an opening price, or when bid 1 equals ask
				// 1 and is above zero.
				value = (m_opening.m_nValue > 0 || (m_buyPrice1.m_nValue > 0 && m_buyPrice1.m_nValue == m_salePrice1.m_nValue)) ? 
					m_buyRate.toString() : "--";
				valueColor = ChartView.getTextColor(m_buyRate.m_nValue, 0.0F);
				stkBasicInfo.add(CompInfoView.buildColorText("委比", value,
						valueColor, null));
				// An empty turnover or P/E string shows as --.
				value = m_hsl.equals("") ? "--" : m_hsl.toString() + "%";
				stkBasicInfo.add(CompInfoView.buildColorText("换手", value,
						0, null));
				value = m_syl.equals("") ? "--" : m_syl.toString();
				stkBasicInfo.add(CompInfoView.buildColorText("市盈", value,
						0, null));
	
				// Ask and bid rows alternate level by level, ask first, and each carries its
				// volume as the extra text.
				value = (m_salePrice1.m_nValue > 0) ? m_salePrice1.toString()
						: "--";
				String vol = String.valueOf(m_saleVolume1);
				valueColor = ChartView.getTextColor(m_salePrice1.m_nValue,
						m_preClose.m_nValue);
				stkTradeInfo.add(CompInfoView.buildColorText("卖一", value,
						valueColor, vol));
				value = (m_buyPrice1.m_nValue > 0) ? m_buyPrice1.toString()
						: "--";
				vol = String.valueOf(m_buyVolume1);
				valueColor = ChartView.getTextColor(m_buyPrice1.m_nValue,
						m_preClose.m_nValue);
				stkTradeInfo.add(CompInfoView.buildColorText("买一", value, valueColor,
						vol));
	
				value = (m_salePrice2.m_nValue > 0) ? m_salePrice2.toString()
						: "--";
				vol = String.valueOf(m_saleVolume2);
				valueColor = ChartView.getTextColor(m_salePrice2.m_nValue,
						m_preClose.m_nValue);
				stkTradeInfo.add(CompInfoView.buildColorText("卖二", value,
						valueColor, vol));
				value = (m_buyPrice2.m_nValue > 0) ? m_buyPrice2.toString()
						: "--";
				vol = String.valueOf(m_buyVolume2);
				valueColor = ChartView.getTextColor(m_buyPrice2.m_nValue,
						m_preClose.m_nValue);
				stkTradeInfo.add(CompInfoView.buildColorText("买二", value, valueColor,
						vol));
	
				value = (m_salePrice3.m_nValue > 0) ? m_salePrice3.toString()
						: "--";
				vol = String.valueOf(m_saleVolume3);
				valueColor = ChartView.getTextColor(m_salePrice3.m_nValue,
						m_preClose.m_nValue);
				stkTradeInfo.add(CompInfoView.buildColorText("卖三", value,
						valueColor, vol));
				value = (m_buyPrice3.m_nValue > 0) ? m_buyPrice3.toString()
						: "--";
				vol = String.valueOf(m_buyVolume3);
				valueColor = ChartView.getTextColor(m_buyPrice3.m_nValue,
						m_preClose.m_nValue);
				stkTradeInfo.add(CompInfoView.buildColorText("买三", value, valueColor,
						vol));
	
				value = (m_salePrice4.m_nValue > 0) ? m_salePrice4.toString()
						: "--";
				vol = String.valueOf(m_saleVolume4);
				valueColor = ChartView.getTextColor(m_salePrice4.m_nValue,
						m_preClose.m_nValue);
				stkTradeInfo.add(CompInfoView.buildColorText("卖四", value,
						valueColor, vol));
				value = (m_buyPrice4.m_nValue > 0) ? m_buyPrice4.toString()
						: "--";
				vol = String.valueOf(m_buyVolume4);
				valueColor = ChartView.getTextColor(m_buyPrice4.m_nValue,
						m_preClose.m_nValue);
				stkTradeInfo.add(CompInfoView.buildColorText("买四", value, valueColor,
						vol));
	
				value = (m_salePrice5.m_nValue > 0) ? m_salePrice5.toString()
						: "--";
				vol = String.valueOf(m_saleVolume5);
				valueColor = ChartView.getTextColor(m_salePrice5.m_nValue,
						m_preClose.m_nValue);
				stkTradeInfo.add(CompInfoView.buildColorText("卖五", value,
						valueColor, vol));
				value = (m_buyPrice5.m_nValue > 0) ? m_buyPrice5.toString()
						: "--";
				vol = String.valueOf(m_buyVolume5);
				valueColor = ChartView.getTextColor(m_buyPrice5.m_nValue,
						m_preClose.m_nValue);
				stkTradeInfo.add(CompInfoView.buildColorText("买五", value, valueColor,
						vol));
			}
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Activity.showDialog builds each id's dialog once and reuses it, so the match dialog
		// keeps the ArrayAdapter it created over the stkQueryNameList object the first time it was
		// shown.
		switch (id) {
		case CHOICE_HISPRICE_STK:
			return new AlertDialog.Builder(this).setTitle(R.string.choose_oper)
					.setItems(R.array.his_price_oper,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									onMenuItemClick(dialog, which);
								}
							}).create();
		case MATCH_STK_LIST:
			return new AlertDialog.Builder(this).setTitle(R.string.choose_oper)
					.setAdapter(
							new ArrayAdapter(this,
									R.layout.menu_item,
									this.stkQueryNameList),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									onStkQueryItemClick(dialog, which);
								}
							}).create();

		case CHOICE_HISPRICE_MRK_IDX:
			return new AlertDialog.Builder(this).setTitle(R.string.choose_oper)
					.setItems(R.array.his_price_index_oper,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									onMarketIndexMenuItemClick(dialog, which);
								}
							}).create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * The cases follow the item order of the array resource R.array.his_price_oper.
	 */
	public void onMenuItemClick(DialogInterface dialog, int which) {
		// 看图窗口
		// 个股资讯窗口
		// 买卖操作
		switch (which) {
		case 0: // K线
			SystemHUB.switchToWnd("kxchart", -1,
					stkName + " K线分析", "tc_mfuncno=31000&tc_sfuncno=2&code="
							+ stkCode, this);
			break;
		case 1: // 个股资讯
			// The news window receives the short code, name, market and type as URL parameters,
			// with chartType passed as isform.
			SystemHUB.switchToWnd("ggzx", ListMenu.getColIDByAlias("个股资讯"),
					"个股资讯(" + stkName + ")", "isform=" + chartType
							+ "&stockcode=" + stkCodeShort + "&stockname="
							+ stkName + "&market=" + marketId + "&type="
							+ stkType + "&tc_mfuncno=504&tc_sfuncno=11", this);
			break;
		case 2: // 加自选股
			SelectedStock.addStockCode(stkCode, this);
			break;
		// tradeType is kept so that redirectAfterTradeLogin can continue with the same side after
		// a trade login.
		case 3: // 买入
			tradeType = 0;
			goToBuySale(0, stkCode, stkCode
					+ "&MMLB=0&name=" + stkName + "&market=" + marketId
					+ "&type=" + stkType);
			break;
		case 4: // 卖出
			tradeType = 1;
			goToBuySale(1, stkCode, stkCode
					+ "&MMLB=0&name=" + stkName + "&market=" + marketId
					+ "&type=" + stkType);
			break;
		case 5:// 详细报价
			SystemHUB.switchToWnd("xxhq", -1,
					"详细报价(" + stkName + ")",
					"tc_mfuncno=31000&tc_sfuncno=4&code=" + stkCode, this);
			break;
		case 6:// 成交明细
			SystemHUB.switchToWnd("cjhq", -1,
					"成交明细(" + stkName + ")",
					"tc_mfuncno=31000&tc_sfuncno=9&code=" + stkCode, this);
			break;
		}
	}

	public void onStkQueryItemClick(DialogInterface dialog, int which) {
		// which indexes the code list, which was built in the same order as the displayed names.
		// The chart is then requested by code, and the refresh schedule stopped in fillContent is
		// restarted.
		stkCode = (String) this.stkQueryCodeList.get(which);
		isPinYin = false;
		this.makeRequest();
		beginRefreshSchedule();
	}

	public void onMarketIndexMenuItemClick(DialogInterface dialog, int which) {
		// The index menu offers the stock menu's actions without news, buy and sell.
		switch (which) {
		case 0: // K线
			SystemHUB.switchToWnd("kxchart", -1,
					stkName + " K线分析", "tc_mfuncno=31000&tc_sfuncno=2&code="
							+ stkCode, this);
			break;
		case 1: // 加自选股
			SelectedStock.addStockCode(stkCode, this);
			break;
		case 2: // 详细报价
			SystemHUB.switchToWnd("xxhq", -1,
					"详细报价(" + stkName + ")",
					"tc_mfuncno=31000&tc_sfuncno=4&code=" + stkCode, this);
			break;
		case 3:// 成交明细
			SystemHUB.switchToWnd("cjhq", -1,
					"成交明细(" + stkName + ")",
					"tc_mfuncno=31000&tc_sfuncno=9&code=" + stkCode, this);
			break;
		}
	}

	@Override
	public void redirectAfterTradeLogin() {
		// Acts only once trade login has succeeded. The function id follows the saved tradeType
		// (286 for buy, otherwise 287), and the code loses its .exchid suffix, so 123456.1 becomes
		// 123456, while a code without a dot is used whole.
		if (SystemHUB.isTradeLogin()) {
			int funcId;
			if (this.tradeType == 0) {
				funcId = 286;
			} else {
				funcId = 287;
			}
			int index = stkCode.indexOf('.');
			String code;
			if (index == -1) {
				code = stkCode;
			} else {
				code = stkCode.substring(0, index);
			}
			String title;
			if (tradeType == 0) {
				title = "买入";
			} else {
				title = "卖出";
			}
			String redirectParam = "MMLB=" + tradeType + "&code=" + code;
			SystemHUB
					.switchToWnd("buysale", funcId, title,
							redirectParam, this);
		}
	}

	@Override
	public void setBtnsText() {
		super.setBtnsText();
		// Relabels btn0 after the superclass has set its default texts.
		this.btn0.setText(R.string.btn_choice);
	}

	@Override
	public void btn0OnClick() {
		// Indexes get the shorter menu, and stocks get the menu that includes news and trading.
		if (isMarketIndex) {
			showDialog(CHOICE_HISPRICE_MRK_IDX);
		} else {
			showDialog(CHOICE_HISPRICE_STK);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The left and right D-pad keys go to the price chart, whose return value decides whether
		// the event is consumed; other keys get the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return this.priceChart.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

}
