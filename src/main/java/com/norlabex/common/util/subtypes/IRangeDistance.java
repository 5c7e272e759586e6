package com.norlabex.common.util.subtypes;

/**
 * How far a value lies outside a range.
 */
public interface IRangeDistance {

	boolean magnitudeIsSmallerThan(IRangeDistance distance);

	/** @return true when the value lies below the range. */
	boolean isBelowRange();
}
