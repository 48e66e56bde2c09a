/*
 * Holds a palette as a public int array indexed by the named slot constants. Subclasses fill the
 * array in their constructors, and readers fetch entries through getColor.
 */
package com.talvirex.kjava.system;

public class ENOColorSet {
	public final static int 
			_TITLE_BG_COLOR = 0,			//标题栏背景色
			_TITLE_FG_COLOR = 1,			//标题栏文字颜色
			_FRAME_BG_COLOR = 2,			//正文背景颜色
			_MSGBOX_BG_COLOR = 3,			//消息框背景颜色
			_FONT_COLOR = 6,
			_TABLE_FIELD_COLOR = 7,
			_HQ_GRID_COLOR = 12,
			_HQ_BG_COLOR = 13,
			_HQ_FONT_COLOR = 14,
			_HQ_UP_COLOR = 15,
			_HQ_DOWN_COLOR = 16,
			_HQ_EQ_COLOR = 17,
			_HQ_CURSOR_COLOR = 20,
			_HQ_TIME_COLOR = 21,
			_HQBOX_BG_COLOR = 22,
			_HQBOX_FONT_COLOR = 23,
			_HQ_JX_COLOR = 26,
			_HQ_FSLINE_COLOR = 27,
			_HQ_CJL_COLOR = 28,
			_HQ_DJ_COLOR = 29,
			_HQ_KXUP_COLOR = 31,
			_HQ_KXDOWN_COLOR = 32,
			_HQ_TECH_1_COLOR = 33,
			_HQ_TECH_2_COLOR = 34,
			_HQ_TECH_3_COLOR = 35,	
			_HQ_5JX_COLOR = 36,
			_HQ_10JX_COLOR = 37,
			_HQ_20JX_COLOR = 38,
			_JY_UP_COLOR = 41,
			_JY_DOWN_COLOR = 42,
			_JY_EQ_COLOR = 43;
		
	/**
	 * 45 entries cover the highest constant, 43. Indexes without a constant, such as 4 or 5, also
	 * exist, and every entry starts at 0.
	 */
	public int[] m_arrayColor = new int[45];

	public final int getColor(int nColorSet){
		// Only the upper bound is checked: an index of 45 or more yields 0, while a negative index
		// still throws ArrayIndexOutOfBoundsException.
		return m_arrayColor!=null && nColorSet<m_arrayColor.length?m_arrayColor[nColorSet]:0;
	}
}
