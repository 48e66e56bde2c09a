/*
 * Callback that receives the id given to ENOTimeout once its deadline passes.
 */
package com.talvirex.kjava.system;

public interface TimeoutNotify {
	public abstract void onTimeoutNotify(int id);
}
