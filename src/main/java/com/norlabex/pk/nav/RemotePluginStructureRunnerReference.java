/*
 * Starts a plugin runner for the process named in the "toRun" field and connects it to the local
 * tree and form holder over the MUX. enteringTree checks the MUX, runs the inherited entry and
 * then createAndConnect. createAndConnect builds a LocalSessionData from the field values,
 * identifiers and client locale and executes the factory's connection states in turn. States that
 * publish to a topic are given the current process's topic scope before they run. Failures are
 * logged and rethrown as script exceptions.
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
import com.norlabex.pk.ecmas.extensions.TopicScopePrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.mux.command.CommandFailureException;
import com.norlabex.pk.ecmas.extensions.mux.command.IMuxConnectionCommandState;
import com.norlabex.pk.ecmas.extensions.mux.command.IMuxConnectionCommandStateFactory;
import com.norlabex.pk.ecmas.extensions.mux.command.LocalSessionData;
import com.norlabex.pk.ecmas.extensions.mux.command.PublishEventToTopic;

public class RemotePluginStructureRunnerReference extends AbstractRemotePluginStructRnrReference {
	/**
	 * This class is used to start up a plugin runner in another process.
	 */
	private static final long serialVersionUID = -7521057180564727924L;
	
	/**
	 * Create a new reference for the remote plugin structure runner.
	 * 
	 * @param executableNavigationNode
	 * @param ownerProcess
	 * @param interpreter
	 */
	public RemotePluginStructureRunnerReference(ExecutableNavigationNode executableNavigationNode, IEcmascriptProcess ownerProcess, IEcmascriptInterpreter interpreter) {
		super(executableNavigationNode, ownerProcess, interpreter);
	}
	
	/**
	 * @see com.norlabex.pk.nav.IExecutableReference#enteringTree(boolean)
	 */
	public void enteringTree(boolean enterStartNode) throws SecurityViolationException {
		// Same order as the connection reference: MUX check, inherited entry, then the connection.
		// A PluginRunnerStartupException from the field readers inside createAndConnect is
		// reported as IllegalArgumentException, and a failed command as ConnectException.
		try {
			checkIfMuxExists();
			
			super.enteringTree(enterStartNode);

			// Create a plugin runner and connect it up.
			createAndConnect();
		}
		catch(PluginRunnerStartupException e) {
			ShipsLog.out.asError("RemotePluginStructureRunner unable to start plugin structure, error message is:\n\t"+e.getMessage());
        	throw ExceptionService.createException("IllegalArgumentException", e.getMessage(), evaluator, e);	
		}
		catch(CommandFailureException e) {
			ShipsLog.out.asError("RemotePluginStructureRunner unable to create a new MuxChannel, error message is:"+e.getMessage());
        	throw ExceptionService.createException("ConnectException", e.getMessage(), evaluator, e);	
			
		}
	}
	
	/**
	 * Connect to the MUX.
	 */
	private void createAndConnect() throws CommandFailureException {
		IMuxConnectionCommandState state;
		
		int parentNodeID = getIntFromFieldValue("parentNodeID");
		String processToRun = getFieldValueAsString("toRun");
		
		
        // tree and form holder identifiers
		FormComponentIdentifier treeID = createTreeIdentifier();
		FormComponentIdentifier formholderID = createFormHolderIdentifier();
		
		// Factory kind 1 is used for creating a runner; unlike the connection reference, no remote
		// session ID is set on the factory.
		IMuxConnectionCommandStateFactory factory = getFactory(1);
		
		// Create the information ina LocalSession data object
		// for use during the connect process.
		LocalSessionData data = new LocalSessionData(getProcessTreeNodePath(),
				                                     formholderID, treeID, parentNodeID, processToRun,
													 evaluator.getClientInterface().getCurrentLocale());
		
		// Each iteration asks the factory for the state that follows the previous one (null for
		// the first) and executes it. The loop ends when the factory returns null, and a
		// CommandFailureException from any state leaves it early.
		for(state = factory.getNextConnectState(data, null);
			state != null; 
			state = factory.getNextConnectState(data, state)) {
			
			// A state publishing an event to a topic needs the topic
			// scope of the current process.
			if(state instanceof PublishEventToTopic) {
				// The topic scope is taken from the current process prototype when the state is
				// reached. It is set before executeState, so the publish happens in that scope.
				TopicScopePrototype key = this.getCurrentProcessPrototype().getTopicScopePrototype();
				PublishEventToTopic publishToTopic = (PublishEventToTopic)state;
				publishToTopic.setTopicScope(key);
			}

			state.executeState();
		}		
	}

	/**
	 * Reads the field as ToInt32 of an ESNumber. A missing field fails with a NullPointerException
	 * and a non-number with a ClassCastException. A conversion error becomes a
	 * PluginRunnerStartupException, which enteringTree turns into an IllegalArgumentException for
	 * the script.
	 */
	private int getIntFromFieldValue(String fieldName) {
		ESValue value = (ESValue)fieldValues.get(fieldName);
		
		ESNumber esStringValue = (ESNumber)value;
		
		int parentNodeID = -1;
		try {
			parentNodeID = esStringValue.toInt32();
		}
		catch(EcmaScriptException e) {
			throw new PluginRunnerStartupException("RPSRR 99:Error getting the parent node id error message:"+e.getMessage());
		}
		return parentNodeID;
	}

	/**
	 * Casts the field to ESString and returns its text. The empty default is always overwritten,
	 * so a missing field throws a NullPointerException rather than giving an empty string.
	 */
	private String getFieldValueAsString(String fieldName) {
		String returnValue = "";
		
		Object value = fieldValues.get(fieldName);
		
		ESString esStringValue = (ESString)value;
		
		returnValue = esStringValue.toString();
		
		return returnValue;
	}

	/**
	 * @see nav.ExecutableReference#checkRequiredFieldsExist()
	 */
	protected void checkRequiredFieldsExist() {
		// All four must exist. The "remoteStructure" field that the connection reference needs is
		// not required here, and the exception carries no message.
		if( 
			checkFieldExists("parentNodeID") &&
			checkFieldExists("toRun") &&
			checkFieldExists("formHolder" ) &&
			checkFieldExists("treeHolder" ) 
		) {
			return; 
		}
		throw new PluginRunnerStartupException();
	}
}
