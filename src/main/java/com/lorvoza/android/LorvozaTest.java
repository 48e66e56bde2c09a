/*
 * Opens the login screen: it shows the login layout, then passes this activity to
 * SystemHUB.initialize so that shared state is set up.
 */
package com.lorvoza.android;

import android.app.Activity;
import android.os.Bundle;

import com.lorvoza.android.system.SystemHUB;

public class LorvozaTest extends Activity {
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        SystemHUB.initialize(this);
       
    }
}
