package com.norlabex.pk.ecmas.common;

/**
 * Interface for the formatting context of a class.
 */

public interface IFormatContext {
	/* Return the formatting context. */
	public String getContext();

}
