package com.norlabex.pk.ecmas.extensions.cache.impl;

import FESI.Data.ESValue;

import com.norlabex.pk.ecmas.extensions.cache.ICache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores references to values.
 * Reference objects are only valid for a single session, so this should never be shared across multiple sessions / JVMs.
 */
public class SessionReferenceCache implements ICache
{
    /**
     * Holds live references with no copying and no locking, so a change made to a value after put
     * shows on lookup.
     */
    private Map<String, ESValue> map = new HashMap<String, ESValue>();
    private String cacheName;

    public SessionReferenceCache(String cacheName)
    {
        this.cacheName = cacheName;
    }

    public String getName()
    {
        return cacheName;
    }

    public void invalidateAll()
    {
        map.clear();
    }

    public void invalidate(String key)
    {
        map.remove(key);
    }

    public ESValue lookup(String key)
    {
        return map.get(key);
    }

    public void put(String key, ESValue value)
    {
        // We put a reference, not a copy
        map.put(key, value);
    }

    /**
     * Every key maps to the same value instance. An empty list stores nothing.
     */
    public void put(List<String> keys, ESValue value)
    {
        int size = keys.size();
        for (int i = 0; i < size; i++)
        {
            put(keys.get(i), value);
        }
    }

    /**
     * Invalidates all values from the cache for this session.
     */
    public void invalidateSessionValues()
    {
        // The whole map belongs to one session, so this equals invalidateAll.
        invalidateAll();
    }
}
