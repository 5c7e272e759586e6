package com.norlabex.pk.nav;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.PluginContext;
import com.norlabex.common.bpd.base.PluginContextReference;
import com.norlabex.common.bpd.base.PluginProcess;
import com.norlabex.common.bpd.base.PluginStructure;
import com.norlabex.common.bpd.base.PluginStructureNode;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

import java.util.ArrayList;
import java.util.List;

/**
 * Context data map entries are taken "by name" from a map object. For every plugin context field
 * found in the map, a data flow entry is built whose from field is a literal holding the map property name.
 * 
 * Map keys may be given either as [plugin_context_name.variable] or as [variable], in which case the
 * plugin context name is prefixed when the value is looked up.
 */
public class PluginRunnerContextDataMap implements IContextDataMap {

	/**
	 * May be null. Every lookup then reports the field as absent and no value is assigned.
	 */
	private ESObject contextDataMap;
	
	/**
	 * Construct the PluginRunnerContextDataMap using the java script object
	 * contextDataMap, which provides the map entry keys and values; 
	 * keys do not need to contain the context name. 
	 * 
	 * @param contextDataMap
	 */
	public PluginRunnerContextDataMap(ESObject contextDataMap) {
		this.contextDataMap = contextDataMap;
	}
	
	/**
	 * @see com.norlabex.pk.nav.IContextDataMap#buildInwardFlowsToContexts(com.norlabex.common.bpd.base.PluginStructure)
	 * @param pluginStructure
	 * @return List of DataFlowEntry
	 */
	@Override
	public List buildInwardFlowsToContexts(PluginStructure pluginStructure) {
		PluginStructureNode[] topPlugins = pluginStructure.getTopLevelPluginss();
		return createFlows(topPlugins, pluginStructure);
	}
	
	/**
	 * Walks the plugin tree depth first. A null array gives an empty list, not null.
	 */
	private List createFlows(PluginStructureNode[] pluginNodes, PluginStructure pluginStructure) {
		List flows = new ArrayList();
		if (pluginNodes != null) {
			for (int i = 0; i < pluginNodes.length; i++) {
				PluginStructureNode pluginNode = pluginNodes[i];
				flows.addAll(createFlows(pluginNode, pluginStructure));				
			}
		}
		return flows;
	}
	
	/**
	 * Children are visited only when the node's plugin process resolves. A node without a process
	 * skips its whole subtree.
	 */
	private List createFlows(PluginStructureNode pluginNode, PluginStructure pluginStructure) {
		List flows = new ArrayList();
		com.norlabex.common.bpd.base.PluginProcessReference pluginProcessRef = pluginNode.getPlugin();			
		PluginProcess pluginProcess = pluginProcessRef.getPluginProcess();
		if (pluginProcess != null) {
			flows.addAll(createFlows(pluginProcess));
			PluginStructureNode[] childPluginNodes = pluginNode.getChildPluginss();
			flows.addAll(createFlows(childPluginNodes, pluginStructure));
		}			
		return flows;
	}
	
	private List createFlows(PluginProcess pluginProcess) {
		List flows = new ArrayList();
		PluginContextReference pluginContextRef = pluginProcess.getPluginContext();
		if (pluginContextRef != null) {
			PluginContext pluginContext = pluginContextRef.getPluginContext();
			if (pluginContext != null) {
				flows.addAll(createFlows(pluginContext));							
			}				
		}
		return flows;
	}
	
	/**
	 * If the instance fields on the plugin context exist in the context data map,
	 * create a data flow object that allows the value to be pulled across. Note
	 * that data flow objects are only used when the property exists in the data
	 * map; failure to find the property is handled during the "pull" phase by 
	 * leaving the existing value in the context prototype object alone.
	 * 
	 * @param pluginContext
	 * @return List of DataFlowEntry
	 */
	private List createFlows(PluginContext pluginContext) {
		List flows = new ArrayList();
		String contextName = pluginContext.getName();
		FieldDefinition[] contextFields = pluginContext.getInstanceFields().getFields();
		if (contextFields != null) {
			for (int i = 0; i < contextFields.length; i++) {
				FieldDefinition contextField = contextFields[i];
				// Example: field "A1" in context "A" is looked up as "A.A1". A field already named
				// "A.A1" is looked up unchanged.
				String mapPropertyName = createMapPropertyName(contextField.getName(), contextName);
				if (contextDataMapHasField(mapPropertyName)) {
					DataFlowEntry entry = createFlowEntry(contextField, contextName);
					flows.add(entry);											
				}				
			}
		}
		return flows;
	}
	
	private DataFlowEntry createFlowEntry(FieldDefinition toFieldDef, String contextName) {
		DataFlowEntry entry = new DataFlowEntry();
		String toFieldName = toFieldDef.getName();
		
		//create from field - the name is just the map property name
		ParameterAssignment prmAss = new ParameterAssignment();
		prmAss.setText(createMapPropertyName(toFieldName, contextName));		
		DataFlowEntry.FromField fromField = entry.new FromField();
		fromField.setLiteralValue(prmAss);
		entry.setFromField(fromField);				
		
		//create the to field
		FieldDefinitionReference toFieldRef = new FieldDefinitionReference();
		// The target name is always prefixed with the context name, as ContextPopulator selects
		// entries by that prefix. Only the literal from field follows the two-part rule in
		// createMapPropertyName.
		toFieldRef.setName(createContextFieldName(toFieldName, contextName));
		toFieldRef.setObject(toFieldDef);
		DataFlowEntry.ToField toField = entry.new ToField();
		toField.setField(toFieldRef);
		entry.setToField(toField);
		
		return entry;
	}
	
	/**
	 * Only a name that splits into exactly two dot-separated parts counts as already qualified.
	 * Example: "x.y.z" in context "A" becomes "A.x.y.z", while "B.B1" stays "B.B1".
	 */
	private String createMapPropertyName(String fieldName, String contextName) {
		String[] fieldNameCmps = fieldName.split("\\.");
		String mapPropertyName = null;
		if (fieldNameCmps.length == 2) {
			//Handle the case that context name is included in the field name:
			mapPropertyName = fieldName;
		} else {
			//Otherwise create a map property name using the plugin context name:
			mapPropertyName = contextName + '.' + fieldName;
		}
		return mapPropertyName;
	}
	
	private String createContextFieldName(String fieldName, String contextName) {
		return contextName + '.' + fieldName;
	}
	
	private boolean contextDataMapHasField(String fieldName) {
		boolean hasField = false;
		if (contextDataMap != null) {
			// A lookup that throws counts as a missing property, so no flow is built for that
			// field.
			try {
				// The second argument is the property's hash, computed here with String.hashCode.
				ESValue value = contextDataMap.getProperty(fieldName, fieldName.hashCode());
				//type code 1 is undefined
				if (value != null && value.getTypeOf() != 1) {
					hasField = true;
				}
			} catch (EcmaScriptException e) {
				//Field does not exist - ignore exception
			} 
		}
		return hasField;
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.IContextDataMap#pullDataFlowEntry(com.norlabex.common.bpd.base.DataFlowEntry, com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype)
	 */
	@Override
	public ESValue pullDataFlowEntry(DataFlowEntry entry, TypeDefinitionPrototype target) throws EcmaScriptException {	
		
		DataFlowEntry.ToField toField = entry.getToField();
		FieldDefinitionReference fieldRef = toField.getField();
		String fieldName = fieldRef.getName();
		String contextName = target.getTypeDefinition().getName();
		// The to field name was built as "context.field", so the context prefix is taken off and the
		// map key follows the same rule as when the flow was built. Example: "A.A1" is looked up as
		// "A.A1", and "A.B.B1" as "B.B1".
		String contextFieldPrefix = contextName + '.';
		String mapPropertyName = createMapPropertyName(fieldName.startsWith(contextFieldPrefix)
				? fieldName.substring(contextFieldPrefix.length()) : fieldName, contextName);
		ESValue value = null;
		if (contextDataMap != null) {
			// Unlike contextDataMapHasField, an EcmaScriptException here goes to the caller.
			value = contextDataMap.getProperty(mapPropertyName, mapPropertyName.hashCode());
			//type code 1 is undefined
			if (value != null && 1 != value.getTypeOf()) {
				ShipsLog.out.asDebug("Assigning context [" + contextName + "] field [" + fieldName + "] value [" + value + "] from plugin structure runner input [" + "contextDataMap" + "]");
				//context data map fields can already be named for the context, therefore the field name is used, not the map property name:
				target.putProperty(fieldName, value, fieldName.hashCode());
			} else {
				ShipsLog.out.asDebug("Not assigning value for context [" + contextName + "] field [" + fieldName + "] from plugin structure runner input [" + "contextDataMap" + "] - value is null");
			}			
		} else {
			ShipsLog.out.asDebug("Not assigning value for context [" + contextName + "] field [" + fieldName + "] from plugin structure runner input [" + "contextDataMap" + "] - input object is null");
		}
		// Returns whatever was looked up, even an undefined value that was not assigned. Returns
		// null when there is no map.
		return value; 
	}

}
