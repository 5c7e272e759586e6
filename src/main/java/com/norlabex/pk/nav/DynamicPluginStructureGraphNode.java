/*
 * A plugin-structure graph node that is built at run time from a repository path instead of from a
 * stored definition. The constructor looks up the plugin structure through the Locator. Only if
 * that lookup succeeds does it attach a reference to the structure, the inward data flows and a
 * single transition. The inward flows are four fixed target fields, followed by whatever flows the
 * context data map builds for the structure.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESObject;

import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.PluginStructure;
import com.norlabex.common.bpd.base.PluginStructureGraphNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.ArrayList;
import java.util.List;

public class DynamicPluginStructureGraphNode extends PluginStructureGraphNode {

	private static final long serialVersionUID = -4407391716637073815L;
	/**
	 * Built in the constructor from the script object that is passed in, so it is set for every
	 * instance.
	 */
	private IContextDataMap contextDataMap;
	/**
	 * Set only when locatePluginStructure succeeds. When the lookup fails it stays null, and the
	 * reference, flows and transition are not set.
	 */
	private PluginStructure  pluginStructure;
	private String pluginStructurePath;

	public DynamicPluginStructureGraphNode(String pluginStructureRunnerName, String pluginStructurePath, ESObject contextDataMapObj) {
		this.pluginStructurePath = pluginStructurePath;
		
		this.contextDataMap = new PluginRunnerContextDataMap(contextDataMapObj);
		// The name joins the runner name and the path. For runner "R" and path "/a/b" it is
		// "R[running]/a/b".
		setName(pluginStructureRunnerName + "[running]" + pluginStructurePath);
		// This must run first, because the three setters after it all read the pluginStructure
		// field that this lookup assigns.
		if(locatePluginStructure() == true){
			setPluginStructureReference(createPluginStructureReference());
			setInwardDataFlows(createDataFlows());
			setTransitions(createBlockingTransition());
		}
	}
	
	protected String getLogicalURL() {
		return pluginStructure.getLogicalUrl();
	}
	
	public String getPluginStructureTypeName(){
		return pluginStructure.getClass().getName();
	}
		
	protected IContextDataMap getContextDataMap(){
		return contextDataMap;
	}
	
	/**
	 * Returns an array of exactly one Transition made with the no-argument constructor, with
	 * nothing set on it.
	 */
	private Transition[] createBlockingTransition(){
		Transition transition = new Transition();
		Transition[] transitions = new Transition[1];
		transitions[0] = transition;
		return transitions;
	}
	
	/**
	 * There are three outcomes. Nothing at the path, or an object of another type, logs an error
	 * and returns false. A PluginStructure is stored and the method returns true.
	 */
	private boolean locatePluginStructure(){
		boolean located = false;
		Object object = Locator.getInstance().findQualifiedObject(pluginStructurePath);
		if(object == null){
			ShipsLog.out.asError("PluginStructureRunner failed to find anything at absolute repository path [" + pluginStructurePath + "]");
		}else if(!(object instanceof PluginStructure)){
			ShipsLog.out.asError("PluginStructureRunner failed to find a plugin struture at absolute repository path [" + pluginStructurePath + "]");			
		}else{
			ShipsLog.out.asDebug("PluginStructureRunner found plugin structure type def at path [" + pluginStructurePath + "]");
			pluginStructure = (PluginStructure) object;
			located = true;
		}
		return located;
	}
	
	private TypeDefinitionReference createPluginStructureReference(){
		TypeDefinitionReference pluginStructureRef = null;
		pluginStructureRef = new TypeDefinitionReference();
		pluginStructureRef.setInitialised(true);
		pluginStructureRef.setObject(pluginStructure);		
		return pluginStructureRef;
	}
	
	/**
	 * The four required flows always come first in the array, and the context flows are appended
	 * after them.
	 */
	private DataFlowEntry[] createDataFlows(){
		List flows = new ArrayList();
		flows.addAll(createReqdInwardFlows());		
		if(this.contextDataMap != null){
			flows.addAll(contextDataMap.buildInwardFlowsToContexts(pluginStructure));
		}
		return (DataFlowEntry[]) flows.toArray(new DataFlowEntry[0]);
	}	
	
	/**
	 * Adds one flow each for treeHolder, formHolder, parentNodeID and nodeFilterURL, in that
	 * order.
	 */
	private List createReqdInwardFlows(){
		List dataFlows = new ArrayList();

		FieldDefinitionReference treeControlFieldRef = new FieldDefinitionReference();
		treeControlFieldRef.setName("treeHolder");
		addDataFlow(dataFlows, treeControlFieldRef);

		FieldDefinitionReference formHolderFieldRef = new FieldDefinitionReference();
		formHolderFieldRef.setName("formHolder");
		addDataFlow(dataFlows, formHolderFieldRef);

		FieldDefinitionReference parentNodeFieldRef = new FieldDefinitionReference();
		parentNodeFieldRef.setName("parentNodeID");
		addDataFlow(dataFlows, parentNodeFieldRef);

		FieldDefinitionReference nodeFilterURLFieldRef = new FieldDefinitionReference();
		nodeFilterURLFieldRef.setName("nodeFilterURL");
		addDataFlow(dataFlows, nodeFilterURLFieldRef);

		return dataFlows;
	}
	
	/**
	 * Only the target field is filled in, and no source is set. ToField is an inner class, so it
	 * has to be created through the owning DataFlowEntry instance.
	 */
	private void addDataFlow(List dataFlows, FieldDefinitionReference fieldRef) {
		DataFlowEntry flowEntry = new DataFlowEntry();

		DataFlowEntry.ToField toField = flowEntry.new ToField();

		toField.setField(fieldRef);

		flowEntry.setToField(toField);

		dataFlows.add(flowEntry);
	}
	
} /*** End of Source: DynamicPluginStructureGraphNode.java ***/
