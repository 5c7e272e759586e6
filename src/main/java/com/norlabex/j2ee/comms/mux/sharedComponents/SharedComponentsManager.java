package com.norlabex.j2ee.comms.mux.sharedComponents;

import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared component values manager, a thin wrapper around a Map that maps
 * FormComponentIdentifier to SharedComponentManager's
 */
public class SharedComponentsManager implements ISharedComponentsManager {
    /**
     * Backing map, FormComponentIdentifier (key) -->
     * SharedComponentManager(value)
     */
    private Map sharedComponents = new HashMap();

    /**
     * Sets up a sharedComponent manager based on the SharedComponentManager's
     * component identifier.
     */
    public void addSharedComponent(ISharedComponentManager componentManager) {
        // Keyed by the manager's own identifier, so adding a manager whose identifier is equal to
        // an existing one replaces the earlier manager.
        sharedComponents.put(componentManager.getComponentIdentifier(),
                             componentManager);
    }

    /**
     * Retrieves an ISharedComponentManager, typically used to send contents to
     * or from the client and server
     */
    public ISharedComponentManager getSharedComponent(FormComponentIdentifier pluginCmpID) {
        // Null when no manager was added under this identifier.
        return (ISharedComponentManager)sharedComponents.get(pluginCmpID);
    }

    /**
     * Clears out the contents a channel has put into a shared component
     * manager, if such a manager exists
     */
    public void cleanSharedComponent(FormComponentIdentifier pluginCmpID, int channelID) {
        ISharedComponentManager managerToClean = getSharedComponent(pluginCmpID);
        // An unknown identifier does nothing, and cleaning the same channel twice just clears an
        // already empty slot.
        if (managerToClean != null)
            managerToClean.removeComponentContents(channelID);
    }
}
