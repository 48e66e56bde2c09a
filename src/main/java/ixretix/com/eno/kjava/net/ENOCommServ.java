/*
 * The wrapped calls fall into three kinds: Encode and Decode take byte arrays and bytes,
 * getResultType reads a byte, and four setCommand overloads pass an ENOBodyBuilder, an
 * ENOBodyParser and a NetNotifier with optional extra values. Each wrapper forwards exactly its
 * own arguments, in order, to the same-named method of the target. The class has no fields, so the
 * wrappers share no state and need no call order beyond the caller's own. Every log line is
 * written after the real call completes, so lines appear in completion order.
 */
package ixretix.com.eno.kjava.net;

import com.talvirex.kjava.net.NetNotifier;
import com.talvirex.protocol.ENOBodyBuilder;
import com.talvirex.protocol.ENOBodyParser;

import ixretix.apimonitor.Helper;

/**
 * Monitoring wrappers for com.talvirex.kjava.net.ENOCommServ. Each takes the target as its first
 * argument, calls the real method, then logs the arguments and the result in JVM descriptor form.
 */
public class ENOCommServ {
    /**
     * Logs the two arrays and two bytes passed in, then the returned array after the closing
     * parenthesis. The [B= descriptor comes from the declared return type, so a null result still
     * logs [B= followed by whatever Helper.toString gives for null.
     */
    public static byte[] Decode(com.talvirex.kjava.net.ENOCommServ thisObject, byte[] arg1, byte arg2, byte[] arg3, byte arg4) {
        // A call that throws is printed and passed on to the caller, which can tell it from a
        // real null result.
        byte[] output = null;
        try {
            output = thisObject.Decode(arg1, arg2, arg3, arg4);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Rethrowing a caught Exception compiles without a throws clause only because Decode
            // declares no checked exceptions, so only unchecked ones get here.
            throw ex;
        }
        StringBuilder output_log = new StringBuilder();
        output_log.append("Lcom/talvirex/kjava/net/ENOCommServ;->Decode(");
    	output_log.append("[B=");
        // The input arrays are rendered after Decode has run, so if Decode writes into arg1 or
        // arg3 the log shows the changed contents, not the ones passed in.
        output_log.append(Helper.toString(arg1));
        output_log.append(" | ");
    	output_log.append("B=");
        output_log.append(Helper.valueOf(arg2));
        output_log.append(" | ");
    	output_log.append("[B=");
        output_log.append(Helper.toString(arg3));
        output_log.append(" | ");
    	output_log.append("B=");
        output_log.append(Helper.valueOf(arg4));
    	output_log.append(")");
    	// A method that returns a value ends its line with the return descriptor, an equals sign
    	// and the value, as in )[B=… here, where a void method ends with a bare V.
    	output_log.append("[B=");
        output_log.append(Helper.toString(output));
    	Helper.log(output_log.toString());
        return output;
    }

    /**
     * Follows the Decode wrapper with the order of types swapped: two arrays and then two bytes.
     * The String result is logged after Ljava/lang/String;=.
     */
    public static String Encode(com.talvirex.kjava.net.ENOCommServ thisObject, byte[] arg1, byte[] arg2, byte arg3, byte arg4) {
        // Callers get the exception when Encode throws.
        String output = null;
        try {
            output = thisObject.Encode(arg1, arg2, arg3, arg4);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        StringBuilder output_log = new StringBuilder();
        output_log.append("Lcom/talvirex/kjava/net/ENOCommServ;->Encode(");
    	output_log.append("[B=");
        output_log.append(Helper.toString(arg1));
        output_log.append(" | ");
    	output_log.append("[B=");
        output_log.append(Helper.toString(arg2));
        output_log.append(" | ");
    	output_log.append("B=");
        output_log.append(Helper.valueOf(arg3));
        output_log.append(" | ");
    	output_log.append("B=");
        output_log.append(Helper.valueOf(arg4));
    	output_log.append(")");
    	output_log.append("Ljava/lang/String;=");
        output_log.append(Helper.toString(output));
    	Helper.log(output_log.toString());
        return output;
    }

    /**
     * Takes no arguments, so the line is only
     * Lcom/talvirex/kjava/net/ENOCommServ;->getResultType()B= followed by the byte as
     * Helper.valueOf renders it.
     */
    public static byte getResultType(com.talvirex.kjava.net.ENOCommServ thisObject) {
        // Passes on what getResultType throws, so callers cannot take a failure for a real 0
        // result.
        byte output = 0;
        try {
            output = thisObject.getResultType();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        StringBuilder output_log = new StringBuilder();
        output_log.append("Lcom/talvirex/kjava/net/ENOCommServ;->getResultType(");
    	output_log.append(")");
    	output_log.append("B=");
        output_log.append(Helper.valueOf(output));
    	Helper.log(output_log.toString());
        return output;
    }

    /**
     * The four setCommand wrappers differ only in which extra values they forward: two leading
     * ints, a trailing byte and boolean, both, or neither. Each logs exactly the parameters it
     * received, in declaration order.
     */
    public static void setCommand(com.talvirex.kjava.net.ENOCommServ thisObject, int arg1, int arg2, ENOBodyBuilder arg3, ENOBodyParser arg4, NetNotifier arg5) {
        try {
            // An exception here is printed and passed on to the caller, and nothing is logged.
            thisObject.setCommand(arg1, arg2, arg3, arg4, arg5);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        // The builder, parser and notifier are passed to Helper.toString only after setCommand has
        // returned, so anything it reads from them reflects their state after the call.
        StringBuilder output = new StringBuilder();
        output.append("Lcom/talvirex/kjava/net/ENOCommServ;->setCommand(");
    	output.append("I=");
        output.append(Helper.valueOf(arg1));
        output.append(" | ");
    	output.append("I=");
        output.append(Helper.valueOf(arg2));
        output.append(" | ");
    	output.append("Lcom/talvirex/protocol/ENOBodyBuilder;=");
        output.append(Helper.toString(arg3));
        output.append(" | ");
    	output.append("Lcom/talvirex/protocol/ENOBodyParser;=");
        output.append(Helper.toString(arg4));
        output.append(" | ");
    	output.append("Lcom/talvirex/kjava/net/NetNotifier;=");
        output.append(Helper.toString(arg5));
    	output.append(")");
    	output.append("V");
    	Helper.log(output.toString());
    }

    public static void setCommand(com.talvirex.kjava.net.ENOCommServ thisObject, int arg1, int arg2, ENOBodyBuilder arg3, ENOBodyParser arg4, NetNotifier arg5, byte arg6, boolean arg7) {
        try {
            // The trailing byte and boolean go to the target exactly as given and are logged with
            // the B and Z descriptors.
            thisObject.setCommand(arg1, arg2, arg3, arg4, arg5, arg6, arg7);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        StringBuilder output = new StringBuilder();
        output.append("Lcom/talvirex/kjava/net/ENOCommServ;->setCommand(");
    	output.append("I=");
        output.append(Helper.valueOf(arg1));
        output.append(" | ");
    	output.append("I=");
        output.append(Helper.valueOf(arg2));
        output.append(" | ");
    	output.append("Lcom/talvirex/protocol/ENOBodyBuilder;=");
        output.append(Helper.toString(arg3));
        output.append(" | ");
    	output.append("Lcom/talvirex/protocol/ENOBodyParser;=");
        output.append(Helper.toString(arg4));
        output.append(" | ");
    	output.append("Lcom/talvirex/kjava/net/NetNotifier;=");
        output.append(Helper.toString(arg5));
        output.append(" | ");
    	output.append("B=");
        output.append(Helper.valueOf(arg6));
        output.append(" | ");
    	output.append("Z=");
        output.append(Helper.valueOf(arg7));
    	output.append(")");
    	output.append("V");
    	Helper.log(output.toString());
    }

    /**
     * This short form has no leading ints, so its log line starts straight after the parenthesis
     * with the ENOBodyBuilder descriptor.
     */
    public static void setCommand(com.talvirex.kjava.net.ENOCommServ thisObject, ENOBodyBuilder arg1, ENOBodyParser arg2, NetNotifier arg3) {
        try {
            thisObject.setCommand(arg1, arg2, arg3);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        StringBuilder output = new StringBuilder();
        output.append("Lcom/talvirex/kjava/net/ENOCommServ;->setCommand(");
    	output.append("Lcom/talvirex/protocol/ENOBodyBuilder;=");
        output.append(Helper.toString(arg1));
        output.append(" | ");
    	output.append("Lcom/talvirex/protocol/ENOBodyParser;=");
        output.append(Helper.toString(arg2));
        output.append(" | ");
    	output.append("Lcom/talvirex/kjava/net/NetNotifier;=");
        output.append(Helper.toString(arg3));
    	output.append(")");
    	output.append("V");
    	Helper.log(output.toString());
    }

    /**
     * Adds the byte and boolean to the short form; the log appends them after the NetNotifier, in
     * the same order as the call.
     */
    public static void setCommand(com.talvirex.kjava.net.ENOCommServ thisObject, ENOBodyBuilder arg1, ENOBodyParser arg2, NetNotifier arg3, byte arg4, boolean arg5) {
        try {
            thisObject.setCommand(arg1, arg2, arg3, arg4, arg5);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        StringBuilder output = new StringBuilder();
        output.append("Lcom/talvirex/kjava/net/ENOCommServ;->setCommand(");
    	output.append("Lcom/talvirex/protocol/ENOBodyBuilder;=");
        output.append(Helper.toString(arg1));
        output.append(" | ");
    	output.append("Lcom/talvirex/protocol/ENOBodyParser;=");
        output.append(Helper.toString(arg2));
        output.append(" | ");
    	output.append("Lcom/talvirex/kjava/net/NetNotifier;=");
        output.append(Helper.toString(arg3));
        output.append(" | ");
    	output.append("B=");
        output.append(Helper.valueOf(arg4));
        output.append(" | ");
    	output.append("Z=");
        output.append(Helper.valueOf(arg5));
    	output.append(")");
    	output.append("V");
    	Helper.log(output.toString());
    }
}
