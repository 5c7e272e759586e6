package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.pk.ecmas.common.IEventTranslator;

/**
 * Handles the plugin UI on a remote client.
 */
public interface IRemotePluginUIHandler extends IEventTranslator {
	
	/**
	 * Tells whether the transportable belongs to the plugin UI.
	 * @param transportable
	 * @return true if the transportable is for the plugin UI
	 */
	boolean isGraspForPlugin(Transportable transportable);
	
	/**
	 * Will send all the nodes to the client
	 */
	void sendAllTreeNodes();
}
