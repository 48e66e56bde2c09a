/*
 * Collects app-wide values: bundle and message key strings, market codes, quote column labels and
 * field keys, bit flags for web columns, and a few public mutable static fields that serve as
 * shared global state.
 */
package com.lorvoza.android.utils;

/**
 * 常量类
 */

public class Constants {
    public static final byte[] keyBytes = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    
    public static final float VSRange = 200.0f;
    public static final float HSRange = 20.0f;

    /**
     * STR0, STR1, isSameWin, isExitApp, paddingLeft and EXTRAS are not final, so any code can
     * change them for every reader.
     */
    public static String STR0 = "";
    public static String STR1 = "";

    // if the screen point to other fragment
    public static boolean isSameWin = false;
    public static boolean isExitApp = false;
	public static final int FAIL = 0;
	public static final int SUCCESS = 1;
	public static final int INIT_FACTOR = 1;

	public static int paddingLeft = 0; 
    /**
     * An ARGB colour int with alpha 0xFF, meaning fully opaque.
     */
    public static final int BLUE_SELL = 0xFF1E90FF;

	// 市场代码
	public static final String SH_A_MARKET_COD = "1";
	public static final String SZ_A_MARKET_COD = "0";
	public static final String SZ_B_MARKET_COD = "2";
	public static final String SH_B_MARKET_COD = "3";

	public static final String REQ_CODE = "reqCode";
	public static final String TITLE_ID = "titId";
	

	// 报文字段类型
	public final static String FULL_CODE = "fcode"; // 全码代码
	/**
	 * Holds ten column labels, while fieldNames holds twelve keys, f0 through f11.
	 */
	public static final String[] m_tableFields = { "名称", "现价", "涨幅%", "涨跌", "总手", "金额", "今开", "最高", "最低", "代码" };
	public static final String[] fieldNames = { "f0", "f1", "f2", "f3", "f4", "f5", "f6", "f7", "f8", "f9", "f10", "f11" };

	// Extras
	public static String EXTRAS = "extras";

	public static final String VALUE = "value";
	public static final String COLOR = "color";

	public final static String NOT_REG_INFO = "notRegInfo"; // 注册许可信息
	public final static String HELP_INFO = "helpInfo"; // 帮助信息
	public static final String COMPARE_FLG = "compare"; // 是否走证券对比服务
	
	// 交易账户全局属性
	public static final String FIDUCIAL = "fiducial"; // 资金账号
	public static final String TRADETYPE = "tradetype"; // 交易账号的交易类型
	

	public static final String POST_DATA = "postData";
	
	/**
	 * Each flag occupies a single distinct bit, so flags combine with OR and are tested with AND;
	 * for example, Hidden|Active is 0x0011.
	 */
	public static final short EWebCol_Hidden  = 0x0001;
	public static final short EWebCol_Active  = 0x0010;
	public static final short EWebCol_CActive = 0x0100;
	public static final short EWebCol_CTLogin = 0x1000;
	public static final short EWebCol_CTLogon = 0x2000;
	
	public static final String MSG_ID = "msgId";
	public static final String MSG_VAL = "msgVal";
	public static final String BUYTOREPAY = "buytorepay";
	public static final String STOCKTOREPAY = "stocktorepay";
	public static final String ARGS = "args"; // arguments
	public static final String ACT = "act";	// action

}
