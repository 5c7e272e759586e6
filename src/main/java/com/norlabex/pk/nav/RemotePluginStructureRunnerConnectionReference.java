/*
 * Joins the session of the remote plugin structure held in the "remoteStructure" field, linking it
 * to the local tree and form holder over the MUX. enteringTree checks the MUX, runs the inherited
 * entry, reads the structure object and then calls connect. connect builds a LocalSessionData from
 * the field values and identifiers, passes the remote session ID to the command factory and runs
 * the factory's connection states one after another. Startup and command failures are logged and
 * rethrown as script exceptions.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ExecutableNavigationNode;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.RemotePluginStructureObject;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.mux.command.CommandFailureException;
import com.norlabex.pk.ecmas.extensions.mux.command.IMuxConnectionCommandState;
import com.norlabex.pk.ecmas.extensions.mux.command.IMuxConnectionCommandStateFactory;
import com.norlabex.pk.ecmas.extensions.mux.command.LocalSessionData;

public class RemotePluginStructureRunnerConnectionReference extends AbstractRemotePluginStructRnrReference {
	private static final long serialVersionUID = -4785368860489861991L;

	// Holds the instance of the remote plugin structure that will be
	// connected.
    private RemotePluginStructureObject remotePluginStructureObject = null;
	
	public RemotePluginStructureRunnerConnectionReference(ExecutableNavigationNode executableNavigationNode, IEcmascriptProcess ownerProcess, IEcmascriptInterpreter interpreter) {
		super(executableNavigationNode, ownerProcess, interpreter);	
	}
	
	/**
	 * @see com.norlabex.pk.nav.IExecutableReference#enteringTree(boolean)
	 */
	public void enteringTree(boolean enterStartNode) throws SecurityViolationException {
		// The order matters: the inherited entry runs only after the MUX check, and the structure
		// field is read before connect uses it. PluginRunnerStartupException is thrown without
		// being declared, so it is unchecked, and one thrown from getIntFromFieldValue inside
		// connect also lands in the first catch.
		try {
			checkIfMuxExists();
			
			super.enteringTree(enterStartNode);
			
			remotePluginStructureObject = getRemotePluginStructureObject();

			connect();		
		}
		catch(PluginRunnerStartupException rpce) {
			ShipsLog.out.asError("RemotePluginStructureRunnerConnection unable to start plugin structure, error message is:\n\t"+rpce.getMessage());
        	// Both failures become script exceptions of the named type raised in the evaluator, so
        	// the script sees bad fields as IllegalArgumentException and failed commands as
        	// ConnectException.
        	throw ExceptionService.createException("IllegalArgumentException", rpce.getMessage(), evaluator, rpce);	
		}
		catch(CommandFailureException e) {
			ShipsLog.out.asError("RemotePluginStructureRunnerConnection unable to create a new MuxChannel, error message is:"+e.getMessage());
        	throw ExceptionService.createException("ConnectException", e.getMessage(), evaluator, e);	
			
		}
	}
	
	/**
	 * Connect to the MUX.
	 */
	protected void connect() throws CommandFailureException {
		IMuxConnectionCommandState state;
		
		int parentNodeID = getIntFromFieldValue("parentNodeID");
		
        // tree and form holder identifiers
		FormComponentIdentifier treeID = createTreeIdentifier();
		FormComponentIdentifier formholderID = createFormHolderIdentifier();
		
		String sessionID = getSessionIDFromRPS(remotePluginStructureObject);
		
		// No process to run is named here (empty string), unlike
		// RemotePluginStructureRunnerReference, which passes its "toRun" field; this connection is
		// tied instead to the remote session ID given to the factory below.
		LocalSessionData data = new LocalSessionData(getProcessTreeNodePath(), formholderID, 
				                                     treeID, parentNodeID, "", false);
		
		// Factory kind 2 is used here, while the runner that starts a structure asks for kind 1;
		// the remote session ID is set before the loop, so it is in place when the first state is
		// created.
		IMuxConnectionCommandStateFactory factory = getFactory(2);
		factory.setRemoteSessionID(sessionID);
		
		// The factory yields states one at a time, each chosen from the data and the previous
		// state (null for the first). Each state is executed before the next is requested, and a
		// null state ends the sequence. A CommandFailureException from any state stops the loop
		// and propagates.
		for(state = factory.getNextConnectState(data, null);
			state != null; 
			state = factory.getNextConnectState(data, state)) {
			
			state.executeState();
		}		
	}

	/**
	 * Casts the named field to ESNumber and converts it with toInt32. A missing field gives a
	 * NullPointerException at the conversion, and a non-number gives a ClassCastException. An
	 * ECMAScript conversion error becomes a PluginRunnerStartupException. The -1 start value is
	 * never returned, because the try either assigns or throws.
	 */
	protected int getIntFromFieldValue(String fieldName) {
		ESValue value = (ESValue)fieldValues.get(fieldName);
		
		ESNumber esStringValue = (ESNumber)value;
		
		int parentNodeID = -1;
		try {
			parentNodeID = esStringValue.toInt32();
		}
		catch(EcmaScriptException e) {
			throw new PluginRunnerStartupException("RPSRR 73:Error getting the parent node id error message:"+e.getMessage());
		}
		return parentNodeID;
	}

	/**
     * Get the sessionID of the remote RPS.
     * @return The sessionID of the remote plugin structure.
     */
	protected String getSessionIDFromRPS(RemotePluginStructureObject remotePluginStructureObject) {
	    ESString sessionIDObject = remotePluginStructureObject.getSessionID();
	    return sessionIDObject.toString();
	}
	
	/**
	 * Retrieve the remote Plugin Structure object from the ecmascript 
	 * field.
	 * 
	 * @return The plugin structure object.
	 */
	protected RemotePluginStructureObject getRemotePluginStructureObject() {
	    return (RemotePluginStructureObject)getFieldValue("remoteStructure");	    
	}
	
	/**
	 * @see com.norlabex.pk.nav.ExecutableReference#checkRequiredFieldsExist()
	 */
	protected void checkRequiredFieldsExist() {
		// All four fields must be present; the && chain stops at the first missing one, and the
		// exception is thrown.
		if( 
			checkFieldExists("formHolder" ) &&
			checkFieldExists("parentNodeID" ) &&
			checkFieldExists("treeHolder" ) &&
			checkFieldExists("remoteStructure")
		) {
			return; 
		}
		throw new PluginRunnerStartupException("Expected fields fail for PluginStructure");
	}
}
