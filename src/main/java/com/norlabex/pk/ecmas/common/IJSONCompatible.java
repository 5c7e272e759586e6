/*
 * Integer type tags from 0 to 5, declared for use with getJSONTypeOf, which returns an int.
 */
package com.norlabex.pk.ecmas.common;

public interface IJSONCompatible {

	public static final int LIST = 0;
	public static final int RECORD = 1;
	public static final int DECIMAL = 2;
	public static final int WRAPPER_OBJECT = 3;
	public static final int VERB_SIGNATURE = 4;
	public static final int MAP = 5;
	
	int getJSONTypeOf();
}
