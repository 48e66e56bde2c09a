/*
 * An empty class; it declares no fields or methods.
 */
package com.lorvoza.android.ui;

public class UIHelper {
}
