package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RegularExpressionMatch</code> of the business process model.
 */
public class RegularExpressionMatch extends Definition
{
	public static final int esIMgetEndIndexHash = "getEndIndex".hashCode();
	public static final int esIMgetStartIndexHash = "getStartIndex".hashCode();
}
