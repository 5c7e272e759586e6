package com.norlabex.j2ee.comms.mux.sharedComponents;

import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;

/**
 * Manages shared components, provides access to them by
 * identifier, and allows cleaning up of components
 */
public interface ISharedComponentsManager {
	/**
	 * Add a component to be managed by the manager
	 */
	public void addSharedComponent(ISharedComponentManager sharedCmpMngr);

	/**
	 * Get the componentManager for a specific component
	 */
	public ISharedComponentManager getSharedComponent(
			FormComponentIdentifier cmpID);

	/**
	 * Reset a shared component back to it's initial values
	 */
	public void cleanSharedComponent(FormComponentIdentifier pluginCmpID, int channelID);

}
