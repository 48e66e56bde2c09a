package com.lorvoza.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.MathUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class LineView extends TimeDivsionChart {

	public float openPrice;

	public TCRS base;
	
	public boolean isHasInfoRadar;
	public Hashtable infoRadarData = null;

	public List mesIndex;
	
	public LineView(Context context) {
		super(context);
	}

	@Override
	public void cordMoveTo(float x, float y) {
		// Flips y and moves zero to mid-height, then rounds and subtracts 0.5 to align with the
		// pixel grid. With upPadding 20 and maxHeight 200, y=40 becomes 20+100-40=80, drawn at
		// 79.5.
		mPath.moveTo(MathUtils.rint(x+ getLeftPadding() )-0.5f, MathUtils.rint(-y + getUpPadding()+maxHeight/2)-0.5f);
	}

	@Override
	public void cordLineTo(float x, float y) {
		mPath.lineTo(MathUtils.rint(x+ getLeftPadding())-0.5f, MathUtils.rint(-y + getUpPadding() +maxHeight/2)-0.5f);
	}

	@Override
	public void drawContent()
	{			
		mPath.reset();
		mPaint.setPathEffect(null);
		if(lines == null || lines.size() < 1){
			return;
		}

		for(int j= 0; j < lines.size(); j++)
		{
			Map chartmap = (Map) lines.get(j);
			int lineColor = (Integer)chartmap.get("color");
			String lineLabel = (String)chartmap.get("name");
			List points = (List)chartmap.get("points");
			if (points == null || points.size() < 1) {
				continue;
			}
			mPaint.setColor(lineColor);

			// Each line starts at x=0, and point i lands at xScaleUnit*i.
			cordMoveTo(0, getScaledValue((Float)((Map)points.get(0)).get("p")));
			
			for(int i=1;i < points.size(); i++)
			{
				Float value = (Float)((Map)points.get(i)).get("p");
				cordLineTo(xScaleUnit*i, getScaledValue(value));
			}
			draw();
		}
		
		if(infoRadarData!=null){
			// Markers are drawn after the lines so they sit on top.
			drawInfoRadar(infoRadarData);
		}

	}

	@Override
	public void drawHeaderInfo() 
	{
		String[] descs = new String[]{"时:","价:","均:","涨:"};
		Paint paint = new Paint();
		Float value = new Float(0.0f);
		Float pValue = new Float(0.0f);
		paint.setTextSize(15);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);

		// The header describes the cursor's minute while the cursor is shown, otherwise the last
		// point.
		int itemIndex = isDrawCursor?cursorScaledNum:(pointsDataLength-1);
		descs[0] += getTimeByIndex(itemIndex);
		mCanvas.drawText(descs[0], 5, getUpPadding()-headerPadding,paint);
		float startX = 5 + (10 + paint.measureText(descs[0]));
		
		Map pMap = getPointData(0,itemIndex);
		if(pMap != null){		
			pValue = (Float)pMap.get("p");							
			float v = getOriValByPercent(pValue);
			descs[1] += MathUtils.getFormatNum(v);
			paint.setColor(getTextColor(v, openPrice));
			mCanvas.drawText(descs[1], startX, getUpPadding()-headerPadding,paint);
			startX += 10 + paint.measureText(descs[1]);
		}
		pMap = getPointData(1,itemIndex);
		if(pMap != null){
			value = (Float)pMap.get("p");
			float v = getOriValByPercent(value);
			descs[2] += MathUtils.getFormatNum(v);
			paint.setColor(getTextColor(v, openPrice));
			mCanvas.drawText(descs[2], startX, getUpPadding()-headerPadding,paint);
			startX += 10 + paint.measureText(descs[2]);
		}
		
		descs[3] += MathUtils.getFormatNum(pValue*100)+"%";
		paint.setColor(getTextColor(pValue, 0));
		mCanvas.drawText(descs[3], startX, getUpPadding()-headerPadding,paint);
	}


	@Override
	public void drawCursor() {
		Map lineMap = (Map)lines.get(0);
		List points = (List)lineMap.get("points");
		Float value = (Float)((Map)points.get(getCursorScaleNum())).get("p");
		float cursorX = getCursorScaleNum()*xScaleUnit;
		
		mPaint.setColor(Color.WHITE);

		cordMoveTo(0, getScaledValue(value));
		cordLineTo(maxWidth, getScaledValue(value));
		
		cordMoveTo(cursorX, maxHeight/2);
		cordLineTo(cursorX, -maxHeight/2);
		
		draw();
		
	}

	public void setOpenPrice(float openPrice) {
		this.openPrice = openPrice;
	}
	
	@Override
	public float getCordX(float x)
	{
		return x - getLeftPadding();
	}

	@Override
	public float getCordY(float y) 
	{
		// The mapping y -> -y + c is its own inverse, so the same formula converts screen y back
		// to chart y: screen 80 with c=120 gives 40.
		return -y + getUpPadding() +maxHeight/2;
	}

	public String[] getPercentSacleValues() 
	{
		DecimalFormat df = new DecimalFormat("0.00");
		String[] values = new String[1+rowNum];
		for(int i= 0; i < 1+rowNum; i++)
		{
			// Labels run from +maxAbsValue at the top to -maxAbsValue at the bottom. With rowNum 4
			// and maxAbsValue 0.05, they are 5.00%, 2.50%, 0.00%, -2.50% and -5.00%.
			values[i] = df.format(100*(maxAbsValue*(1 - 2*i/(double)rowNum))) + "%";
		}		
		return values;
	}
	
	public String[] getPriceSacleValues()
	{
		String[] values = new String[1+rowNum];
		for(int i= 0; i < 1+rowNum; i++)
		{
			// The same rows as prices: with openPrice 10 and maxAbsValue 0.05, they run from 10.5
			// through 10 to 9.5.
			double v = openPrice*(1+ maxAbsValue*(1 - 2*i/(double)rowNum));
			values[i] = MathUtils.getFormatNum(v);
		}		
		return values;
	}
	
	@Override
	public void onActionDown() {
		if(isHasInfoRadar){
			// A tap also counts when it is one minute to either side of a mark, checking the exact
			// minute first. mesIndex holds the marks from the last drawInfoRadar.
			if(mesIndex.contains(cursorScaledNum)){
				goToInfoRadarWnd(cursorScaledNum);
				return ;
			}
			if(mesIndex.contains(cursorScaledNum-1)){
				goToInfoRadarWnd(cursorScaledNum-1);
				return;
			}
			if(mesIndex.contains(cursorScaledNum+1)){
				goToInfoRadarWnd(cursorScaledNum+1);
				return;
			}
		}
	}
	
	@Override
	public float getScaledValue(float value)
	{
		// Maps ±maxAbsValue to ±maxHeight/2: with maxHeight 200 and maxAbsValue 0.05, 0.02 becomes
		// 40 pixels above the middle.
		return value*maxHeight/(2*maxAbsValue);
	}
	
	public float getOriValByPercent(Float percent)
	{
		if(percent != null)
			return (1+percent)*openPrice;
		return 0;
	}
	
	public void setInfoRadar(Hashtable infoRadar,TCRS base){
		this.isHasInfoRadar=true;
		this.infoRadarData=infoRadar;
		this.base=base;
	}
	
	public void goToInfoRadarWnd(int nCursorIndex) {
		// Keys are minute indices as strings. A missing or empty id opens nothing.
		String id = (String)infoRadarData.get(String.valueOf(nCursorIndex));
		if(id == null || id.equals("")) return;
		String param = "isform=1&stockcode="+ixretix.com.eno.utils.TCRS.toString(base,8)+"&stockname="+ixretix.com.eno.utils.TCRS.toString(base,9)+"&market="+base.getShortInt(6)+
		"&type="+base.getShortInt(7)+"&tc_mfuncno=504&tc_sfuncno=11&lmdm=xxld&id="+id+"&date="+ixretix.com.eno.utils.TCRS.toString(base,0);
		SystemHUB.switchToWnd("newscontent", -1, "信息雷达",param, this.getContext());
	}
	public void drawInfoRadar(Hashtable infoRadar){
		try{
		Enumeration e = infoRadar.keys();
		// Rebuilt on every draw from the keys. Any exception ends the loop quietly, keeping the
		// marks already drawn.
		mesIndex = new ArrayList();
		int i=0;
		while(e.hasMoreElements()){
			int minIndex = Integer.parseInt((String)e.nextElement());
			mesIndex.add(new Integer(minIndex));
			mPaint.setColor(Color.YELLOW);
			// The star is centred half a step left of the minute's x position.
			mCanvas.drawText("*",paddingLeft+ xScaleUnit*minIndex - xScaleUnit/2,paddingUp+15, mPaint);
			i++;
		}
		}catch(Exception k){}

	}
	
}
