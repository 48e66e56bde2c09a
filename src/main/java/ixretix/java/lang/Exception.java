package ixretix.java.lang;

import ixretix.apimonitor.Helper;

public class Exception {
	public static String toString(java.lang.Exception o) {
		StringBuffer sb = new StringBuffer();
		String s;
		
		// A null argument throws NullPointerException here, which is printed and passed on
		// unlogged.
		try {
			s = o.toString();
		} catch (java.lang.Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		
        sb.append("Ljava/lang/Exception;->toString(");
        sb.append(")");
        sb.append("Ljava/lang/String;=" + Helper.toString(s));
        
        Helper.log(sb.toString());
        return s;
	}
}
