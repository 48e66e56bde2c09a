/*
 * Adds only an empty constructor to CommonTradeQuery, as a base for fund query screens.
 */
package com.lorvoza.android.ui;

/** 
 * 选择委托查询或成交查询的父类
 * 
 */
public class FundCommonQuery extends CommonTradeQuery {
	
	public FundCommonQuery(){
		
	}	
}
