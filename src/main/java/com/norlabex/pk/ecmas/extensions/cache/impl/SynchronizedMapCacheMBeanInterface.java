package com.norlabex.pk.ecmas.extensions.cache.impl;

/**
 * Defines an interface that allows us to manage and modify shared cache behaviour
 */
public interface SynchronizedMapCacheMBeanInterface
{
    /**
     * Start of every registration name built in ReleaseAwareCacheMap; the releaseName and name
     * keys are appended after it.
     */
    static final String REGISTRATION_NAME = "type=SharedCache";

    /**
     * Remove all keys from the cache
     */
    void clear();

    /**
     * Returns the number of keys in a shared cache instance.
     * @return the number of keys
     */
    int getKeyCount();

    /**
     * Returns the number of entries in cache
     * @return the number of entries in cache
     */
    int getItemCount();

    /**
     * Returns the content type of the objects in the cache
     * @return the the content type of objects in the cache
     */
    String getContentType();
}
