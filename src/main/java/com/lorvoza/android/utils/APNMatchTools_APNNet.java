/*
 * Holds the lowercase APN prefixes that APNMatchTools.matchAPN tests against; the fields are
 * static but not final, so reassigning one changes matching.
 */
package com.lorvoza.android.utils;

public class APNMatchTools_APNNet {
	public static String CMWAP = "cmwap";
	public static String CMNET = "cmnet";
	public static String GWAP_3 = "3gwap";
	public static String GNET_3 = "3gnet";
	public static String UNIWAP = "uniwap";
	public static String UNINET = "uninet";
	public static String CTNET = "ctnet";
	public static String CTWAP = "ctwap";
}
