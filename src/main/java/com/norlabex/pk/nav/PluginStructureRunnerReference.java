/*
 * Runs a plugin structure as one node of a process tree. On entry it reads the required "toRun"
 * path, the optional "pluginToRun" name and the optional "contextDataMap" object from its field
 * values. It builds a DynamicPluginStructureGraphNode for that path, wraps it in a
 * PluginStructureReference and enters that reference into the process tree. The runner then serves
 * data to the structure: getDataFlowsToNode hands out the graph node's inward flows, and
 * pullDataFlowEntry fills each target from the context data map or from the runner's own inputs.
 * pluginStructureNode is set only by runPluginStructure or the test hook, so the getters that read
 * it need the node to have been entered first.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.DataFlow;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.ExecutableNavigationNode;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.NavigationNode;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptDataSource;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.PluginContextPrototype;
import com.norlabex.pk.ecmas.extensions.PluginStructurePrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.util.List;

/**
 * A runtime class for running a plugin structure from a bpd.
 */
public class PluginStructureRunnerReference extends AbstractPluginStructRnrReference implements IEcmascriptDataSource {

	private static final long serialVersionUID = 8149229821798128533L;
	
	private DynamicPluginStructureGraphNode pluginStructureNode;
	
	private PluginStructureReference pluginStructureReference;
	
	/**
	 * Leaves the graph node, the structure reference and the base-class state unset, and only logs
	 * an error.
	 */
	public PluginStructureRunnerReference() {
		ShipsLog.out.asError("PSRR-35: Invalid runtime constructor called - for unit testing only");
	}

	public PluginStructureRunnerReference(ExecutableNavigationNode executableNavigationNode, IEcmascriptProcess ownerProcess,
			IEcmascriptInterpreter interpreter) {
		super(executableNavigationNode, ownerProcess, interpreter);
	}
	
	/**
	 * The base class's entry runs before the structure is started. A PluginRunnerStartupException
	 * from either step is logged and rethrown as a script IllegalArgumentException built with this
	 * node's evaluator.
	 */
	@Override
	public void enteringTree(boolean enterStartNode) throws SecurityViolationException {
		try {
			super.enteringTree(enterStartNode);
			runPluginStructure();
		} catch (PluginRunnerStartupException e) {
			ShipsLog.out.asError("PluginStructureRunner unable to start plugin structure, error message is:\n\t" + e.getMessage());
			throw ExceptionService.createException(
					"IllegalArgumentException",
					e.getMessage(),
					evaluator,
					e);			
		}
	}	

	@Override
	public DataFlow[] getDataFlowsToNode(NavigationNode targetNode) {
		DataFlow[] flows = null;
		// This is an identity check, so only the graph node built by this runner gets flows. It
		// gets one DataFlow holding all its inward entries; any other node gets null and an error
		// log.
		if (targetNode == pluginStructureNode) {
			DataFlow flow = new DataFlow();
			flow.setDataFlows(pluginStructureNode.getInwardDataFlows());
			flows = new DataFlow[] {flow};
		} else {
			ShipsLog.out.asError("PSR-61: PluginStructureRunner name [" + getName() + 
					"] asked for dataflows to unknown node [" + targetNode.getName() + "]");
		}
		return flows;
	}
	
	private String getPluginStructurePath() throws PluginRunnerStartupException {
		ESString pluginStructurePath = (ESString)fieldValues.get("toRun");
		// "toRun" is required, and a missing value stops startup here, before any graph node is
		// built.
		if (pluginStructurePath == null) {
			throw new PluginRunnerStartupException("Null value returned for field value [toRun]");
		}
		return pluginStructurePath.toString();
	}
	
	private String getChosenPluginToRun() {
		ESString chosenPluginToRun = (ESString)fieldValues.get("pluginToRun");
		// The structure pick is optional; null is passed on as is to the PluginStructureReference.
		if (chosenPluginToRun == null) {
			return null;
		}
		return chosenPluginToRun.toString();
	}
	
	/**
	 * 
	 * @return ESObject
	 */
	private ESObject getContextDataMap() {
		return (ESObject)fieldValues.get("contextDataMap");
	}
	
	private void runPluginStructure() throws SecurityViolationException, PluginRunnerStartupException {		
		String pluginStructurePath = getPluginStructurePath();
		
		ShipsLog.out.asDebug("PluginStructureRunner [" + getName() + "] is starting plugin structure at path [" + 
				pluginStructurePath + "]");
		
		// The graph node must exist before the reference, because the reference wraps it. The
		// thread identifier is copied onto the reference before it enters the tree.
		pluginStructureNode = createPluginStructureNode(pluginStructurePath);
		String chosenPluginToRun = getChosenPluginToRun();
		pluginStructureReference = new PluginStructureReference(
				pluginStructureNode, this, evaluator, chosenPluginToRun);
		pluginStructureReference.setThreadIdentifier(getThreadIdentifier());
		processTree.enterTreeNode(pluginStructureReference);
	}			
	
	/**
	 * @param pluginStructurePath
	 * @return DynamicPluginStructureGraphNode
	 * @throws PluginRunnerStartupException
	 */
	private DynamicPluginStructureGraphNode createPluginStructureNode(String pluginStructurePath) throws PluginRunnerStartupException {
		ESObject contextDataMap = getContextDataMap();
		DynamicPluginStructureGraphNode node = 
			new DynamicPluginStructureGraphNode(getName(), pluginStructurePath, contextDataMap);
		// A null structure reference means the path did not resolve. Failing here keeps anything
		// from being entered into the process tree.
		if (node.getPluginStructureReference() == null) {
			//throw an exception - pluginStructure could not be resolved
			throw new PluginRunnerStartupException("Failed to resolve a plugin structure at [" + pluginStructurePath + "]");
		}
		return node;
	}
	
	@Override
	protected void checkRequiredFieldsExist() {
		// All four fields must be present, and missing any one of them throws a startup exception.
		if (!(checkFieldExists("formHolder")
				&& checkFieldExists("parentNodeID")
				&& checkFieldExists("treeHolder")
				&& checkFieldExists("toRun"))) {
			 
			throw new PluginRunnerStartupException("Expected fields fail for PluginStructure");
		}
	}

	@Override
	public IEcmascriptDataSource getDataSource() {
		// The runner is its own data source, so pulls for its flows go to pullDataFlowEntry below.
		return this;
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.common.IEcmascriptDataSource#pullDataFlowEntry(com.norlabex.common.bpd.base.DataFlowEntry, com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype)
	 * 
	 * Plugin context targets are served from the context data map, plugin structure targets from the runner's direct inputs.
	 */
	@Override
	public ESValue pullDataFlowEntry(DataFlowEntry entry, TypeDefinitionPrototype target) throws EcmaScriptException {
		DataFlowEntry.ToField toField = entry.getToField();
		FieldDefinitionReference fieldRef = toField.getField();
		String fieldName = fieldRef.getName();
		ESValue value = null;
		
		// For a context target, the context data map writes the value onto the target itself and
		// returns it. For a structure target, the to-field name is used directly as the key into
		// this node's field values.
		if (target instanceof PluginContextPrototype) {
			ShipsLog.out.asDebug("Attempting to assign field [" + fieldName + "] on [" + target + 
					"] from key-value set in [" + "contextDataMap" + "] input to plugin structure runner node");
			value = pluginStructureNode.getContextDataMap().pullDataFlowEntry(entry, target);
		} else if (target instanceof PluginStructurePrototype) {
			ShipsLog.out.asDebug("Assigning field [" + fieldName + "] on [" + target + 
					"] from direct data inputs to plugin structure runner node");
			value = (ESValue)fieldValues.get(fieldName);
			target.putProperty(fieldName, value, fieldName.hashCode());						
		} else {
			// Any other target is left untouched, and null is returned.
			ShipsLog.out.asWarning("Request to pull data from plugin structure runner [" + getName() + "] to unexpected target [" + 
					target.getTypeDefinition().getName() + "]");
		}
		return value; 
	}
	
	/**
	 * @return String
	 */
	public String getRepositoryURL() {
		return pluginStructureNode.getLogicalURL();
	}
	
	/**
	 * @return String
	 */
	public String getPluginStructureTypeName() {
		return pluginStructureNode.getPluginStructureTypeName();
	}
	
	/**
	 * @return the running plugin processes, or null if no plugin structure has been started
	 */
	public List getRunningPluginProcesses() {
		// The reference is still null until runPluginStructure has run.
		if (pluginStructureReference == null) {
			return null;
		}
		return pluginStructureReference.getRunningPluginProcesses();
	}
	
	protected void _setTestGraphNode(DynamicPluginStructureGraphNode testGraphNode) {
		// The error is logged on every call, because only tests are expected to replace the graph
		// node.
		ShipsLog.out.asError("Invalid runtime call to set a plugin structure runner's graph node made");
		pluginStructureNode = testGraphNode;
	}
	
}
