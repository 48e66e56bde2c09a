package com.lorvoza.android.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.dc.DCAlgorithm;
import com.talvirex.enotree.ENOTree;
import com.talvirex.enotree.ENOTreeNode;
import com.talvirex.kjava.net.ENOCommServ;
import com.talvirex.protocol.ENOBodyEncoder;
import com.talvirex.protocol.ENOBodyEncoderImpl;
import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.config.SysConfig;
import com.lorvoza.android.ui.ApplyDynCode;
import com.lorvoza.android.ui.BankTransfer;
import com.lorvoza.android.ui.BasicActivity;
import com.lorvoza.android.ui.BuyToRepay;
import com.lorvoza.android.ui.CandleStickChart;
import com.lorvoza.android.ui.CommonTradeQuery;
import com.lorvoza.android.ui.DateRangePicker;
import com.lorvoza.android.ui.DynamicCode;
import com.lorvoza.android.ui.FundOperationConfirm;
import com.lorvoza.android.ui.FundRankParam;
import com.lorvoza.android.ui.FundRanking;
import com.lorvoza.android.ui.FundRedemption;
import com.lorvoza.android.ui.FundTradeQuery;
import com.lorvoza.android.ui.HisPriceChart;
import com.lorvoza.android.ui.JTLTerminate;
import com.lorvoza.android.ui.ListMenu;
import com.lorvoza.android.ui.LorvozaLogon;
import com.lorvoza.android.ui.MarketRanking;
import com.lorvoza.android.ui.NewsList;
import com.lorvoza.android.ui.NewsView;
import com.lorvoza.android.ui.OpenFundAccount;
import com.lorvoza.android.ui.ProvinceCenterList;
import com.lorvoza.android.ui.QuoteList;
import com.lorvoza.android.ui.RankParamSetting;
import com.lorvoza.android.ui.SalesCenterList;
import com.lorvoza.android.ui.SectorStockList;
import com.lorvoza.android.ui.SelectedStock;
import com.lorvoza.android.ui.StockPayment;
import com.lorvoza.android.ui.StockToRepay;
import com.lorvoza.android.ui.StockTrading;
import com.lorvoza.android.ui.SubscribeNewStkConfirm;
import com.lorvoza.android.ui.SysPreferences;
import com.lorvoza.android.ui.TradeDetails;
import com.lorvoza.android.ui.TradeLogin;
import com.lorvoza.android.utils.Constants;
import com.lorvoza.android.utils.Utils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * State shared by every screen: the settings, the one comm thread and its session, the menu tree,
 * the trade login, and the page name to screen map used to open windows.
 */
public class SystemHUB {

	public static Context mCtx;
	/** 0 idle, 1 request in flight, 2 reply parsed; then counted up by BasicActivity.makeRefresh. */
	public static volatile int RequestState = 0;
	public static int TempWidth;
	public static ENOTree m_colTree = new ENOTree();
	/** Window id (Integer) to that window's own menu tree. */
	public static Hashtable m_activeMenu = new Hashtable();
	/** Trade session parameters, appended to every trade request. */
	public static String m_tradeInfo = "";
	public static String m_session;
	/** Trade password of the current trade login. */
	public static String m_yjmm;
	/** Session key of the encrypted requests; see getKey. */
	public static String m_bfKey;
	public static String m_SoftID = "Andriod1.6";
	/** Bank list reply, kept between the bank screens. */
	public static byte[] YH_data;
	/** Set by a trade login; the first ListMenu opened after it refreshes once. */
	public static boolean loginRefreshMenu;
	/** "0" from the server turns auto refresh off. */
	public static String isAutoRefresh = "";
	public static String isPopView;

	public static SysParameter m_parameter;
	public static ENOCommServ m_commServ;
	public static ENOBodyEncoder m_encoder;
	public static String m_IMEI = "";
	public static TCRS m_tradeLoginRes;
	public static TCRS m_fundList;
	public static TCRS m_fundHQ;
	public static TCRS m_fundStyle;
	public static TCRS m_fundComp;

	/**
	 * Page names the code opens, and their screens. Another page that names a screen class of the
	 * ui package opens that screen; any other page opens ListMenu.
	 */
	public static Hashtable m_pages = new Hashtable();
	static {
		m_pages.put("fschart", HisPriceChart.class);
		m_pages.put("kxchart", CandleStickChart.class);
		m_pages.put("xxhq", QuoteList.class);
		m_pages.put("cjhq", TradeDetails.class);
		m_pages.put("pxhq", MarketRanking.class);
		m_pages.put("zxhq", SelectedStock.class);
		m_pages.put("ggzx", ListMenu.class);
		m_pages.put("newscontent", NewsView.class);
		m_pages.put("newslist", NewsList.class);
		m_pages.put("stklist", SectorStockList.class);
		m_pages.put("rankparam", RankParamSetting.class);
		m_pages.put("fundrankparam", FundRankParam.class);
		m_pages.put("tradelogin", TradeLogin.class);
		m_pages.put("buysale", StockTrading.class);
		m_pages.put("tradequery", CommonTradeQuery.class);
		m_pages.put("hisquery", DateRangePicker.class);
		m_pages.put("dyncode", DynamicCode.class);
		m_pages.put("appdyncode", ApplyDynCode.class);
		m_pages.put("cssz", SysPreferences.class);
		m_pages.put("allCtr", SalesCenterList.class);
		m_pages.put("ctrlist", ProvinceCenterList.class);
		m_pages.put("fundconfirm", FundOperationConfirm.class);
		m_pages.put("subscribeconfirm", SubscribeNewStkConfirm.class);
		m_pages.put("openfundacc", OpenFundAccount.class);
		m_pages.put("of_jjxx", FundTradeQuery.class);
		m_pages.put("of_jjsh", FundRedemption.class);
		m_pages.put("buytorepay", BuyToRepay.class);
		m_pages.put("stocktorepay", StockToRepay.class);
		m_pages.put("stockpayment", StockPayment.class);
		m_pages.put("jtlzz", JTLTerminate.class);
	}

	/**
	 * Sets up the settings, the comm thread and the encoder once per application, then moves any
	 * caller but LorvozaLogon on to LorvozaLogon.
	 */
	public static void initialize(Activity a) {
		if (mCtx != a.getApplicationContext()) {
			mCtx = a.getApplicationContext();
			new SysConfig(mCtx);
			// The comm thread reads the server address and port from the settings when it is built.
			m_parameter = new SysParameter(mCtx);
			m_commServ = new ENOCommServ();
			m_commServ.start();
			// setCommand wakes the thread with notifyAll, which is lost unless it already waits.
			while (m_commServ.getState() != Thread.State.WAITING)
				Thread.yield();
			m_encoder = new ENOBodyEncoderImpl();
			m_IMEI = Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (m_IMEI == null)
				m_IMEI = "";
			RequestState = 0;
			isAutoRefresh = "";
			clearSession();
		}
		if (!(a instanceof LorvozaLogon)) {
			a.startActivity(new Intent(a, LorvozaLogon.class));
			a.finish();
		}
	}

	public static void clearSession() {
		m_session = null;
		m_tradeLoginRes = null;
		m_tradeInfo = "";
		m_yjmm = null;
		YH_data = null;
		m_fundList = null;
		m_fundHQ = null;
		m_fundStyle = null;
		m_fundComp = null;
	}

	/**
	 * Marks the exit, so the next reply is dropped, and forgets the session and trade login. The
	 * comm thread keeps its connection: closing it here could pull it from under a request.
	 */
	public static void exitApp() {
		Constants.isExitApp = true;
		clearSession();
	}

	public static SysParameter getParameter() {
		return m_parameter;
	}

	public static ENOCommServ getCommServ() {
		return m_commServ;
	}

	public static ENOBodyEncoder getEncoder() {
		return m_encoder;
	}

	/** Makes a new random session key, keeps it in m_bfKey and returns it. */
	public static String getKey() {
		String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		SecureRandom rnd = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 16; i++) {
			sb.append(chars.charAt(rnd.nextInt(chars.length())));
		}
		m_bfKey = sb.toString();
		return m_bfKey;
	}

	public static String getIMEI() {
		return m_IMEI;
	}

	public static void println(String s) {
		Log.i("DebugInfo", "" + s);
	}

	/** Adds the bytes of one exchange to the traffic total, record 22. */
	public static void setFlux(int bytes) {
		long total = Long.parseLong(m_parameter.getRecord(SysParameter.FLUX)) + bytes;
		m_parameter.saveRecord(SysParameter.FLUX, String.valueOf(total));
	}

	/** Zeroes the traffic total and stores today as the reset date, record 23. */
	public static boolean reFlux() {
		try {
			m_parameter.saveRecord(SysParameter.FLUX, "0");
			m_parameter.saveRecord(SysParameter.REFLUX_DATE, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getTradeReq(int sfuncno) {
		return "tc_mfuncno=500&tc_sfuncno=" + sfuncno + "&" + m_tradeInfo;
	}

	public static boolean isTradeLogin() {
		return m_tradeLoginRes != null;
	}

	public static TCRS getTradeLoginRes() {
		return m_tradeLoginRes;
	}

	public static void setTradeLoginRes(TCRS rs) {
		m_tradeLoginRes = rs;
		if (rs != null)
			loginRefreshMenu = true;
	}

	public static TCRS getFundList() {
		return m_fundList;
	}

	public static void setFundList(TCRS rs) {
		m_fundList = rs;
	}

	public static TCRS getFundHQ() {
		return m_fundHQ;
	}

	public static void setFundHQ(TCRS rs) {
		m_fundHQ = rs;
	}

	public static TCRS getFundStyle() {
		return m_fundStyle;
	}

	public static void setFundStyle(TCRS rs) {
		m_fundStyle = rs;
	}

	public static TCRS getFundComp() {
		return m_fundComp;
	}

	public static void setFundComp(TCRS rs) {
		m_fundComp = rs;
	}

	/**
	 * The 6-digit phone token code for the seed that ApplyDynCode stored (Triple-DES with
	 * Constants.keyBytes) at the given factor. With advance the stored factor moves on by one.
	 */
	public static String genDynCode(String account, byte[] seed, int factor, boolean advance) {
		String key = new String(Utils.decryptMode(Constants.keyBytes, seed));
		String code = new DCAlgorithm().generateOTP(key, factor, 6);
		if (advance)
			m_parameter.updateAccountFactor(account, factor + 1);
		return code;
	}

	/** A positive amount: digits with at most one decimal point. */
	public static boolean CheckPrice(String s) {
		return s.matches("\\d+(\\.\\d+)?") && Double.parseDouble(s) > 0;
	}

	/** A positive whole quantity. */
	public static boolean checkOrderNumber(String s) {
		return s.matches("\\d{1,9}") && Integer.parseInt(s) > 0;
	}

	/** A menu node (uid > 0) with children, or a page without a screen, opens ListMenu. */
	public static Class getWndClass(String page, int uid) {
		ENOTreeNode node = m_colTree.getTreeNode(uid);
		if (uid > 0 && node != null && node.childNode != null)
			return ListMenu.class;
		Class cls = (Class) m_pages.get(page);
		if (cls == null) {
			try {
				cls = Class.forName("com.lorvoza.android.ui." + page);
			} catch (Exception e) {
			}
			if (cls == null || !Activity.class.isAssignableFrom(cls))
				cls = ListMenu.class;
		}
		return cls;
	}

	/**
	 * The intent for a page: params as the request ("r"), title ("w"), uid ("u"), and from params
	 * the one-letter keys "l" (need trade login "1", logout "-1"), "a" (alias), "t" and "p"; also
	 * "tradetype", "rt" (int) and an empty "extras" Bundle. BankTransfer reads "t" as an int.
	 */
	public static Intent genIntent(String page, int uid, String title, String params, Context ctx) {
		Class cls = getWndClass(page, uid);
		Intent it = new Intent(ctx, cls);
		it.putExtra(BasicActivity.REQ_URL, params);
		it.putExtra(BasicActivity.WIN_TITLE, title);
		it.putExtra(BasicActivity.UID, uid);
		it.putExtra(BasicActivity.NEED_LOGIN, ENOUtils.getURLParam(params, BasicActivity.NEED_LOGIN));
		it.putExtra(BasicActivity.ALIAS, ENOUtils.getURLParam(params, BasicActivity.ALIAS));
		it.putExtra(BasicActivity.TRADEPARAM, ENOUtils.getURLParam(params, BasicActivity.TRADEPARAM));
		if (cls == BankTransfer.class)
			it.putExtra(BankTransfer.TYPE, ENOUtils.getURLParam(params, BankTransfer.TYPE, 0));
		else
			it.putExtra(BasicActivity.TRADETYPE, ENOUtils.getURLParam(params, BasicActivity.TRADETYPE));
		it.putExtra(Constants.TRADETYPE, ENOUtils.getURLParam(params, Constants.TRADETYPE));
		it.putExtra(FundRanking.RANKTYPE, ENOUtils.getURLParam(params, FundRanking.RANKTYPE, FundRanking.PH));
		it.putExtra(Constants.EXTRAS, new Bundle());
		return it;
	}

	public static Intent genIntent(String page, int uid, String title, String params, Context ctx, ENOTreeNode parentNode) {
		return genIntent(page, uid, title, params, ctx);
	}

	public static void switchToWnd(String page, int uid, String title, String params, Context ctx) {
		switchToWnd(page, uid, title, params, ctx, new Bundle());
	}

	public static void switchToWnd(String page, int uid, String title, String params, Context ctx, Bundle extras) {
		Intent it = genIntent(page, uid, title, params, ctx);
		it.putExtra(Constants.EXTRAS, extras);
		if (!(ctx instanceof Activity))
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(it);
	}
}
