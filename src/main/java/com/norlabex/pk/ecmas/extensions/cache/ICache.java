/*
 * Contract for one named cache holding script values by string keys. A value can be stored under a
 * list of keys. The cache supports invalidating one key, every entry, or only session-scoped
 * entries.
 */
package com.norlabex.pk.ecmas.extensions.cache;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import java.util.List;

public interface ICache {
	public String getName();
	public ESValue lookup(String key) throws EcmaScriptException;
	public void put(String key, ESValue value) throws EcmaScriptException;
	public void put(List<String> keys, ESValue value) throws EcmaScriptException;
	public void invalidateAll();
	public void invalidate(String key);
	public void invalidateSessionValues();
}
