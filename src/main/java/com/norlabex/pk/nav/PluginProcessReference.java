/*
 * Child reference for a process launched as a plugin. It keeps the plugin context in place at
 * entry and the owning PluginStructureNode. The full constructor takes the session from the
 * interpreter, then resolves and validates the child definition. It then instantiates and links
 * the process, sets its plugin ID and stores the form holder as a process property. Context field
 * reads and writes go to the stored context and do nothing when it or the field name is null. On
 * exit, a PluginStructureReference parent is told which plugin left before the base exit logic
 * runs.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.PluginStructureNode;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.PluginContextPrototype;
import com.norlabex.pk.ecmas.extensions.PluginProcessPrototype;

public class PluginProcessReference extends ChildReference {

	private static final long serialVersionUID = 3969924252175089995L;
	
	/**
	 * Property name under which the constructor stores the form holder on the process.
	 */
	public final static String FORM_HOLDER_FIELD_NAME = "formHolder";

	//the plugin context in place at the time of the plugin entry
	private PluginContextPrototype context;
	
	//the plugin that owns this process instance; the owning plugin structure is
	//notified with it when this reference exits the tree
	private PluginStructureNode plugin;
	
	/**
	 * Logs an error on every use and leaves context and plugin null.
	 */
	public PluginProcessReference() {
		ShipsLog.out.asError("PPR-20: Invalid runtime constructor called - is for unit testing only");	
	}
	
	public PluginProcessReference(PluginContextPrototype context) {
		this.context = context;
	}
	
	public PluginProcessReference(ChildProcess childProcess, PluginStructureNode plugin, PluginContextPrototype context) {
		super(childProcess);
		this.plugin = plugin;
		this.context = context;
		ShipsLog.out.asError("PPR-24: Invalid runtime constructor called - is for unit testing only");
	}
	
	public PluginProcessReference(ChildProcess childProcess, IEcmascriptInterpreter interpreter, 
						TypeDefinition scopingType, ESValue formHolder, PluginContextPrototype context,
						PluginStructureNode plugin, int pluginID) throws EcmaScriptException {
		
		super(childProcess);
		
		this.context = context;
		this.plugin = plugin;
		
		this.session = ((GtEvaluator)interpreter).getKernelSession();
		
		//now create and attach its process definition (this is done after setting the session)
		ProcessDefinitionReference childDefinitionReference = childProcess.getProcessDefinition();
		// The reference is resolved in the scope of scopingType before it is validated.
		Locator.getInstance().resolveReference(childDefinitionReference, scopingType);
		// If validation yields null, no process is created and process keeps whatever getProcess
		// already returned.
		ProcessDefinition childDefinition = validateProcessDefinition(null, childDefinitionReference);
		IEcmascriptProcess process = getProcess();
		if (childDefinition != null)
		{
			process = instantiateProcess(childProcess, null, interpreter, 
					childDefinition);
			process.setChildReference(this);
			setProcess(process);
			// Assumes the new process is a PluginProcessPrototype; any other kind throws
			// ClassCastException here.
			getPluginProcessPrototype().setPluginID(pluginID); 
		}
		// The form holder is stored on either the new process or one already present. With
		// neither, the reference is left without a process and only PPR-42 is logged.
		if (process!=null)
		{
			process.putProperty(FORM_HOLDER_FIELD_NAME, formHolder, FORM_HOLDER_FIELD_NAME.hashCode());
		}
		else
		{
			ShipsLog.out.asError("PPR-42: Failed to create process instance for plugin process [" +
					childProcess.getName() + "]");
		}
	}
	
	/**
	 * convenience method
	 * @return the process as a PluginProcessPrototype
	 */
	private PluginProcessPrototype getPluginProcessPrototype() {
		return (PluginProcessPrototype)getProcess();
	}
	
	public ESValue getContextFieldValue(String fieldName) throws EcmaScriptException {

		ESValue value = null;
		if(context != null && fieldName != null) {
			// Returns null when the context or field name is missing, which is distinct from
			// whatever the context lookup returns.
			value = context.getProperty(fieldName, fieldName.hashCode());
		}
		return value;
	}

	public void putContextFieldValue(String fieldName, ESValue value) throws EcmaScriptException
	{
		if (context != null && fieldName != null)
		{
			context.putProperty(fieldName, value, fieldName.hashCode());
		}
	}

	public PluginContextPrototype getContextPrototype() {
		return context;
	}
	
	@Override
	public void exitingTree(IESException exceptionCurrentlyBeingThrown) {
		//tell the plugin manager that this plugin reference has exited
		if(parent instanceof PluginStructureReference && parent != null) {
			PluginStructureReference pluginStructure = (PluginStructureReference)parent;
			// Passes the plugin field, which is null when the reference was built with the
			// context-only constructor.
			pluginStructure.pluginExited(plugin);
		}
		super.exitingTree(exceptionCurrentlyBeingThrown);
	}
	
	public String getNiceName() {
		String niceName = null;
		if (plugin != null) {
			String pluginNiceName = plugin.getNiceName();
			// plugin name is used by default if nicename has not been set. 
			if (pluginNiceName != null && !pluginNiceName.equals("")) {
				niceName = pluginNiceName;
			} else if (plugin.getPlugin() != null) {
				niceName = plugin.getPlugin().getName();
			}
		}
		return niceName;
	}
	
	private String toString = null;
	public String toString()
	{
		// Built once and cached, so later changes to the name or process are not reflected. For
		// example, a hash of 0x1a2b with no process gives "PluginProcessReference:
		// 1a2b:<name>(unknown)".
		if (toString == null)
		{
			String childName = Integer.toHexString(hashCode()) + ":" + getName();
			String address = "unknown";
			IEcmascriptProcess process = getProcess();
			if (process != null && process.getProcessDefinition() != null)
				address = process.getProcessDefinitionAddress();
			toString = "PluginProcessReference: " + childName + "(" + address + ")";
		}
		return toString;
	}
}
