package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.PluginContext;

import java.util.Collection;

/**
 * this interface is implemented by classes that either hold or own plugin contexts
 */
public interface IPluginContextOwner {
	/**
	 * Get the plugin context prototype corresponding to the 
	 * plugin context instance definition.
	 *
	 * @param ctx - plugin context instance definition
	 * @return the value of the plugin context prototype 
	 */
	public PluginContextPrototype getPluginContext(PluginContext ctx);
	
	/**
	 * Set the value of a plugin context instance.
	 *
	 * @param ctx - plugin context instance definition
	 * @param pluginContext - the value of the context
	 */
	public void setPluginContext(PluginContext ctx, PluginContextPrototype pluginContext);

	/**
	 * Get the value of a plugin context with the given name.
	 *
	 * @param name - name of the plugin context
	 * @return value of the plugin context, or null if the context is not found
	 */
	public ESValue getContextValue(String name);
	
	/**
	 * Get all plugin contexts defined for this element.
	 *
	 * @return a collection of plugin context instances
	 */
	public Collection getAllPluginContexts();
}
