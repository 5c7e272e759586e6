package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PluginContext</code> of the business process model.
 */
public class PluginContext extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
}
