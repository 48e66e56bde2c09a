/*
 * Calls toString on the given object, logs the returned string through Helper, and returns it; any
 * throw, including from a null argument, is printed and rethrown unlogged.
 */
package ixretix.java.lang;

import ixretix.apimonitor.Helper;

public class Object {
	public static String toString(java.lang.Object o) {
		StringBuffer sb = new StringBuffer();
		String s;
		
		try {
			s = o.toString();
		} catch (java.lang.Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		
        sb.append("Ljava/lang/Object;->toString(");
        sb.append(")");
        sb.append("Ljava/lang/String;=" + Helper.toString(s));
        
        Helper.log(sb.toString());
        return s;
	}
}
