/*
 * Declares an activity that adds nothing to what BasicActivity provides.
 */
package com.lorvoza.android.ui;

public class SellToRepay extends BasicActivity {

}
