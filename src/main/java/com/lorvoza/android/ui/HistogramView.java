/*
 * Draws a volume histogram on the inherited chart canvas, with one vertical bar per point for each
 * series in lines. Bars, the cursor line, the header caption and the axis labels all go through
 * cordMoveTo and cordLineTo, which add segments to the shared mPath before draw() paints it with
 * mPaint.
 */
package com.lorvoza.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.lorvoza.android.utils.MathUtils;

import java.util.List;
import java.util.Map;

/**
* Volume histogram chart.
 */
public class HistogramView extends TimeDivsionChart {
	public HistogramView(Context context) {
		super(context);
	}

	@Override
	public void drawContent() {
		mPath.reset();
		mPaint.setPathEffect(null);
		// The path is reset before this early return, so an empty series list leaves nothing
		// queued from a previous frame.
		if (null == lines || lines.size() < 1) return;

		for (int i = 0; i < lines.size(); i++) {
			Map line = (Map)lines.get(i);
			int color = (Integer)line.get("color");
			String name = (String)line.get("name");
			List points = (List)line.get("points");
			if (null == points || points.size() < 1) continue;
			mPaint.setColor(color);
			for (int j = 0; j < points.size(); j++) {
				// Each bar rises from y=2 at x=j*xScaleUnit, so point j sits j units to the right
				// of the left padding.
				cordMoveTo(j * xScaleUnit, 2);
				Float v = (Float)(((Map)points.get(j)).get("v"));
				cordLineTo(j * xScaleUnit, 2+getScaledValue(v));
			}
			draw();
		}
	}
	//竖线
	public void drawCursor() {
		float xPosition = getCursorScaleNum() * xScaleUnit;
		mPaint.setColor(Color.WHITE);
		cordMoveTo(xPosition, 0);
		cordLineTo(xPosition, maxHeight);
		draw();
	}
	
	public float getScaledValue(float value) {
		// Takes 90% of the height for maxAbsValue so the tallest bar leaves headroom; e.g. value
		// 50, maxHeight 200, maxAbsValue 100 gives 90, while value 0 is raised to 1 so every bar
		// stays visible.
		float tempValue = 0.9f*value*maxHeight/maxAbsValue;
		if (tempValue < 1)
		{
			tempValue = 1;
		}
		return tempValue;
 	}
	
	public String[] getVolumeScaleValues(){
		String[] volumeScale = new String[rowNum + 1];
		for (int i = 0; i < rowNum; i++) {
			// Labels go down from the top row; with rowNum 4 and maxAbsValue 100 they are 100, 75,
			// 50, 25, then an empty bottom label.
			volumeScale[i] = String.valueOf(maxAbsValue - i*maxAbsValue/rowNum);
		}
		volumeScale[rowNum] = "";
		return volumeScale;
	}
	
	public void drawHeaderInfo() {
		
		String tempStr = "量:";
		Map map = getPointData(0, isDrawCursor ? cursorScaledNum : pointsDataLength - 1);
		if (map!=null)
		{
			tempStr += map.get(ChartView.VOLUME_STR);
		}
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(15);
		p.setColor(Color.YELLOW);
		mCanvas.drawText(tempStr, getLeftPadding(), getUpPadding() - headerPadding, p);
	}
	
	public void cordMoveTo(float x, float y) {
		// Flips y so chart y grows upward from the bottom of the plot, then rounds and adds 0.5 so
		// lines land on pixel centres.
		mPath.moveTo(0.5f + MathUtils.rint(x + getLeftPadding()), 0.5f + MathUtils.rint(-y + maxHeight + getUpPadding()));
	}

	public void cordLineTo(float x, float y) {
		mPath.lineTo(0.5f + MathUtils.rint(x + getLeftPadding()), 0.5f + MathUtils.rint(-y + maxHeight + getUpPadding()));
	}

	public float getCordX(float x) {
		return  x - getLeftPadding();
	}

	public float getCordY(float y) {
		// The flip is its own inverse, so this maps a chart y to a canvas y and back.
		return  -y + getUpPadding() + maxHeight;
	}
}
