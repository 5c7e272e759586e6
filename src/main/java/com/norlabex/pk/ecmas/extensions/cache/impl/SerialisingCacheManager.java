/*
 * Creates and memoises one ICache per name for this manager, choosing the kind from the TYPE
 * property, which defaults to JVM. JVM and HYBRID caches sit on a release-scoped
 * SynchronizedMapCache from ReleaseAwareCacheMap. READONLY_OBJECT caches come from
 * SharedReadOnlyObjectCache. invalidate prefers a cache this manager built and otherwise reaches
 * the current release's shared map by name.
 */
package com.norlabex.pk.ecmas.extensions.cache.impl;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.cache.GTCacheException;
import com.norlabex.pk.ecmas.extensions.cache.ICache;
import com.norlabex.pk.ecmas.extensions.cache.ICacheManagerInstance;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Provides instances of a ICache based on what they set the cache to.
 * Instances of ICache are bespoke cache instances
 */

public class SerialisingCacheManager
    implements ICacheManagerInstance
{
    private static final String TYPE = "TYPE";
    private static final String JVM = "JVM";
    private static final String SESSION = "SESSION";
    private static final String HYBRID = "HYBRID";
    private static final Object READONLY_OBJECT = "READONLY_OBJECT";

    private final Map<String, ICache> cacheMap = new HashMap<String, ICache>();

    @Override
    public ICache getInstance(String cacheName, Properties properties, IEcmascriptInterpreter evaluator)
            throws GTCacheException
    {
        // Once a name is memoised, the properties and evaluator passed on later calls are ignored
        // and the first instance is returned.
        ICache cache = cacheMap.get(cacheName);
        if (cache == null)
        {
            // Lookup cache type, defaulting to default type
            String typeString = getCacheType(properties);

            if (JVM.equals(typeString))
            {
                cache = createJVMCache(cacheName, evaluator);
            }
            else if (READONLY_OBJECT.equals(typeString))
            {
                cache = SharedReadOnlyObjectCache.getInstance(cacheName, evaluator);
            }
            else if (SESSION.equals(typeString))
            {
                cache = new SessionReferenceCache(cacheName);
            }
            else if (HYBRID.equals(typeString))
            {
                // HYBRID pairs a fresh session reference cache with a JVM cache of the same name,
                // so both halves share that name.
                cache = new HybridCache(new SessionReferenceCache(cacheName), createJVMCache(cacheName, evaluator), properties, cacheName);
            }
            else
            {
                ShipsLog.out.asError("Invalid type [" + typeString + "] specified for cache [" + cacheName + "]");
                // Unknown types are logged and return null without being stored, so each later
                // request for that name logs and fails again.
                return null;
            }
            ShipsLog.out.asDebug("Constructing new instance of cache with name [" + cacheName + "] and type [" + typeString + "]");

            cacheMap.put(cacheName, cache);
        }
        return cache;
    }

    /**
     * Create JVM Cache
     * @param cacheName the cache name
     * @param evaluator the evaluator for the cache
     * @return JVM Cache
     * @throws GTCacheException on error constructing cache
     */
    protected ICache createJVMCache(String cacheName, IEcmascriptInterpreter evaluator)
    throws GTCacheException
    {
        // The content type is the ESPrimitiveSharingCache class name. If this release already
        // holds a shared cache of that name created as READONLY_OBJECT, ReleaseAwareCacheMap
        // throws GTCacheException here.
        SynchronizedMapCache sharedCache = ReleaseAwareCacheMap.getCache(cacheName, ESPrimitiveSharingCache.class.getName());
        return new ESPrimitiveSharingCache(cacheName, sharedCache, evaluator);
    }

    private String getCacheType(Properties properties)
    {
        String typeString = properties.getProperty(TYPE);
        if (typeString == null)
        {
            ShipsLog.out.asWarning("No cache type specified, defaulting to JVM cache");
            typeString = JVM;
        }
        // Uppercasing makes the property case-insensitive, for example "hybrid" selects HYBRID.
        return typeString.toUpperCase();
    }

    @Override
    public void invalidate(String cacheName, String key)
    {
        // Try the local cell's cache first
        ICache cache = cacheMap.get(cacheName);
        if (cache != null)
        {
            invalidateLocalCache(cache, key);
        }
        // otherwise try the shared cache
        else
        {
            invalidateSharedCache(cacheName, key);
        }
    }

    private void invalidateLocalCache(ICache cache, String key)
    {
        // A null key means invalidate every entry.
        if (key != null)
        {
            cache.invalidate(key);
        }
        else
        {
            cache.invalidateAll();
        }
    }

    private void invalidateSharedCache(String cacheName, String key)
    {
        SynchronizedMapCache sharedCache = ReleaseAwareCacheMap.lookup(cacheName);
        if (sharedCache != null)
        {
            // Same rule as the local path: a null key clears the whole shared cache.
            if (key != null)
            {
                sharedCache.invalidate(key);
            }
            else
            {
                sharedCache.invalidateAll();
            }
        }
    }
}
