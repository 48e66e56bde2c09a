/*
 * Maps an APN name to one of the carrier prefixes in APNMatchTools_APNNet, or to "default", by
 * testing prefixes in a fixed order; anything unmatched gives an empty string.
 */
package com.lorvoza.android.utils;

public final class APNMatchTools {

	public static String matchAPN(String apn) {
		// The null-safe "".equals comes first, so a null apn also returns "" without throwing.
		if ("".equals(apn) || apn == null) {
			return "";
		} else {
			// Lowercasing makes matching case-insensitive, so "CMWAP:x" returns "cmwap"; the first
			// prefix that matches wins.
			apn = apn.toLowerCase();
			// 彩信&WAP上网(移动) ： cmwap
			if (apn.startsWith(APNMatchTools_APNNet.CMWAP)) {
				return APNMatchTools_APNNet.CMWAP;
			}

			// 移动上网 ： cmnet
			if (apn.startsWith(APNMatchTools_APNNet.CMNET)) {
				return APNMatchTools_APNNet.CMNET;
			}

			// 3GWAP(联通) ： 3gwap
			if (apn.startsWith(APNMatchTools_APNNet.GWAP_3)) {
				return APNMatchTools_APNNet.GWAP_3;
			}

			// 3G+无线上网卡(联通) ： 3gnet
			if (apn.startsWith(APNMatchTools_APNNet.GNET_3)) {
				return APNMatchTools_APNNet.GNET_3;
			}

			if (apn.startsWith(APNMatchTools_APNNet.UNIWAP)) {
				return APNMatchTools_APNNet.UNIWAP;
			}

			if (apn.startsWith(APNMatchTools_APNNet.UNINET)) {
				return APNMatchTools_APNNet.UNINET;
			}

			// 电信上网 ： ctwap
			if (apn.startsWith(APNMatchTools_APNNet.CTWAP)) {
				return APNMatchTools_APNNet.CTWAP;
			}

			if (apn.startsWith(APNMatchTools_APNNet.CTNET)) {
				return APNMatchTools_APNNet.CTNET;
			}
			
			if (apn.startsWith("default")) {
				return "default";
			}

			return "";
		}
	}
}
