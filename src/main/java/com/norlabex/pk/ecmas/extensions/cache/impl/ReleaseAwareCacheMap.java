package com.norlabex.pk.ecmas.extensions.cache.impl;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.jmx.JMXAgent;
import com.norlabex.common.repository.ReleaseInfo;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.cache.GTCacheException;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.management.NotCompliantMBeanException;

/**
 * Maps session caches to their corresponding className description so we always return the same shared cache to multiple Bos / similar.
 * Partitions them per release to allow us to unload a release's cached classes.
 */
public class ReleaseAwareCacheMap
{
    /**
     * We store a list of caches per release
     * Entries are auto nulled when the release is garbage collected
     */
    private static Map<ReleaseInfo, CacheMap> releaseMap = new WeakHashMap<ReleaseInfo, CacheMap>();

    /**
     * One CacheMap exists per ReleaseInfo key in releaseMap, mapping each cache name to the single
     * shared cache for that release.
     */
    private static class CacheMap extends HashMap<String, SynchronizedMapCache>
    {
        private static final long serialVersionUID = 540953078044102575L;
    }

    /**
     * The whole check-then-create runs under the class lock, so concurrent callers asking for the
     * same name in the same release get one instance, and its MBean is registered only once. The
     * content type given on first creation is fixed for that name: a later call with a different
     * type throws GTCacheException instead of returning the cache. contentType must not be null.
     */
    public static synchronized SynchronizedMapCache getCache(String name, String contentType) throws GTCacheException
    {
        // Get the cache map for this release
        CacheMap cacheMap = getCacheMap();

        /* Lookup cache for release */
        SynchronizedMapCache sharedCache = cacheMap.get(name);
        if (sharedCache == null)
        {
            ShipsLog.out.asDebug("Creating shared cache [" + name + "] with content type [" + contentType + "]");
            // If there is no cache, construct and store it
            sharedCache = new SynchronizedMapCache(contentType);
            // The cache is stored before the MBean is registered, so a registration failure, which
            // is only logged, still leaves the cache in use.
            cacheMap.put(name, sharedCache);
            // Register the MBean that looks after the instance we just created
            registerMBean(name, getReleaseName(), sharedCache);
        }
        else
        {
            // If we have found a sharedCache, check that we have the same content type
            // If not, throw an exception. This probably means that two different templates are trying
            // to use the same shared cache with different content types.
            if (!contentType.equals(sharedCache.getContentType()))
            {
                String message = "Attempt to change content type of cache [" + name + "] from [" + sharedCache.getContentType() + "] to [" + contentType + "]";
                ShipsLog.out.asError(message);
                throw new GTCacheException(message);
            }
        }
        return sharedCache;
    }

    /**
     * Gets the cache map for the current session's release.
     * @return the cache map for the current session's release
     */
    private static CacheMap getCacheMap()
    {
        // Try to get the release info for this session
        String releaseName = getReleaseName();
        // The result keys a WeakHashMap, so a release's caches drop out once its ReleaseInfo is no
        // longer strongly reachable elsewhere.
        ReleaseInfo releaseInfo = BusinessProcess.getReleaseInfo(releaseName);

        // See if we already have an entry for this release name
        CacheMap cacheMap = releaseMap.get(releaseInfo);

        // If not, create a new CacheMap for this release and insert it in the cache
        if (cacheMap == null)
        {
            cacheMap = new CacheMap();
            releaseMap.put(releaseInfo, cacheMap);
        }

        // Not synchronized itself: callers must hold the class lock, as getCache and lookup do,
        // because WeakHashMap is not thread safe.
        return cacheMap;
    }
    /**
     * Gets the release name of the current user session context.
     * @return the release name of the current user session context
     */
    private static String getReleaseName()
    {
        String releaseName = (String)SessionData.getSessionDataProperty("##INTERNAL_PROPERTY##RELEASE");
        // Normalise null or empty strings
        if (releaseName == null || releaseName.trim().length() == 0)
        {
            // Whitespace-only names collapse to "" as well, so getMBeanRegistrationName leaves out
            // the releaseName key for them.
            releaseName = "";
        }
        return releaseName;
    }

    /**
     * Resets the map.
     * This should really only be used by unit tests.
     */
    static void reset()
    {
        releaseMap.clear();
    }

    /**
     * Never creates a cache. Returns null when this release has no cache of that name.
     */
    public static synchronized SynchronizedMapCache lookup(String cacheName)
    {
        // Cache map for this release
        CacheMap cacheMap = getCacheMap();
        // The cache inside that map
        return cacheMap.get(cacheName);
    }

    /**
     * Registers an MBean to allow us to track and modify behaviour
     * @param name the cache name
     * @param releaseName the release name
     * @param sharedCache the cache to manage
     */
    private static void registerMBean(String name, String releaseName, SynchronizedMapCache sharedCache)
    {
        try
        {
            String registrationName = getMBeanRegistrationName(name, releaseName);
            SynchronizedMapCacheMBeanInterface sharedCacheMBean = new SynchronizedMapCacheMBean(sharedCache, registrationName);
            JMXAgent.registerMBean(registrationName, sharedCacheMBean);
        }
        catch (NotCompliantMBeanException e)
        {
            ShipsLog.out.asError("Failed to register release MBean: " + e.getMessage());
            ShipsLog.out.asError(e);
        }
    }

    /**
     * Gets the name that we should register the MBean against.
     * @param name the cache name
     * @param releaseName the release name
     * @return the name to use when registering this cache's corresponding MBean
     */
    private static String getMBeanRegistrationName(String name, String releaseName)
    {
        String registrationNameReleasePart;
        if (releaseName.length() > 0)
        {
            registrationNameReleasePart = ",releaseName=" + releaseName;
        }
        else
        {
            registrationNameReleasePart = "";
        }

        // For example, name "orders" and release "R1" give
        // "type=SharedCache,releaseName=R1,name=orders". With no release they give
        // "type=SharedCache,name=orders".
        return SynchronizedMapCacheMBeanInterface.REGISTRATION_NAME + registrationNameReleasePart + ",name=" + name;

    }
}
