/*
 * Static wrappers forward six calls to a com.talvirex.utils.TCRS target, and each completed call
 * writes one Helper.log line in the descriptor format used by the other wrapper classes. Calls go
 * straight through with no buffering or shared state. A caller that alternates moveNext and IsEof
 * therefore gets their log lines interleaved in the order the calls finished.
 */
package ixretix.com.eno.utils;

import ixretix.apimonitor.Helper;

/**
 * Wrappers for com.talvirex.utils.TCRS calls. A call is logged only when the real method returns
 * without an Exception.
 */
public class TCRS {
    public static boolean IsEof(com.talvirex.utils.TCRS thisObject) {
        // Passes on what IsEof throws, so a caller looping until this returns true does not
        // take a failure for not yet at the end.
        boolean output = false;
        try {
            output = thisObject.IsEof();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        StringBuilder output_log = new StringBuilder();
        output_log.append("Lcom/talvirex/utils/TCRS;->IsEof(");
    	output_log.append(")");
    	output_log.append("Z=");
        output_log.append(Helper.valueOf(output));
    	Helper.log(output_log.toString());
        return output;
    }

    /**
     * The int argument goes inside the parentheses and the int result after them. If
     * Helper.valueOf prints ints as decimals, index 2 returning 7 logs getFieldType(I=2)I=7.
     */
    public static int getFieldType(com.talvirex.utils.TCRS thisObject, int arg1) {
        // Passes on what getFieldType throws, not the 0 of a real result.
        int output = 0;
        try {
            output = thisObject.getFieldType(arg1);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        StringBuilder output_log = new StringBuilder();
        output_log.append("Lcom/talvirex/utils/TCRS;->getFieldType(");
            output_log.append("I=");
            output_log.append(Helper.valueOf(arg1));
        output_log.append(")");
    	output_log.append("I=");
        output_log.append(Helper.valueOf(output));
    	Helper.log(output_log.toString());
        return output;
    }

    /**
     * Void and argument-free, so a completed call logs only Lcom/talvirex/utils/TCRS;->moveNext()V
     * and nothing about the target's state.
     */
    public static void moveNext(com.talvirex.utils.TCRS thisObject) {
        try {
            thisObject.moveNext();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        StringBuilder output = new StringBuilder();
        output.append("Lcom/talvirex/utils/TCRS;->moveNext(");
    	output.append(")");
    	output.append("V");
    	Helper.log(output.toString());
    }

    /**
     * Like moveNext, this logs only the bare call ending in ()V, with no sign of what offset was
     * set.
     */
    public static void setRecordOffs(com.talvirex.utils.TCRS thisObject) {
        try {
            thisObject.setRecordOffs();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        StringBuilder output = new StringBuilder();
        output.append("Lcom/talvirex/utils/TCRS;->setRecordOffs(");
    	output.append(")");
    	output.append("V");
    	Helper.log(output.toString());
    }

    /**
     * Being static with two parameters, this does not override Object.toString. It overloads the
     * String version below; Java picks one by the static type of arg1, and the log tells them
     * apart by I= or Ljava/lang/String;= inside the parentheses.
     */
    public static String toString(com.talvirex.utils.TCRS thisObject, int arg1) {
        // Passes on what the call throws.
        String output = null;
        try {
            output = thisObject.toString(arg1);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        StringBuilder output_log = new StringBuilder();
        output_log.append("Lcom/talvirex/utils/TCRS;->toString(");
            output_log.append("I=");
            output_log.append(Helper.valueOf(arg1));
        output_log.append(")");
    	output_log.append("Ljava/lang/String;=");
        output_log.append(Helper.toString(output));
    	Helper.log(output_log.toString());
        return output;
    }

    /**
     * The String argument goes through Helper.toString rather than Helper.valueOf, as does every
     * object argument in these wrappers.
     */
    public static String toString(com.talvirex.utils.TCRS thisObject, String arg1) {
        String output = null;
        try {
            output = thisObject.toString(arg1);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        StringBuilder output_log = new StringBuilder();
        output_log.append("Lcom/talvirex/utils/TCRS;->toString(");
    	output_log.append("Ljava/lang/String;=");
        output_log.append(Helper.toString(arg1));
    	output_log.append(")");
    	output_log.append("Ljava/lang/String;=");
        output_log.append(Helper.toString(output));
    	Helper.log(output_log.toString());
        return output;
    }
}
