package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.PluginStructure;
import com.norlabex.common.bpd.base.PluginStructureNode;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.nav.IPluginRunner;

/**
 * Script-side prototype for a plugin structure type. initialiseUI reads the treeHolder,
 * parentNodeID and nodeFilterURL properties to choose and build the tree controller.
 */
public class PluginStructurePrototype extends RecordDefinitionPrototype {

	private static final long serialVersionUID = 1048155103014679032L;

	/* Tree control for client SIDE Object; no affect on server side plugins */
	protected IPluginStructureUI pluginStructureUI;
	
	/* Software that actually runs the process definition plugins as they are manually or
	 * dynamically chosen during a Prometheus Knowledge application session
	 */
	private IPluginRunner pluginRunner;
	private PluginSecurityValidatorFactory pluginSecurityValidatorFactory;
	
	/** Invalid runtime constructor. Used for unit testing only */
	public PluginStructurePrototype(Evaluator evaluator) {
		super(evaluator);
		// Every constructor casts the evaluator to GtEvaluator, so an evaluator of any other type
		// fails here with ClassCastException.
		pluginSecurityValidatorFactory = new PluginSecurityValidatorFactory((GtEvaluator)evaluator);
		ShipsLog.out.asError("PSP-19: Invalid runtime constructor called, used for unit testing only");
	}
	
	/** Primary constructor */
	public PluginStructurePrototype(PluginStructureConstructor constructor, ESObject prototype, Evaluator evaluator,
			ESValue[] arguments) throws EcmaScriptException {

		super(constructor, prototype, evaluator, arguments);
		pluginSecurityValidatorFactory = new PluginSecurityValidatorFactory((GtEvaluator)evaluator);
	}

	/** Initialisation constructor */
	public PluginStructurePrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
		pluginSecurityValidatorFactory = new PluginSecurityValidatorFactory((GtEvaluator)evaluator);
	}

	/** Get plugin structure definition */
	private PluginStructure getPluginStructure() {
		TypeDefinition typeDef = getTypeDefinition();
		// The cast is unchecked: a type definition of another class throws ClassCastException, and
		// null passes through for callers to report.
		return (PluginStructure)typeDef;
	}
	
	/**
	 * Initialise UI
	 * @throws EcmaScriptException
	 */
	public void initialiseUI() throws EcmaScriptException {
		PluginStructure pluginStructure = getPluginStructure();
		if(pluginStructure == null) {
			String error = "PSP-41: Failed to get valid PluginStructure type definition - cannot initialise UI";
			throw new EcmaScriptException(error);
		}

		// nodeFilterURL is optional and may be null. The resulting validator is only handed to the
		// local controller; the remote branch ignores it.
		String nodeFilterURL = getNodeFilterURL();
		IPluginSecurityValidator validator = pluginSecurityValidatorFactory.createPluginSecurityValidator(nodeFilterURL);

		ESValue esTreeControl = getTreeControl();
		// Read even when the remote branch is taken, so a missing or non-numeric parentNodeID
		// fails initialisation for both kinds of client.
		int parentNodeID = getParentNodeID();

		/* Initialise a local tree controller if using Eclipse client */
		if(esTreeControl instanceof GTTreeControl) {
			pluginStructureUI = new LocalPluginStructureTreeController((GTTreeControl)esTreeControl, parentNodeID, validator);
		} else {
			IClient client = getGtEvaluator().getClientInterface();
			/* TODO: Remove dependency on specific client */			
			pluginStructureUI = new RemotePluginStructureTreeController(client);
		}
	}

	/** Get user interface tree control. Cannot be null or undefined */
	private ESValue getTreeControl() throws EcmaScriptException {

		ESValue treeValue = null;
		try {
			treeValue = getProperty("treeHolder", PluginStructure.esIFtreeHolderHash);
		} catch (EcmaScriptException e) {
			String error = "PSP-47: PluginStructure [" + getPluginStructure().getName() + "] failed initialise user interface - could not get tree control reference";
			throw new EcmaScriptException(error, e);
		}

		// Undefined is rejected as well as Java null, since an unset script property can come back
		// as undefined rather than null.
		if(treeValue == null || treeValue instanceof ESUndefined) {
			String error = "PSP-47: PluginStructure [" + getPluginStructure().getName() + "] failed initialise user interface - null or undefined tree control reference";
			throw new EcmaScriptException(error);			
		}

		return treeValue;
	}
	
	/** Get parent node ID (in tree) for plugin structure. Cannot be null or undefined */
	private int getParentNodeID() throws EcmaScriptException {

		ESValue nodeValue = null;
		try {
			nodeValue = getProperty("parentNodeID", PluginStructure.esIFparentNodeIDHash);
		} catch (EcmaScriptException e) {
			String error = "PSP-55: PluginStructure [" + getPluginStructure().getName() + "] failed initialise user interface - could not get parent tree node ID";
			throw new EcmaScriptException(error, e);
		}

		if(nodeValue == null || nodeValue instanceof ESUndefined) {
			String error = "PSP-47: PluginStructure [" + getPluginStructure().getName() + "] failed initialise user interface - parentTreeNodeID null or undefined";
			throw new EcmaScriptException(error);			
		}

		// Only ESNumber is accepted; a numeric string such as "5" is rejected, not converted.
		if(!(nodeValue instanceof ESNumber)){
			String error = "PSP-47: PluginStructure [" + getPluginStructure().getName() + "] failed initialise user interface - parentTreeNodeID not a number";
			throw new EcmaScriptException(error);					
		}
		
		// ECMAScript integer conversion truncates toward zero, e.g. 12.7 becomes 12.
		return (int)nodeValue.toInteger();
	}


	/** Get node URL name for security filtering */
	private String getNodeFilterURL() throws EcmaScriptException {

		ESValue nodeFilterURL = null;
		String returnValue = null;
	
		// Unlike the tree and parent ID lookups, a failure here propagates without a PSP message.
		nodeFilterURL = getProperty("nodeFilterURL", PluginStructure.esIFnodeFilterURLHash);

		// Any non-string value, including undefined, yields null, so no filter URL reaches the
		// validator factory.
		if(nodeFilterURL != null && nodeFilterURL instanceof ESString) {
			returnValue = nodeFilterURL.toString();
		}

		return returnValue;
	}

	/** Display plugin structure in graphical user interface */ 
	public void displayPluginStructure(String currentLocale) {
		
		PluginStructure pluginStructure = getPluginStructure();

		/* Has it been set ? */
		if(pluginStructure == null) {
			ShipsLog.out.asError("PSP-55: Failed to display plugin structure - plugin structure definition not set");
			return;
		}
		
		/* Display plugin structure */
		try{
			// Relies on initialiseUI having set pluginStructureUI. pluginRunner may still be null
			// if setPluginRunner was never called. UI exceptions are printed and swallowed, so the
			// caller sees no failure.
			pluginStructureUI.displayPluginStructure(pluginStructure, pluginRunner, currentLocale);			
		} catch (PluginStructureUIException e) {
			e.printStackTrace();
		}
	}
	
	/** Clear graphical user interface of plugin structure that was previously displayed */ 
	public void clearPluginStructure() {
		
		/* Nothing to clear */
		if(pluginStructureUI == null)
			return;
			
		pluginStructureUI.clearPluginStructure();
	}
	
	/** Set appropriate service to run plugins as they are manually or dynamically
	 * chosen during a Prometheus Knowledge process session.
	 */
	public void setPluginRunner(IPluginRunner pluginRunner) {
		// Takes effect on the next displayPluginStructure call; a structure already displayed
		// keeps the runner it was given.
		this.pluginRunner = pluginRunner;
	}

	/** Set running status of client side plugin (if known) */
	public void setPluginRunningStatus(PluginStructureNode plugin, boolean status) {
		/* If user interface has been initialised pass through setting running status */
		if(pluginStructureUI != null)
			pluginStructureUI.setPluginRunningStatus(plugin, status);
	}

	@Override
	public void freeze() throws TypeError {
		// Freezing is always refused for this object.
		ExceptionService.throwCannotBeFrozen();
	}

}
