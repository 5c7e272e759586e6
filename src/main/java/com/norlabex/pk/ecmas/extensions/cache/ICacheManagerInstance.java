/*
 * Pluggable cache backend: returns a named cache built from properties for an interpreter, and
 * invalidates entries by cache name.
 */
package com.norlabex.pk.ecmas.extensions.cache;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

import java.util.Properties;

public interface ICacheManagerInstance {
	public ICache getInstance(String cacheName, Properties properties, IEcmascriptInterpreter interpreter) throws GTCacheException;
	public void invalidate(String cacheName, String key);
}
