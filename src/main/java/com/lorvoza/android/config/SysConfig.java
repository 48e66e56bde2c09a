/*
 * Central settings: it holds fixed layout sizes and shared LayoutParams, plus static getters that
 * read integers and strings from app resources. The resource getters all read the static mRes, so
 * a SysConfig must be constructed with a Context before any of them is called. It also builds a
 * fade-and-slide animation for laying out children.
 */
package com.lorvoza.android.config;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import com.lorvoza.android.R;

/*
 * 系统配置应用
 * */
public final class SysConfig {
	public Context mCtx;
	/**
	 * Static and overwritten by each constructed instance, so the latest Context's resources serve
	 * every caller.
	 */
	public static Resources mRes;
	
	//状态栏
	public static final int statusBarHeight = 50;
	//底部工具栏
	public static final int btnBarHeight = 50;
	
	/**
	 * This is a float so that MainFrame's division keeps fractions, and ceil(9/5) gives 2 rows
	 * instead of 1.
	 */
	public static final float numIcon = 9f;
	 
	//错误信息是否警告
	public static final int errAlert = 0;
	
	
	/**
	 * Each of these is a single shared instance, so changing one affects every view that uses it.
	 */
	public static final LayoutParams WRAP_WIDTH_HEIGHT = 
		new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	
	 public static final LayoutParams FULL_FILL_PARENT = 
		 new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	/**
	 * 
	 * 功能:用于是否需要显示异常声明的函数
	 * @return 调试状态
	 */
	public static boolean isDebug()
	{
		// This is always false.
		return false;
	}
	
	public SysConfig(Context ctx)
	{
		mRes = ctx.getResources();
	} 
	
	/**
	 * Reads the connectType integer resource.
	 */
	public static int getNetType()
	{
		return mRes.getInteger(R.integer.connectType);
	}
	
	/**
	 * Reads the seviceType integer resource.
	 */
	public static int getConnectType()
	{
		return mRes.getInteger(R.integer.seviceType);	
	}

	
	public static int getStockLen()
	{
		return mRes.getInteger(R.integer.stockLen);
	}
	
	public static int getHKStockLen()
	{
		return mRes.getInteger(R.integer.hkStockLen);
	}
	
	public static String getRegSms()
	{
		return mRes.getString(R.string.regSmsNum);
	}
	
	public static String getServerPort()
	{
		return mRes.getString(R.string.serverPort);
	}
	
	public static String getServerAdd()
	{
		return mRes.getString(R.string.serverAdd);
	}
	
	public static String getUpdatePath()
	{
		return mRes.getString(R.string.update_path);
	}
	
	//get Systme Version for Update
	public final static String getSysVer()
	{
		return mRes.getString(R.string.sysVer);
	}
	
	public static final LayoutAnimationController getLayoutAnimation()
	{
		AnimationSet set = new AnimationSet(true);
		
		// A 50 ms fade-in runs together with the 100 ms slide.
		Animation animation = new AlphaAnimation(0.0f,1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);
		
		// Each child starts one of its own heights above its place and slides down into it.
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0F,
				Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f
				);
		animation.setDuration(100);
		set.addAnimation(animation);
		
		// Each child starts half the animation's length after the previous one, about 50 ms for
		// the 100 ms set.
		LayoutAnimationController controller = 
			new LayoutAnimationController(set,0.5f);
		return controller;
	}
}
