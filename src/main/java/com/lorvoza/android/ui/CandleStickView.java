/*
 * Draws the main K-line chart. drawContent walks the series maps in lines and dispatches on each
 * "name" to candle, SAR diamond or polyline drawing, placing point i at x = i * (candleWidth +
 * xGap). Point values pass through getScaledValue into chart coordinates, and getOriValByPercent
 * turns stored fractions back into prices for the header. drawCursor and drawHeaderInfo read the
 * series at the cursor index. drawHeaderInfo picks BOLL, SAR or moving-average labels from
 * ReferenceView.techType. All drawing shares mPaint and mCanvas, so every method sets style and
 * color before it draws.
 */
package com.lorvoza.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import com.lorvoza.android.utils.MathUtils;

import java.util.List;
import java.util.Map;

public class CandleStickView extends TechChartView {

	public CandleStickView(Context context) {
		super(context);
	}

	/**
	 * Colors of the three header values, indexed by label position.
	 */
	public static final Integer[] refColors = new Integer[] { Color.WHITE,
			Color.YELLOW, Color.MAGENTA };

	/**
	 * Keys of a candle point map: top, low, open and close.
	 */
	public static final String CANDLE_TOP = "t";
	public static final String CANDLE_LOW = "l";
	public static final String CANDLE_OPEN = "o";
	public static final String CANDLE_CLOSE = "C";

	public static final String CANDLE = "candle";

	public static final String MA5 = "ma5";
	public static final String MA10 = "ma10";
	public static final String MA30 = "ma30";
	public static final String BOLL0 = "b0";
	public static final String BOLL1 = "b1";
	public static final String BOLL2 = "b2";
	public static final String SAR = "sar";
	public static final String SAR_CLOSE = "sc";

	/**
	 * 绘制蜡烛图：开盘高于收盘为绿色实心，相等为白色，开盘低于收盘为红色空心
	 */
	public void drawCandleChart(Map data) {

		List points = (List) data.get("points");
		for (int i = 0; i < points.size(); i++) {
			Map point = (Map) points.get(i);
			drawCandleStick(point, i);
		}
	}

	public void drawCandleStick(Map point, int index) {
		// Map {"t":xx, "l":xx, "o":xx, "C":xx}
		Float t = (Float) point.get(CANDLE_TOP);
		Float l = (Float) point.get(CANDLE_LOW);
		Float o = (Float) point.get(CANDLE_OPEN);
		Float c = (Float) point.get(CANDLE_CLOSE);

		// All four values are scaled before comparing, so the color choice and the body edges work
		// on chart coordinates.
		t = getScaledValue(t);
		l = getScaledValue(l);
		o = getScaledValue(o);
		c = getScaledValue(c);

		int color = Color.RED;

		mPaint.setStyle(Style.STROKE);

		// The greater-than test unboxes both values, while the equality test uses floatValue
		// because == on two Float objects compares identity.
		if (o > c) {
			color = Color.GREEN;
			mPaint.setStyle(Style.FILL);
		} else if (o.floatValue() == c.floatValue()) {
			color = Color.WHITE;
		}

		mPaint.setColor(color);

		Float y1 = 0f, y2 = 0f;
		// y1 ends as the larger and y2 as the smaller of open and close, so the body spans between
		// them and the wicks run from t to y1 and from y2 to l.
		if (o >= c) {
			y1 = o;
			y2 = c;
		} else if (o < c) {
			y1 = c;
			y2 = o;
		}

		// getCandleBody places the body at x 0, so it is shifted by the candle's slot: index 3
		// with width 8 and gap 2 moves it by 30.
		float x = MathUtils.rint(index * (candleWidth + xGap));
		// draw rectangle
		RectF rf = getCandleBody(y1, y2);
		rf.offset(x, 0);

		mCanvas.drawRect(rf, mPaint);

		// draw line
		mPaint.setStyle(Style.STROKE);
		// Both wicks sit at the candle's horizontal center.
		cordMoveTo(index * (candleWidth + xGap) + candleWidth / 2f, t);
		cordLineTo(index * (candleWidth + xGap) + candleWidth / 2f,
				y1);
		draw();
		cordMoveTo(index * (candleWidth + xGap) + candleWidth / 2f,
				y2);
		cordLineTo(index * (candleWidth + xGap) + candleWidth / 2f,
				l);
		draw();

	}

	@Override
	public void drawContent() {
		super.drawContent();

		// Nothing beyond the base drawing happens without at least one series.
		if (lines == null || lines.size() < 1) {
			return;
		}

		for (int i = 0; i < lines.size(); i++) {
			Map line = (Map) lines.get(i);

			String lineName = (String) line.get("name");

			if (CANDLE.equals(lineName)) {
				drawCandleChart(line);
			} else if (SAR.equals(lineName)) {
				drawSARChart(line);
			} else {
				drawLine(line);
			}
		}
	}

	public void drawCursor() {
		// The first series must be the candle series: its close at the cursor index sets the
		// horizontal line across maxWidth, and the vertical line spans the full height at the
		// candle center.
		float refLine = (Float) (((Map) ((List) ((Map) lines.get(0))
				.get("points")).get(getCursorScaleNum()))).get(CANDLE_CLOSE);
		float x = xScaleUnit * getCursorScaleNum();
		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(Color.WHITE);
		cordMoveTo(0, getScaledValue(refLine));
		cordLineTo(maxWidth, getScaledValue(refLine));
		cordMoveTo(x + candleWidth / 2f, maxHeight);
		cordLineTo(x + candleWidth / 2f, 0);
		draw();
	}

	public void drawHeaderInfo() {

		Paint pp = new Paint();
		float x = 0f;
		// For BOLL and moving averages, label i reads getPointData(3 - i, cursorScaledNum), so the
		// labels take indexes 3, 2 and 1; a missing point skips its label. Each value follows its
		// label, and the next label starts 10 units after it.
		if ("BOLL".equals(ReferenceView.techType)) {
			String[] labels = new String[] { "BOOL:", "UPPER:", "LOWER:" };
			for (int i = 0; i < 3; i++) {
				Map data = getPointData((3 - i), cursorScaledNum);
				if (data == null) {
					continue;
				}
				String label = labels[i];

				pp.setColor(Color.WHITE);
				mCanvas.drawText(label, x, this.getUpPadding()
						- headerPadding, pp);
				x += pp.measureText(label);

				String value = MathUtils.getFormatNum(getOriValByPercent((Float) data
						.get("p")));
				pp.setColor(refColors[i]);
				mCanvas.drawText(value, x, this.getUpPadding()
						- headerPadding, pp);

				x += 10 + pp.measureText(value);
			}
		} else if ("SAR".equals(ReferenceView.techType)) {

			String label = "SAR:";
			Map data = getPointData(1, cursorScaledNum);

			pp.setColor(Color.WHITE);
			mCanvas.drawText(label, x, this.getUpPadding()
					- headerPadding, pp);
			x += pp.measureText(label);

			// The SAR value uses the label's white paint and the point data at index 1.
			String value = MathUtils.getFormatNum(getOriValByPercent((Float) data.get("p")));
			mCanvas.drawText(value, x,
					this.getUpPadding() - headerPadding, pp);

		} else {

			String[] labels = new String[] { "MA5:", "MA10:", "MA30:" };
			for (int i = 0; i < 3; i++) {
				Map data = getPointData((3 - i), cursorScaledNum);
				if (data == null) {
					continue;
				}

				String label = labels[i];

				pp.setColor(Color.WHITE);
				mCanvas.drawText(label, x, this.getUpPadding()
						- headerPadding, pp);
				x += pp.measureText(label);

				String value = MathUtils.getFormatNum(getOriValByPercent((Float) data
						.get("p")));
				pp.setColor(refColors[i]);
				mCanvas.drawText(value, x, this.getUpPadding()
						- headerPadding, pp);

				x += 10 + pp.measureText(value);
			}
		}
	}

	public void drawLine(Map line) {

		List points = (List) line.get("points");

		// Leading points whose price is not positive are skipped, so the line starts at the first
		// positive one; if none is positive, start stays 0 while val holds the last point's value
		// for the first move.
		int start = 0;
		float val = 0f;
		for (int i = 0; i < points.size(); i++) {
			val = (Float) ((Map) points.get(i)).get("p");

			if (getOriValByPercent(val) > 0) {
				start = i;
				break;
			}
		}

		this.cordMoveTo(start * (candleWidth + xGap), getScaledValue(val));
		mPaint.setColor((Integer) line.get("color"));

		for (int i = start; i < points.size(); i++) {
			Map point = (Map) points.get(i);

			float v = (Float) point.get("p");
			this.cordLineTo(i * (candleWidth + xGap), getScaledValue(v));
		}
		draw();
	}

	public void drawSARChart(Map line) {

		List points = (List) line.get("points");
		for (int i = 0; i < points.size(); i++) {
			Map point = (Map) points.get(i);
			// Each SAR point becomes a diamond candleWidth across and candleWidth high, centered
			// on its scaled value, in that point's own color.
			float v = (Float) point.get("p");
			int color = (Integer) point.get("color");

			mPaint.setStyle(Style.FILL);
			mPaint.setColor(color);

			this.cordMoveTo(i * (candleWidth + xGap), getScaledValue(v));
			this.cordLineTo(i * (candleWidth + xGap) + candleWidth
					/ 2f, getScaledValue(v) - candleWidth / 2f);
			this.cordLineTo(i * (candleWidth + xGap) + candleWidth,
					getScaledValue(v));
			this.cordLineTo(i * (candleWidth + xGap) + candleWidth
					/ 2f, getScaledValue(v) + candleWidth / 2f);
			this.cordLineTo(i * (candleWidth + xGap), getScaledValue(v));
			draw();
		}

	}

	public RectF getCandleBody(Float y1, Float y2) {
		float width = this.candleWidth;
		// The body's x runs from 0 to candleWidth, leaving placement to the caller; each corner is
		// translated, passed through MathUtils.rint and moved back by half a unit.
		return new RectF(MathUtils.rint(getTranslatedX(0)) - 0.5f,
				MathUtils.rint(getTranslatedY(y1)) - 0.5f,
				MathUtils.rint(getTranslatedX(width)) - 0.5f,
				MathUtils.rint(getTranslatedY(y2)) - 0.5f);
	}

	// type = percent
	public float getOriValByPercent(Float val) {
		// Maps a 0..1 fraction linearly onto minVal..maxVal: with minVal 10, maxVal 20 and val
		// 0.25 the result is 12.5.
		return minVal + (maxVal - minVal) * val;
	}

}
