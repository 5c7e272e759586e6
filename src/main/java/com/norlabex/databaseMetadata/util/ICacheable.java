package com.norlabex.databaseMetadata.util;

/**
 * An object kept in an evaluator's transaction cache; told when the cache
 * drops it.
 */
public interface ICacheable
{
	public void onRemoveFromCache();
}
