package com.lorvoza.android.ui;

/**
 * 交易查询：基金份额查询
 * @see {@link CommonTradeQuery}
 *
 */
public class FundShareQuery extends CommonTradeQuery {
}
