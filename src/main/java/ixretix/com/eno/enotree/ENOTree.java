/*
 * Static wrappers stand in for calls to both InsertObject overloads of
 * com.talvirex.enotree.ENOTree, taking the target object as an extra first argument. Each forwards
 * its arguments unchanged and in order. Once the call returns, it builds one Helper.log line in
 * JVM descriptor form: class and method, each argument prefixed by its type descriptor and
 * separated by " | ", then the return descriptor.
 */
package ixretix.com.eno.enotree;

import ixretix.apimonitor.Helper;

public class ENOTree {
    public static void InsertObject(com.talvirex.enotree.ENOTree thisObject, int arg1, int arg2, int arg3, Object arg4) {
        try {
            thisObject.InsertObject(arg1, arg2, arg3, arg4);
        } catch (Exception ex) {
            // Any Exception, including a NullPointerException from a null thisObject, is printed
            // and passed on, and no log line is written. Errors are not caught.
            ex.printStackTrace();
            throw ex;
        }
        // The line is built only after the real call returns. For arguments 1, 2, 3 and an object
        // it reads Lcom/talvirex/enotree/ENOTree;->InsertObject(I=1 | I=2 | I=3 |
        // Ljava/lang/Object;=…)V, with each value as Helper renders it.
        StringBuilder output = new StringBuilder();
        output.append("Lcom/talvirex/enotree/ENOTree;->InsertObject(");
    	output.append("I=");
        output.append(Helper.valueOf(arg1));
        output.append(" | ");
    	output.append("I=");
        output.append(Helper.valueOf(arg2));
        output.append(" | ");
    	output.append("I=");
        output.append(Helper.valueOf(arg3));
        output.append(" | ");
    	output.append("Ljava/lang/Object;=");
        output.append(Helper.toString(arg4));
    	output.append(")");
    	output.append("V");
    	Helper.log(output.toString());
    }

    public static void InsertObject(com.talvirex.enotree.ENOTree thisObject, int arg1, int arg2, Object arg3) {
        try {
            thisObject.InsertObject(arg1, arg2, arg3);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        StringBuilder output = new StringBuilder();
        output.append("Lcom/talvirex/enotree/ENOTree;->InsertObject(");
    	output.append("I=");
        output.append(Helper.valueOf(arg1));
        output.append(" | ");
    	output.append("I=");
        output.append(Helper.valueOf(arg2));
        output.append(" | ");
    	output.append("Ljava/lang/Object;=");
        output.append(Helper.toString(arg3));
    	output.append(")");
    	output.append("V");
    	Helper.log(output.toString());
    }
}
