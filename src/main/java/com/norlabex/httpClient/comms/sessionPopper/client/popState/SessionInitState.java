/*
 * Second step of popping a session: it takes the controller produced by the create step and builds
 * initialisation command descriptors for the given user and locale. It feeds those descriptors to
 * a remote grasp source obtained from that controller. It then wraps the same source in a JMS
 * client interface and installs it as the controller's process engine client interface.
 * getController hands the same controller on unchanged.
 */
package com.norlabex.httpClient.comms.sessionPopper.client.popState;

import com.norlabex.common.channel.http.requestTranslator.TransportableUtils;
import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.IRemoteGraspSource;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.j2ee.comms.jms.ITopicHandlerProvider;
import com.norlabex.j2ee.comms.mux.jms.JMSClientInterface;

import java.util.List;

public class SessionInitState implements ISessionPopState 
{
	/**
	 * Passed as the last argument when the initialisation transportables are built.
	 */
	private static final int INITIALISE_REMOTE_SESSION = 1;
	private IUniversalController controller;
	private String user;
	/** The parameter of the locale for the call **/
	private String locale;
	
	public SessionInitState(IUniversalController controller, String user, String locale)
	{
		this.controller = controller;
		this.user = user;
		this.locale = locale;
	}
	
	public String getLocale() 
	{
		return locale;
	}
	
	public IUniversalController getController() 
	{
		return controller;
	}

	public int getStateID() 
	{
		return ISessionPopState.POP_STATE_INIT;
	}

	public void runState() throws SessionPopException 
	{
		// The source must take the initialisation commands before it is wrapped. The cast below
		// needs the object returned by createRemoteGraspSource to also implement
		// ITopicHandlerProvider, or a ClassCastException is thrown.
		IRemoteGraspSource listener = controller.createRemoteGraspSource();
		SendCommandDescriptor[] grasp = getInitialiseCommandDescriptors();
		listener.onGrasp(grasp, "");
		IClientInterface cInterface = createClientInterface((ITopicHandlerProvider)listener);
		controller.setProcessEngineClientInterface(cInterface);
	}
	
	private SendCommandDescriptor[] getInitialiseCommandDescriptors()
	{
		// The empty string and the channel name GT_WEB are fixed here; only the user and locale
		// vary from one state to another.
		List theBunch = TransportableUtils.createInitialisationTransportables(
				user, "", "GT_WEB", locale, INITIALISE_REMOTE_SESSION);
		
		SendCommandDescriptor[] grasp = (SendCommandDescriptor[])theBunch.toArray(new SendCommandDescriptor[0]);
		return grasp;
	}
	
	/**
	 * To create a Client Interface on the server
	 * @param iHandler : ITopicHandlerProvider
	 * @return JMSClientInterface
	 */
	protected IClientInterface createClientInterface(ITopicHandlerProvider iHandler)
	{
		return new JMSClientInterface(iHandler, controller.getSessionID());
	}
}
