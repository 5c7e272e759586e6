/*
 * Describes one named member by a type code, a session-based flag and a read-only flag. Its two
 * switch methods turn the code into the name of a script value class and of the method that reads
 * that value as Java.
 */
package com.norlabex.pk.ecmas.extensions;

class AutogenFieldDef {
    private String name;
    public String getName() { return name; }
    public void setName(String val) { name = val; }

    public static final int BOOLEAN = 1;
    public static final int FLOAT = 2;
    public static final int INT = 3;
    public static final int STRING = 4;

    /**
     * Holds one of the four constants; the default 0 matches none of them and falls through to the
     * object cases.
     */
    private int fieldtype;
    public int getFieldtype() { return fieldtype; }
    public void setFieldtype(int val) { fieldtype = val; }

    /**
     * For example, INT gives "toInt32" and FLOAT gives "doubleValue"; any other code gives
     * "toJavaObject".
     */
    public String esValueToJavaFunction() {
    	String retval;
    	switch(fieldtype) {
    	case BOOLEAN:
    		retval = "booleanValue";
    		break;
    	case FLOAT:
    		retval = "doubleValue";
    		break;
    	case INT:
    		retval = "toInt32";
    		break;
    	case STRING:
    		retval = "toString";
    		break;
    	default:
    		retval = "toJavaObject";
    		break;
    	}
    	return retval;
    }

    public String esValue() {
    	String retval;
    	// FLOAT and INT share "ESNumber"; only the conversion name above tells them apart.
    	switch(fieldtype) {
    	case BOOLEAN:
    		retval = "ESBoolean";
    		break;
    	case FLOAT:
    		retval = "ESNumber";
    		break;
    	case INT:
    		retval = "ESNumber";
    		break;
    	case STRING:
    		retval = "ESString";
    		break;
    	default:
    		retval = "ESObject";
    		break;
    	}
    	return retval;
    }

    boolean session_based;
    public boolean getSessionBased() { return session_based; }
    public void setSessionBased(boolean val) { session_based = val; }

    boolean read_only;
    public boolean getReadOnly() { return read_only; }
    public void setReadOnly(boolean val) { read_only = val; }
}
