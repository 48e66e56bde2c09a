/*
 * Wraps calls on another SysParameter instance so that each call's arguments and result are
 * written to Helper's log as one descriptor-style line. Both methods call the wrapped stub first
 * and log only after it returns.
 */
package ixretix.com.lorvoza.android.system;

import ixretix.apimonitor.Helper;

/***
 * SysParameter
 *
 */
public class SysParameter {
    public static String getRecord(com.lorvoza.android.system.SysParameter stub, int menuid) {
        StringBuffer sb = new StringBuffer();
        String s = null;
        
        try {
            s = stub.getRecord(menuid);
        } catch (Exception ex) {
        	ex.printStackTrace();
        	// A throw is printed and turned into a null return with no log entry.
        	return null;
        }
        
    	sb.append("Lcom/lorvoza/android/system/SysParameter;->getRecord(");
        sb.append("I=" + Helper.valueOf(menuid) + ")");
        sb.append("Ljava/lang/String;=" + Helper.toString(s));
        
        Helper.log(sb.toString());
        return s;
    }
    
    public static void setRecord(com.lorvoza.android.system.SysParameter stub, int menuid, String valstr) {
        StringBuffer sb = new StringBuffer();
        
        try {
        	stub.setRecord(menuid, valstr);
        } catch (Exception ex) {
        	ex.printStackTrace();
        	// Unlike getRecord, a throw here is passed on unlogged instead of being swallowed.
        	throw ex;
        }
        
        sb.append("Lcom/lorvoza/android/system/SysParameter;->setRecord(");
        sb.append("I=" + Helper.valueOf(menuid) + " | ");
        sb.append("Ljava/lang/String;=" + Helper.toString(valstr) + ")");
        sb.append("V");
        
        Helper.log(sb.toString());
    }
}
