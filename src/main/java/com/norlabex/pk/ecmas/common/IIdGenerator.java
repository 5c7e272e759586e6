package com.norlabex.pk.ecmas.common;

/**
 * Ids are plain ints.
 */
public interface IIdGenerator {
	/* Returns the next integer id in sequence */
	public int getNextId();
}
