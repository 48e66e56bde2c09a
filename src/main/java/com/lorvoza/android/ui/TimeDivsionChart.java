/*
 * Abstract base for intraday charts. It maps a sample index to a clock time in 2-minute steps,
 * jumping over the midday break, and gives fixed axis labels. Hong Kong and other sessions follow
 * separate schedules, chosen by isHKStock.
 */
package com.lorvoza.android.ui;

import android.content.Context;

/**
 * <p>
 * Description: 实现分时走势图的父类，包含走势的一些公用属性
 * </p>
 * 
 */
public abstract class TimeDivsionChart extends ChartView {
    public static final int FSDATA_FREG  = 2;

    public boolean isHKStock = false;

    public TimeDivsionChart(Context cont) {
        super(cont);
    }

    /**
     * 根据数组的索引号获得所代表的时间，每2分钟一个数，跳过午间休市
     * 
     * @param index
     *            数组的索引号
     * @return 所代表的时间字符串，形如13:02
     */
    public String getTimeByIndex(int index) {
        // Minutes since midnight. Outside HK the day starts at 570 (9:30), and anything past 690
        // gets 90 added: index 61 gives 692, then 782, which is 13:02. In HK it starts at 600
        // (10:00), and past 750 gets 120 added: index 76 gives 752, then 872, which is 14:32.
        int time;
        if (isHKStock) {
            time = 600 + index * FSDATA_FREG;
            if (time > 750) {
                time += 120;
            }
        } else{
            time = 570 + index * FSDATA_FREG;
            if (time > 690) {
                time += 90;
            }
        }
        int hour = time / 60;
        int minute = time % 60;

        // Pads the minute to two digits: 5 becomes "005", and its last two characters give "05".
        return hour + ":" + ("00" + minute).substring(("00" + minute).length() - 2, ("00" + minute).length());
    }

    /**
     * 获得横坐标代表的时间
     */
    public String[] getTimeScaleValues() {
        // Five fixed labels for the session picked by isHKStock.
        String[] timeScal = null;
        if (isHKStock) {
            timeScal = new String[5];
            timeScal[0] = "10:00";
            timeScal[1] = "11:00";
            timeScal[2] = "12:00";
            timeScal[3] = "15:00";
            timeScal[4] = "16:00";
        } else {
            timeScal = new String[5];
            timeScal[0] = "9:30";
            timeScal[1] = "10:30";
            timeScal[2] = "11:30";
            timeScal[3] = "14:00";
            timeScal[4] = "15:00";
        }
        return timeScal;
    }

    /**
     * @param isHKStock
     *            the isHKStock to set
     */
    public void setHKStock(boolean isHKStock) {
        this.isHKStock = isHKStock;
    }
}
