package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.bpd.base.PluginStructure;
import com.norlabex.common.bpd.base.PluginStructureNode;
import com.norlabex.pk.nav.IPluginRunner;

/**
 * An interface describing how to display the structure of a plugin.
 */
public interface IPluginStructureUI {
	/**
	 * display this plugin hierarchy
	 * @param ps
	 * @throws PluginStructureUIException
	 */
	void displayPluginStructure(PluginStructure ps, IPluginRunner runner, String pluginUrl) throws PluginStructureUIException;
	/**
	 * Use this to clear a plugin structure
	 * if you don't use displayPluginStructure
	 * to replace the previous one.
	 */
	void clearPluginStructure();
	
	/**
	 * Plugin Running State is reflected onto the plugin tree
	 * @param node
	 * @param state
	 */
	void setPluginRunningStatus(PluginStructureNode node, boolean state);
}
