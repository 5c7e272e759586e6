package com.norlabex.pk.nav;

import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.PluginContext;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.IPluginContextOwner;
import com.norlabex.pk.ecmas.extensions.PluginContextPrototype;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Class that owns reference to plugin contexts. Plugin contexts exist on
 * plugin structures and any process ancestor thereof. Plugin contexts on 
 * plugin structures are unique to that structure instance, contexts on
 * ancestor processes (not belonging to plugin structures) are owned by the 
 * first plugin structure parent.
 * 
 */
public class PluginContextOwner implements IPluginContextOwner {
	
	/**
	 * Keyed by context name, not by the PluginContext object, so two contexts with the same name
	 * share one entry.
	 */
	private Map pluginContextInstances = new HashMap();
	/** used for diagnostic messages only */
	private String pluginStructureName;
	
	public PluginContextOwner(String pluginStructureName) {
		this.pluginStructureName = pluginStructureName;
	}
	
	public PluginContextPrototype getPluginContext(PluginContext context) {		
		if(context == null) {
			// A null context is rejected, but an unset name returns null with only a debug log.
			throw new IllegalArgumentException("Cannot get plugin context instance for null type");
		}
		String contextName = context.getName();		
		PluginContextPrototype contextInstance = (PluginContextPrototype)pluginContextInstances.get(contextName);
		if(contextInstance == null) {
			ShipsLog.out.asDebug("No PluginContext instance exists for [" +  contextName + "] structure [" + pluginStructureName + "]");
		}
		else {
			ShipsLog.out.asDebug("Returning shared instance of PluginContext [" +  contextName + "] structure [" + pluginStructureName + "]");
		}
		return contextInstance;
	}

	public void setPluginContext(PluginContext context, PluginContextPrototype contextInstance) {		
		String contextName = context.getName();
		// Uses containsKey, so a name stored with a null instance still counts as set and cannot
		// be set again.
		if(pluginContextInstances.containsKey(contextName)) {
			throw new IllegalArgumentException("Cannot reset a pluginContext instance once it is set");
		}
		else {
			ShipsLog.out.asDebug("Setting shared instance for plugin context [" +  contextName + "] structure [" +  pluginStructureName + "] - new instance is null [" + ((contextInstance == null) ? 'Y' : 'N')  + "]");
			pluginContextInstances.put(contextName, contextInstance);
		}
	}
	
	/**
	 * 
	 * @param fieldName
	 * @return the owned context field value. if no context field found, the specified fieldname
	 * partially matches zero or more context field names or the field named is known but a value is
	 * not yet assigned, then this field return EcmaScript undefined.
	 */
	public ESValue getContextValue(String fieldName) { 
		// Undefined covers a null field name, an unknown context, and a field lookup that throws.
		ESValue value = ESUndefined.theUndefined;
		if(fieldName != null) {		
			// The context name is the part before the first dot: "address.city" gives "address"; a
			// name without dots is used whole. The full dotted name is still passed to
			// getProperty.
			String contextName = resolveContextName(fieldName);
			PluginContextPrototype proto = getPluginContext(contextName);
			if(proto != null) {
				try {
					value = proto.getProperty(fieldName, fieldName.hashCode());
				}
				catch (EcmaScriptException e) {	
					//field not found in context, return undefined
					ShipsLog.out.asWarning("PCO-64:Field [" + fieldName + "] could not be found in context [" 
							+ contextName + "]");
				}
			}			
		}
		return value;
	}
	
	public Collection getAllPluginContexts() {
		// A live view of the map's values: later sets show up in it.
		return pluginContextInstances.values();
	}
	
	private PluginContextPrototype getPluginContext(String contextName) {

		return (PluginContextPrototype)pluginContextInstances.get(contextName);		
	}
	
	private String resolveContextName(String dottedName) {
		
		String[] splitName = dottedName.split("\\.");
		
		return splitName[0];		
			
	}
}
