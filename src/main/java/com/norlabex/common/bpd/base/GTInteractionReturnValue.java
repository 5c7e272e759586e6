package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTInteractionReturnValue</code> of the business process model.
 */
public class GTInteractionReturnValue
{
	public static final int esIMgetErrorHash = "getError".hashCode();
	public static final int esIMgetMessageHash = "getMessage".hashCode();
}
