/*
 * Holds constants for the quote protocol: byte lengths of request and record layouts, function
 * numbers, and period codes for K-line requests.
 */
package com.talvirex.quote;

public class QuoteConstant {
	
	
	/**
	 * 获取股票的请求协议长度
	 */
	public static final int STK_REQ_LEN = 15;
	public static final int HQ_INFO_LEN = 58;
	/**
	 * 分时的请求长度
	 */
	public static final int FS_REQ_LEN = 14;
	/**
	 * 分时数据长度
	 */
	public static final int FS_DATA_LEN = 20;
	
	public static final int FB_REQ_LEN = 14;
	public static final int FB_DATA_LEN = 18;
	
	
	
	/**
	 * Code length feeds KX_REQ_LEN, giving 9 + 12 = 21 bytes.
	 */
	public static final int MAX_CODE_LENGTH = 9;
	public static final int MAX_NAME_LENGTH = 26;
	
	public static final int KX_REQ_LEN = MAX_CODE_LENGTH + 12;
	public static final int KX_DATA_LEN = 36;
	/**
	 * Refers to MAX_TECHNAME_LEN by qualified name because it is declared further down. As a
	 * compile-time constant it still resolves to 32 + 6 = 38.
	 */
	public static final int KX_TECH_LEN = QuoteConstant.MAX_TECHNAME_LEN + 6;
	public static final int KX_TECHDATA_LEN = 60;
	/**
	 * 技术名字最大长度
	 */
	public static final int MAX_TECHNAME_LEN = 32;
	
	
	
	public static final int PX_REQ_LEN = 10;
	/**
	 * 32 + 4 = 36 bytes.
	 */
	public static final int PX_MODE_LEN = MAX_TECHNAME_LEN + 4;
	public static final int PX_DATA_LEN = 115;
	public static final int ZX_DATA_LEN = 187;
	
	
	//功能号定义
	public static final int HQFUNC_FS = 1;
	public static final int HQFUNC_KX = 2;
	public static final int HQFUNC_PX = 3;
	public static final int HQFUNC_ZX = 4;
	public static final int HQFUNC_FB = 5;
	public static final int HQFUNC_GETSTK = 6;
	
	/**
	 * Function numbers continue 7, 8, 9 after 1 to 6, so each value is distinct.
	 */
	public static final int HQFUNC_KXTECH = 7;
	
	public static final int HQFUNC_PXMODES = 8;
	public static final int HQFUNC_TECHS = 9;
	
	
	/**
	 * Period codes: minute periods lie between 256 and 268, and day, week and month are 513, 769
	 * and 1025.
	 */
	public static final int KX_MONTH = 1025;
	public static final int KX_WEEK = 769;
	public static final int KX_DAY = 513;
	public static final int KX_1MIN = 256;
	public static final int KX_5MIN = 257;
	public static final int KX_15MIN = 259;
	public static final int KX_30MIN = 262;
	public static final int KX_60MIN = 268;
	/**
	 * Multi-month periods are offsets from KX_MONTH: 1025 + 2 = 1027, 1025 + 5 = 1030 and 1025 +
	 * 11 = 1036.
	 */
	public static final int KX_03MNT = KX_MONTH + 2;
	public static final int KX_06MNT = KX_MONTH + 5;
	public static final int KX_12MNT = KX_MONTH + 11;
	
	
	
}
