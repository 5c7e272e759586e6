package com.norlabex.interactionManager;

import com.norlabex.interactionManager.init.ServletChannelProvider;

import java.util.Set;

/**
 * A service registry that maintains ServletChannelProvider objects with a unique session ID as the key.
 */
public interface IChannelProviderRegistry {

    /**
     * Retrieve an entry from the registry
     *
     * @param key
     * @return the entry corresponding to the key.
     */
    public ServletChannelProvider get(String key);

    /**
     * Put a new entry into the registry
     *
     * @param key
     * @param service
     */
    public void put(String key, ServletChannelProvider service);

    /**
     * Remove an entry from the registry
     *
     * @param key
     */
    public void remove(String key);

    /**
     * Get the session ids held in the registry
     *
     * @return set of session ids
     */
    public Set getSessionIDs();
}
