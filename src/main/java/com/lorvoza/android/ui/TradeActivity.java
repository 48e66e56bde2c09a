/*
 * Activity that only calls BasicActivity's one-argument onCreate and adds no behaviour of its own.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;

public class TradeActivity extends BasicActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
