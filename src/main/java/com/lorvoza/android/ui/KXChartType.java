/*
 * Holds the chart-style constants plus one chart's chosen style, gap and item length.
 */
package com.lorvoza.android.ui;

public class KXChartType {
	static public final int _LINE = 0; // 美国线
	static public final int _CANDLE = 1; // 蜡烛线
	static public final int _TOWER = 2; // 塔形线
	static public final int _VECTLINE = 3; // 美国双向线
	static public final int _AREA = 4; // 面积图
	
	public int nChartType ;
	public int nGap ;
	public int nItemLen; 
}
