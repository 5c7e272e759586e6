package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PluginProcessReference</code> of the business process model.
 */
public class PluginProcessReference extends ProcessDefinitionReference
{
}
