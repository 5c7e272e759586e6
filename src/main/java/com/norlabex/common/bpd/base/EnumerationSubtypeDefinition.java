/*
 * Defines an enumerated subtype of a primitive type as an array of values, which scripts reach
 * through the first, last, getNext, getPrevious, getValue, getValues and indexOf names hashed
 * below.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EnumerationSubtypeDefinition</code> of the business process model.
 */
public class EnumerationSubtypeDefinition extends PrimitiveSubtypeDefinition
{
	public static final int esCMfirstHash = "first".hashCode();
	public static final int esCMgetNextHash = "getNext".hashCode();
	public static final int esCMgetPreviousHash = "getPrevious".hashCode();
	public static final int esCMgetValueHash = "getValue".hashCode();
	public static final int esCMgetValuesHash = "getValues".hashCode();
	public static final int esCMindexOfHash = "indexOf".hashCode();
	public static final int esCMlastHash = "last".hashCode();

	/**
	 * Null until something assigns it; getValues returns this array itself, so a caller's changes
	 * to its elements reach this definition.
	 */
	private EnumerationValue[] values;

	public EnumerationValue[] getValues()
	{
		return values;
	}
}
