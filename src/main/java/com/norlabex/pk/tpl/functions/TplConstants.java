package com.norlabex.pk.tpl.functions;

/**
 * An interface to define the constants which are used for the Tripoli functions.
 */
public interface TplConstants {
	
	public static final int LIST_OK = 1;
	public static final int LIST_OK_BUT_EMPTY = 0;
	public static final int LIST_FAILURE_PAST_END = -1;
	public static final int LIST_FAILURE_PAST_START = -2;
	public static final int LIST_FAILURE_EMPTY = -3;

}
