/*
 * Announces a remote session start by publishing an event to the plugin structure topic.
 * executeState first resolves the logical URL of the RemoteSessionStarted event definition. It
 * then builds a script-side RemotePluginStructure for the session ID, using the evaluator's global
 * constructor. It puts that object and the topic scope into a property map and passes an
 * InternalPublishEvent to the evaluator's kernel session. Either lookup failing throws
 * CommandFailureException before anything is published. setTopicScope must be called before
 * executeState, or the map's topic scope entry holds null.
 */
package com.norlabex.pk.ecmas.extensions.mux.command;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.RemotePluginStructure;
import com.norlabex.pk.comms.sessionPopper.ISessionPopperCaller;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.EventDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.TopicScopePrototype;
import com.norlabex.pk.nav.InternalPublishEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Publishes a RemoteSessionStarted event, carrying a RemotePluginStructure
 * for the session, to the plugin structure topic.
 */
public class PublishEventToTopic implements IMuxConnectionCommandState {

	/**
	 * Key under which the constructed structure object is stored in the event property map.
	 */
	public static final String REMOTE_PLUGIN_STRUCTURE = "remotePluginStructure";
	public static final String REMOTE_SESSION_STARTED_EVENT = "RemoteSessionStarted";
	
	/**
	 * Topic name passed as the first InternalPublishEvent argument.
	 */
	public static final String PLUGIN_STRUCTURE_TOPIC = "GT.Runtime.Topics.PluginStructureTopic";


	private String sessionID;
	/**
	 * Assigned only through setTopicScope, so it stays null until that is called.
	 */
	private TopicScopePrototype topicScope;
	private GtEvaluator evaluator;

	public PublishEventToTopic(GtEvaluator evaluator, String sessionID) {
		this.sessionID = sessionID;
		this.evaluator = evaluator;
	}
	
	public void executeState() throws CommandFailureException {

		Map properties = new HashMap();
		
		// The event path is resolved before any script object is built, so a missing event
		// definition fails the command without constructing anything.
		String eventPath = lookupEventDefinitionName(REMOTE_SESSION_STARTED_EVENT);

		ESValue object = constructRemotePluginStructureObject();
		properties.put(REMOTE_PLUGIN_STRUCTURE, object);

		properties.put(EventDefinitionPrototype.topicscope, topicScope);
		// The same kernel session is both carried inside the event and asked to handle it.
		IGtEvaluatorClient kernelSession = evaluator.getKernelSession();
		InternalPublishEvent event = new InternalPublishEvent(PLUGIN_STRUCTURE_TOPIC , eventPath, properties, kernelSession);
		kernelSession.handleEvent(event );			
			
		
	}

	
	/**
	 * Fetches the RemotePluginStructure constructor from the evaluator's globals, keyed by its
	 * script class name and that name's hash code. It then calls the constructor with the session
	 * ID as its single string argument.
	 */
	protected ESValue constructRemotePluginStructureObject()
			throws CommandFailureException {
		// Look up the RemotePluginStructure constructor and build one for this session.
		ESObject structure	 = (ESObject) evaluator.lookupGlobal(
				RemotePluginStructure.getESClassname(),
				RemotePluginStructure.getESClassname().hashCode());

		if (structure == null)
		    throw new CommandFailureException(
		            "PETT 53: failed to find RemotePluginStructure runner type definition in InternalObjects package");

		ESValue[] arguments = new ESValue[1];
		arguments[0] = new ESString(sessionID);
		// Starts as theNull only so the variable is definitely assigned; the method either returns
		// doConstruct's result or throws.
		ESValue remotePluginStructure = ESNull.theNull;
		try {
		    remotePluginStructure = structure.doConstruct(structure, arguments);
		} catch (EcmaScriptException e) {
		    // Only the script error's message is carried over; the caught exception is not
		    // attached as a cause.
		    throw new CommandFailureException(
		            "PETT 60: Failed to construct RemotePluginStructure with error messge,"
		                    + e.getMessage());
		}
		return remotePluginStructure;
	}
	
	/**
	 * Searches the current business process's events package for the named definition and returns
	 * its logical URL, which the caller uses as the event path.
	 */
	protected String lookupEventDefinitionName(String eventName)
			throws CommandFailureException {
		KernelPackage eventsPackage = BusinessProcess
				.getBusinessProcess().getEventsPackage();

		EventDefinition eventDef = (EventDefinition) Locator.getInstance()
				.findInPackage(eventsPackage, eventName);
		if (eventDef == null) {
			throw new CommandFailureException(
					"PETT 59: Failed to find event [" + eventName + "]");
		}
		return eventDef.getLogicalUrl();
	}

	
	public String getSessionID() {
		return sessionID;
	}

	/**
	 * This command has no session popper.
	 */
	public ISessionPopperCaller getSessionPopper() {
		return null;
	}

	/**
	 * Stores the scope that executeState places under the topicscope key; call it before
	 * executeState.
	 */
	public void setTopicScope(TopicScopePrototype key) {
		topicScope = key;
	}


}
