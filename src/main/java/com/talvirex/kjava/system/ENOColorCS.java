/*
 * Fills the inherited color table with a fixed palette by writing selected slots in the
 * constructor. Slots it never writes, such as _FONT_COLOR and _JY_EQ_COLOR, keep the array default
 * of 0, so getColor returns 0 for them.
 */
package com.talvirex.kjava.system;

public class ENOColorCS extends ENOColorSet{

	public ENOColorCS(){
		m_arrayColor[_TITLE_BG_COLOR] = 0x9E2900;
		m_arrayColor[_TITLE_FG_COLOR] = 0xffffff;
		
		m_arrayColor[_FRAME_BG_COLOR] = 0xffffff;
		
		m_arrayColor[_TABLE_FIELD_COLOR] = 0xC2C2C2;
		m_arrayColor[_MSGBOX_BG_COLOR] = 0xB9B9B9;
		
		// Written as 0 explicitly, the same value an unwritten slot would hold.
		m_arrayColor[_HQ_BG_COLOR] = 0;
		m_arrayColor[_HQ_GRID_COLOR] = 0x970000;
		m_arrayColor[_HQ_FONT_COLOR] = 0xffffff;
		m_arrayColor[_HQ_UP_COLOR] = 0xff2626;
		m_arrayColor[_HQ_DOWN_COLOR] = 0x17ff17;
		m_arrayColor[_HQ_EQ_COLOR] = 0xffffff;
		
		m_arrayColor[_HQ_CURSOR_COLOR] = 0xA0A0A0;
		m_arrayColor[_HQ_TIME_COLOR] = 0xffffff;
		
		m_arrayColor[_HQBOX_BG_COLOR] = 0x0f0f0f;
		m_arrayColor[_HQBOX_FONT_COLOR] = 0xffffff;
		
		m_arrayColor[_HQ_JX_COLOR] = 0xffff00;
		
		m_arrayColor[_HQ_CJL_COLOR] = 0xdddd00;
		m_arrayColor[_HQ_DJ_COLOR] = 0x8811FF;
		m_arrayColor[_HQ_KXUP_COLOR] = 0xe41b20;
		m_arrayColor[_HQ_KXDOWN_COLOR] = 0x00dbdb;
		
		m_arrayColor[_HQ_TECH_1_COLOR]= 0xffffff;
		m_arrayColor[_HQ_TECH_2_COLOR]= 0xffff00;
		m_arrayColor[_HQ_TECH_3_COLOR]= 0x7b00f7;
	
		m_arrayColor[_HQ_5JX_COLOR] = 0xffffff;
		m_arrayColor[_HQ_10JX_COLOR] = 0xffff0b;
		m_arrayColor[_HQ_20JX_COLOR] = 0x8811FF;
		
		// Copies whatever is already stored in the _HQ_UP_COLOR slot, so this line must stay after
		// that assignment; moved earlier, it would copy 0.
		m_arrayColor[_JY_UP_COLOR] = m_arrayColor[_HQ_UP_COLOR];
		m_arrayColor[_JY_DOWN_COLOR] = 0x1717ff;
		
		m_arrayColor[_HQ_FSLINE_COLOR] = 0xffffff;
	}
}
