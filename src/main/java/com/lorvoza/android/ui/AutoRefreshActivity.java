/*
 * Stops the refresh schedule on pause and starts it on resume, so refreshing runs only while the
 * screen is active.
 */
package com.lorvoza.android.ui;

//自动刷新继承类

public class AutoRefreshActivity extends BasicActivity
{

    public AutoRefreshActivity()
    {
    }

    public void onPause()
    {
        endRefreshSchedule();
        super.onPause();
    }

    public void onResume()
    {
        beginRefreshSchedule();
        super.onResume();
    }
}
