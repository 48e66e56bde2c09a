/*
 * Callback interface through which a listener receives a string identifier via onNotify.
 */
package com.talvirex.kjava.net;

public interface NetNotifier {
	public void onNotify(String id);
}
