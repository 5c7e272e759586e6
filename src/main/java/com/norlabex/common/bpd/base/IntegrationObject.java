package com.norlabex.common.bpd.base;

/**
 * Definition element <code>IntegrationObject</code> of the business process model.
 */
public class IntegrationObject extends Definition
{
	public static final int esIMdecodeHash = "decode".hashCode();
	public static final int esIMencodeHash = "encode".hashCode();
}
