/*
 * Hands out ids 1 to 9999 in turn from one static counter, going back to 1 after 9999.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

public class InvokeIdGenerator {
	private static int nextAvailableId = 1;
	private static final int MAX_ID = 9999;

	public static int getNextId() {
		int id = nextAvailableId;

		++nextAvailableId;

		if (nextAvailableId > MAX_ID)
			nextAvailableId = 1;

		return id;
	}
}
