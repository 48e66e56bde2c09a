/*
 * Renders an indicator sub-chart on the canvas and paint inherited from TechChartView. drawContent
 * walks the inherited list of line maps and sends each to one of three painters: volume bars, a
 * zero-centred histogram or a polyline. Each painter places entry i at i * (candleWidth + xGap),
 * and point values under "p" pass through getScaledValue before drawing. drawCursor and
 * drawHeaderInfo add a vertical cursor line and a title above the plot.
 */
package com.lorvoza.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lorvoza.android.utils.MathUtils;

import java.util.List;
import java.util.Map;

/**
 * 指标base
 * 
 */
public class ReferenceView extends TechChartView {
	
	public ReferenceView(Context context) {
		super(context);
	}

	@Override
	public void drawContent() {
		super.drawContent();
		if (lines != null && lines.size() >= 1) {
			for (int i = 0; i < lines.size(); i++) {
				Map line = (Map) lines.get(i);
				String lineName = (String) line.get("name");
				// A line named "v" is checked before its "type", so a volume line is drawn as bars
				// even if its type is "h".
				if ("v".equals(lineName)) {
					drawVolumeChart(line);
				} else if ("h".equals(line.get("type"))) {
					drawHistogramChart(line);
				} else {
					drawLineChart(line);
				}
			}
		}

	}
	
	@Override
	public void drawCursor() {
		// Centres the cursor on the selected candle: with candleWidth 8 and xScaleUnit 10, cursor
		// index 3 gives x = 4 + 30 = 34.
		float x = candleWidth / 2.0F + xScaleUnit * getCursorScaleNum();
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		cordMoveTo(x, 0);
		cordLineTo(x, maxHeight);
		draw();
	}

	@Override
	public void drawHeaderInfo() {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// These types, and an empty type, label the panel as volume; any other type shows its own
		// name.
		if ("BOLL".equals(techType) || "SAR".equals(techType)
				|| "".equals(techType)) {
			mCanvas.drawText("成交量", paddingLeft, getUpPadding() - headerPadding,
					paint);
		} else {
			mCanvas.drawText(techType, paddingLeft, getUpPadding()
					- headerPadding, paint);
		}
	}

	public void drawHistogramChart(Map line) {
		List points = (List) line.get("points");
		// Position of the value zero within the min..max range as a fraction: minVal -2 and maxVal
		// 6 give 2 / 8 = 0.25. The "p" values are compared with it directly, so they are in the
		// same fractional units; maxVal must differ from minVal.
		float zeroLine = -1 * minVal / (maxVal - minVal);
		for (int i = 0; i < points.size(); i++) {
			Map curData = (Map) points.get(i);
			float curScaledVal = (Float) curData.get("p");
			int color = 0;

			// Bars below zero are green and bars at or above zero are red; each is a vertical
			// stroke from the zero line to the value at the candle centre.
			if (curScaledVal < zeroLine) {
				color = Color.GREEN;
			} else {
				color = Color.RED;
			}
			mPaint.setColor(color);

			cordMoveTo(((i) * (candleWidth + xGap)) + candleWidth / 2.0F,
					getScaledValue(zeroLine));
			cordLineTo(((i) * (candleWidth + xGap)) + candleWidth / 2.0F,
					getScaledValue(curScaledVal));

			draw();
		}

	}

	public void drawLineChart(Map line) {
		List points = (List) line.get("points");
		int color = (Integer) line.get("color");
		mPaint.setColor(color);
		// 路径中第一个点的值
		Map curPrice = (Map) points.get(0);
		float firstPrice = (Float) curPrice.get("p");

		// 画线
		cordMoveTo(0, getScaledValue(firstPrice));

		for (int i = 1; i < points.size(); i++) {
			curPrice = (Map) points.get(i);
			float curScaledVal = (Float) curPrice.get("p");
			cordLineTo((i) * (candleWidth + xGap),
					getScaledValue(curScaledVal));
		}
		draw();
	}

	public void drawVolumeChart(Map values) {
		List points = (List) values.get("points");
		for (int i = 0; i < points.size(); i++) {
			Map curData = (Map) points.get(i);
			float curScaledVal = (Float) curData.get("p");
			int color = (Integer) curData.get("c");

			curScaledVal = getScaledValue(curScaledVal);
			// The bar is built for slot 0 and shifted afterwards; coordinates are rounded and
			// moved by half a pixel so edges land on pixel boundaries and one-pixel strokes stay
			// sharp.
			RectF rect = new RectF(MathUtils
					.rint((getTranslatedX(0))) - 0.5f, MathUtils
					.rint(getTranslatedY(curScaledVal)) - 0.5f, MathUtils
					.rint((getTranslatedX(candleWidth))) - 0.5f, MathUtils
					.rint(getTranslatedY(1)) - 0.5f);

			// Slot i is moved right by the rounded i * (candleWidth + xGap), e.g. 2 * (8 + 2) =
			// 20.
			rect.offset(MathUtils.rint((i) * (candleWidth + xGap)), 0F);
			mPaint.setColor(color);

			// 绿色实心，其余空心
			if (color == Color.GREEN) {
				mPaint.setStyle(Paint.Style.FILL);
			} else {
				mPaint.setStyle(Paint.Style.STROKE);
			}
			mCanvas.drawRect(rect, mPaint);
		}
	}
}
