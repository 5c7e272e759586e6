/*
 * Holds string-keyed values in a synchronized map with a content-type label. ReleaseAwareCacheMap
 * compares that label so one shared name is not reused for a different kind of value.
 */
package com.norlabex.pk.ecmas.extensions.cache.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Simple object cache for a single release.
 */
public class SynchronizedMapCache<T>
{
    /** Map we store the values in */
    private final Map<String, T> map = Collections.synchronizedMap(new HashMap<String, T>());

    /** Content type - e.g. the class of T */
    private String contentType;

    public SynchronizedMapCache(String contentType)
    {
        this.contentType = contentType;
    }

    public void invalidateAll()
    {
        map.clear();
    }

    public void invalidate(String key)
    {
        map.remove(key);
    }

    public T lookup(String key)
    {
        return map.get(key);
    }

    public void put(String key, T value)
    {
        map.put(key, value);
    }

    public int getNumberOfKeys()
    {
        return map.size();
    }

    public int getNumberOfValues()
    {
        Set<T> uniqueValues = new HashSet<T>();
        // Iterating the values of a synchronized map requires holding its lock. The HashSet counts
        // distinct values, so keys a and b mapping to the same v give 2 keys but 1 value.
        synchronized (map)
        {
            uniqueValues.addAll(map.values());
        }
        return uniqueValues.size();
    }

    public String getContentType()
    {
        return contentType;
    }

}
