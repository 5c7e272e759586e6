package com.norlabex.pk.ecmas.extensions.cache.impl;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.cache.ICache;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A hybrid cache class that delegates to a sessionCache for objects written to it during the current execution context
 * (session) and delegates to a sharedCache for objects that are not known to the current context but were written by
 * another context.
 */
public class HybridCache implements ICache
{
    private final ICache sessionCache;
    private final ICache sharedCache;
    private final int sessionCacheSize;
    /**
     * Keys of the session cache, most recently used first. Updated by addToSessionCache,
     * replaceInSessionCache and removedLeastRecentlyUsed, and never longer than sessionCacheSize.
     */
    List<String> sessionCacheKeys;
    private final String cacheName;
    private int sessionCacheLookupCount = 0;
    private int sessionCacheHitCount = 0;
    /** If true then cache activity is logged */
    private final boolean verboseLogging;

    /** Configuration property name */
    final static String SESSION_CACHE_SIZE = "SIZE";

    /**
     * Used when SIZE is missing, is not a number, or is below 1.
     */
    final static int DEFAULT_SESSION_CACHE_SIZE = 20;

    /**
     * @param sessionCache
     * @param sharedCache
     * @param properties
     *            a set of configuration properties. See {@link #SESSION_CACHE_SIZE}
     * @param cacheName
     */
    public HybridCache(ICache sessionCache, ICache sharedCache, Properties properties, String cacheName)
    {
        this.sessionCache = sessionCache;
        this.sharedCache = sharedCache;
        sessionCacheSize = getCacheSizeFromProperties(properties);
        sessionCacheKeys = new ArrayList<String>();
        this.cacheName = cacheName;
        verboseLogging = SystemProperties.getValueAsBoolean("kernel.cache.log.verbose");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.pk.ecmas.extensions.cache.ICache#getName()
     */
    public String getName()
    {
        return cacheName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.pk.ecmas.extensions.cache.ICache#invalidate(java.lang.String)
     */
    public void invalidate(String key)
    {
        // Removed from both levels, so a later lookup finds it in neither.
        sessionCache.invalidate(key);
        sharedCache.invalidate(key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.pk.ecmas.extensions.cache.ICache#invalidateAll()
     */
    public void invalidateAll()
    {
        sessionCache.invalidateAll();
        sharedCache.invalidateAll();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.pk.ecmas.extensions.cache.ICache#invalidateSessionValues()
     */
    public void invalidateSessionValues()
    {
        // Only the session level is cleared; shared entries stay visible to other contexts.
        sessionCache.invalidateAll();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.pk.ecmas.extensions.cache.ICache#lookup(java.lang.String)
     */
    public ESValue lookup(String key) throws EcmaScriptException
    {
        ESValue value = sessionCache.lookup(key);
        // Counted before the ratio below is computed, so the divisor is at least one.
        sessionCacheLookupCount++;
        String logMessage;
        if (value!=null)
        {
            // found value in session cache
            sessionCacheHitCount++;
            logMessage = "Found value in session cache for key";
            registerSessionCacheHit(key);
        }
        else
        {
            value = sharedCache.lookup(key);
            if (value != null)
            {
                // Found in shared cache. Register in session cache so that we can replicate it to this thread
                logMessage = "Found value in JVM cache for key";
                // A shared hit is copied into the session cache, which may evict the least
                // recently used session entry.
                addToSessionCache(key, value);
            }
            else
            {
                // not found
                logMessage = "Hybrid cache miss for key";
            }
        }
        // Example: 3 hits in 4 lookups logs 75 %; 1 hit in 3 logs 33 %.
        if (verboseLogging)
        {
            log(logMessage + " " + key);
            // Integer percentage; the fraction is truncated.
            log("hit ratio is " + ((sessionCacheHitCount * 100) / (sessionCacheLookupCount)) + " %");
        }
        return value;
    }

    /**
     * The sessionCacheKeys list is maintained with the most recently used (hit) cache entry at the beginning of the
     * list. This operation will place the key at the front of the list, implementing a Least Recently Used (LRU)
     * caching policy.
     * 
     * @param key
     */
    private void registerSessionCacheHit(String key)
    {
        // If the key is absent, this simply inserts it at the front.
        sessionCacheKeys.remove(key);
        sessionCacheKeys.add(0, key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.pk.ecmas.extensions.cache.ICache#put(java.lang.String, FESI.Data.ESValue)
     */
    public void put(String key, ESValue value) throws EcmaScriptException
    {
        putToSessionCache(key, value);
        putToSharedCache(key, value);
    }

    public void put(List<String> keys, ESValue value) throws EcmaScriptException
    {
        // Each key gets its own session entry and may cause an eviction. The shared cache receives
        // all keys in one call, so it can store a single encoded value for all of them.
        int size = keys.size();
        for ( int i = 0 ; i < size ; i++ )
        {
            putToSessionCache(keys.get(i), value);
        }
        putToSharedCache(keys,value);
    }


    private void putToSessionCache(String key, ESValue value) throws EcmaScriptException
    {
        // A linear scan over at most sessionCacheSize keys.
        if (sessionCacheKeys.contains(key))
        {
            replaceInSessionCache(key, value);
        }
        else
        {
            addToSessionCache(key, value);
        }
    }

    private void putToSharedCache(String key, ESValue value) throws EcmaScriptException
    {
        sharedCache.put(key, value);
    }

    private void putToSharedCache(List<String> key, ESValue value) throws EcmaScriptException
    {
        sharedCache.put(key, value);
    }

    private void addToSessionCache(String key, ESValue value) throws EcmaScriptException
    {
        log("Adding value to session cache for key " + key);
        // Eviction comes before insertion, so the list never grows past sessionCacheSize. Example:
        // with a size of 20, adding a 21st key first drops the last one.
        if (isSessionCacheFull())
        {
            removedLeastRecentlyUsed();
        }
        sessionCacheKeys.add(0, key);
        sessionCache.put(key, value);
    }

    /**
     * Updates an entry in the session cache that already exists.
     * 
     * @param key
     * @param value
     * @throws EcmaScriptException
     */
    private void replaceInSessionCache(String key, ESValue value) throws EcmaScriptException
    {
        log("Replacing value to session cache for key " + key);
        registerSessionCacheHit(key);
        sessionCache.put(key, value);
    }

    private void removedLeastRecentlyUsed()
    {
        // Called only when the list holds at least sessionCacheSize ≥ 1 keys, so it is never empty
        // here; the tail is the least recently used key.
        String key = sessionCacheKeys.remove(sessionCacheKeys.size() - 1);
        log("Removing value from the session cache for key " + key);
        sessionCache.invalidate(key);
    }

    private boolean isSessionCacheFull()
    {
        return sessionCacheKeys.size() >= getSessionCacheSize();
    }

    /**
     * Returns the maximum number of entries in the session cache
     */
    public int getSessionCacheSize()
    {
        return sessionCacheSize;
    }

    private int getCacheSizeFromProperties(Properties properties) 
    {

        // properties must not be null.
        String sizeString = properties.getProperty(SESSION_CACHE_SIZE);
        int size = DEFAULT_SESSION_CACHE_SIZE;
        if (sizeString == null)
        {
            ShipsLog.out.asWarning("Session cache size not specified");
        }
        else
        {
            try
            {
                size = Integer.parseInt(sizeString);
                if (size < 1)
                {
                    size = DEFAULT_SESSION_CACHE_SIZE;
                    ShipsLog.out.asError("Session cache cannot be less than one. Defaulting to " + size);
                }
            }
            catch (NumberFormatException nfe)
            {
                // size still holds the default here, because parseInt threw before the assignment.
                ShipsLog.out.asError("Session cache size is not a number");
            }
        }
        ShipsLog.out.asDebug("Session cache size is " + size);
        return size;
    }

    private void log(String message)
    {
        if (verboseLogging)
        {
            ShipsLog.out.asDebug("HybridCache: CacheName=" + cacheName + " - " + message);
        }
    }

}
