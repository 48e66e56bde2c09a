/*
 * Abstract base for candlestick charts. It converts between chart coordinates, with y growing
 * upward from the bottom of the plot, and view pixels. It also sizes candles from the plot width,
 * produces the price scale labels and passes the cursor position to an attached info view after
 * drawing. The chart type, period and techType are static, so every chart shares them.
 */
package com.lorvoza.android.ui;

import android.content.Context;
import android.graphics.Canvas;

import com.talvirex.quote.QuoteConstant;
import com.lorvoza.android.utils.MathUtils;

/**
 * K线图父类
 */
public abstract class TechChartView extends ChartView {
    public static int m_chartType = 1;
    public float xGap=2;
    public float candleWidth=10;
    public static int candlePeroid = QuoteConstant.KX_DAY;

    public static String techType = "";
    public CandleChartCompInfoView infoView;

    public TechChartView(Context cont) {
        super(cont);
    }

    /**
     * 价格刻度值，由maxVal到minVal均分为rowNum段
     */
    public String[] getPriceSacleValues() {
        // Gives rowNum + 1 labels from maxVal down to minVal; for example, maxVal 10, minVal 6 and
        // rowNum 4 give 10, 9, 8, 7 and 6.
        String[] values = new String[1 + rowNum];
        for (int i = 0; i < 1 + rowNum; i++) {
            values[i] = MathUtils.getFormatNum(maxVal - i * (maxVal - minVal) / rowNum);
        }
        return values;
    }
    
    /**
     * Flips y into view pixels: with up padding 10 and maxHeight 200, a chart y of 50 becomes 160.
     */
    public float getTranslatedY(float y){
        return -y + getUpPadding() + maxHeight;
    }
    public float getTranslatedX(float x){
        return x + getLeftPadding();
    }
    
    //pixel align
    @Override
    public void cordLineTo(float x,float y){
        // Rounding and then subtracting 0.5 puts one-pixel lines on pixel centres, so they draw
        // sharp.
        mPath.lineTo(MathUtils.rint(x+getLeftPadding())-0.5f,MathUtils.rint(-y+getUpPadding()+maxHeight)-0.5f);
    }
    //pixel align
    @Override
    public void cordMoveTo(float x,float y){
        mPath.moveTo(MathUtils.rint(x+getLeftPadding())-0.5f,MathUtils.rint(-y+getUpPadding()+maxHeight)-0.5f);
    }
    
    /**
     * getCordX undoes getTranslatedX. getCordY uses the same formula as getTranslatedY because the
     * flip is its own inverse.
     */
    public float getCordX(float x){
        return x-getLeftPadding();
    }
    public float getCordY(float y){
        return -y+getUpPadding()+maxHeight;
    }
    
    /**
     * Scales a value so that maxAbsValue maps to the full plot height.
     */
    public float getScaledValue(float v){
        return v*maxHeight/maxAbsValue;
    }
    
    /**
     * 计算K线宽度与间距并重置路径
     */
    public void drawContent(){
        // Each x slot gets 90% candle and 10% gap: maxWidth 400 and xScaleNum 40 give a slot of
        // 10, a candle of 9 and a gap of 1.
        float gapSize=maxWidth/xScaleNum;
        
        candleWidth = 0.9f*gapSize;
        xGap = 0.1f*gapSize;
        
        mPath.reset();
        mPaint.setPathEffect(null);
    }
    
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // The info view is refreshed only when one is attached and the cursor is shown, after the
        // base drawing is done.
        if(infoView!=null && isDrawCursor){
            infoView.getBasicInfo(cursorScaledNum);
            infoView.invalidate();
        }
    }
    
    public void setBasicInfoView(CandleChartCompInfoView infoView){
        this.infoView = infoView;
    }
}
