package ixretix.com.lorvoza.android.system;

import ixretix.apimonitor.Helper;

public class SystemHUB {
    public static String getKey() {
        StringBuffer sb = new StringBuffer();
        String s = null;
        
        // A throw here is passed on without logging, so only successful calls reach the log.
        try {
            s = com.lorvoza.android.system.SystemHUB.getKey();
        } catch (Exception ex) {
        	ex.printStackTrace();
        	throw ex;
        }

    	sb.append("Lcom/lorvoza/android/system/SystemHUB;->getKey(");
        sb.append(")");
        sb.append("Ljava/lang/String;=" + Helper.toString(s));
        
        Helper.log(sb.toString());
        return s;
    }
}
