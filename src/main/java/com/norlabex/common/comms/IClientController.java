/*
 * Every method declares ClientControllerException, a subclass of CommunicationException, so
 * callers can catch all client-request failures through the base type. Client input enters as a
 * list of command descriptors and a list comes back; dialogue state, output representations and
 * queued descriptors are read through their own calls. Match actions, ECMA events and the rules
 * engine result cover dialogue work, while onExit, onError and runProcess drive the session
 * itself.
 */
package com.norlabex.common.comms;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.dialogue.AppDialogueInfo;
import com.norlabex.common.channel.dialogue.IEcmaEventWrapper;
import com.norlabex.common.channel.dialogue.MatchActionInfo;
import com.norlabex.common.channel.dialogue.MatchActionResult;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.client.soap.ISoapMessage;
import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.util.DataHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client side of a session's process engine: input, output and the kernel's dialogue state.
 */
public interface IClientController
{
	/**
	 * Both input and result are command descriptor lists, so one call carries a whole batch of
	 * client commands and the commands returned for them.
	 */
	List<ISendCommandDescriptor> onInput(List<ISendCommandDescriptor> commandDescriptors) throws ClientControllerException;

	void onExit() throws ClientControllerException;

	AppDialogueInfo getCurrentDialogueState() throws ClientControllerException;

	/**
	 * Keyed by platform name; the raw HashMap leaves its key and value types open.
	 */
	HashMap getDialogueOutputRepresentations(String platform) throws ClientControllerException;

	MatchActionResult executeMatchAction(MatchActionInfo matchActionInfo, int pid) throws ClientControllerException;

	Map loadEscapeProcedures() throws ClientControllerException;

	ISoapMessageResponse onSoapMessage(ISoapMessage soapMessage) throws ClientControllerException;

	void onError(Exception e) throws ClientControllerException;

	List getCommandDescriptors() throws ClientControllerException;

	IBusinessProcessContext getBusinessProcessContext() throws ClientControllerException;

	void initialiseConnectingAgent(IAgent agent) throws ClientControllerException;

	void throwEcmaEvent(IEcmaEventWrapper ecmaEvent) throws ClientControllerException;

	String getDialogueRulesEngineResult() throws ClientControllerException;

	/**
	 * Looks up an entity by definition name, a long user key and a string of user key types.
	 */
	DataHolder getDataHolder(String entityDefinitionName, long uk, String userKeyTypes) throws ClientControllerException;

	TypeDefinition getTypeDefinition(String entityDefinitionName) throws ClientControllerException;

	void runProcess(String serviceName) throws ClientControllerException;

	String getNamedValue(String name) throws ClientControllerException;
}
