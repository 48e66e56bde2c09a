/*
 * Fills the inherited table using only three distinct values: 0xffffff, 0xB9B9B9 and 0x555555.
 * Each up/down pair gets 0xB9B9B9 for the up slot and 0x555555 for the down slot. It writes fewer
 * slots than ENOColorCS, so _HQ_FONT_COLOR, _HQ_EQ_COLOR and _HQ_TIME_COLOR, among others, keep 0.
 */
package com.talvirex.kjava.system;

public class ENOMonoCS extends ENOColorSet{

	public ENOMonoCS(){
		m_arrayColor[_TITLE_BG_COLOR] = 0x555555;
		m_arrayColor[_TITLE_FG_COLOR] = 0xffffff;
		
		m_arrayColor[_FRAME_BG_COLOR] = 0xffffff;
		
		m_arrayColor[_TABLE_FIELD_COLOR] = 0xB9B9B9;
		m_arrayColor[_MSGBOX_BG_COLOR] = 0xB9B9B9;
		
		m_arrayColor[_HQ_GRID_COLOR] = 0xB9B9B9;
		m_arrayColor[_HQ_BG_COLOR] = 0xFFFFFF;
		m_arrayColor[_HQ_UP_COLOR] = 0xB9B9B9;
		m_arrayColor[_HQ_DOWN_COLOR] = 0x555555;
		
		m_arrayColor[_HQBOX_BG_COLOR] = 0xffffff;
		
		m_arrayColor[_HQ_JX_COLOR] = 0xB9B9B9;
		m_arrayColor[_HQ_CJL_COLOR] = 0x555555;
		m_arrayColor[_HQ_KXUP_COLOR] = 0xB9B9B9;
		m_arrayColor[_HQ_KXDOWN_COLOR] = 0x555555;
		m_arrayColor[_HQ_TECH_2_COLOR]= 0xB9B9B9;
		m_arrayColor[_HQ_TECH_3_COLOR]= 0x555555;
		
		m_arrayColor[_HQ_10JX_COLOR] = 0xB9B9B9;
		m_arrayColor[_HQ_20JX_COLOR] = 0x555555;
		
		m_arrayColor[_JY_UP_COLOR] = 0xB9B9B9;
		m_arrayColor[_JY_DOWN_COLOR] = 0x555555;
	}
}
