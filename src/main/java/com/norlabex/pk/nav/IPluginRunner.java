/*
 * Declares a contract for running a plugin by its numeric ID and for assigning an ID to a
 * structure node.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.PluginStructureNode;
import com.norlabex.common.security.SecurityViolationException;

public interface IPluginRunner {
	/**
	 * Returns a boolean result and may end with SecurityViolationException instead.
	 */
	public boolean runPlugin(int pluginID) throws SecurityViolationException;
	public void setPluginID(PluginStructureNode fromNode,int pluginID);
}
