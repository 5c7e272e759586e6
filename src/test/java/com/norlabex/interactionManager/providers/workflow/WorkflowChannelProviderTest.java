/*
 * Tests the workflow channel provider against a WorkflowServer made reachable through
 * WorkflowClientTest.useServer and the naming factory passed to initialise. Instead of an
 * EventRecorder, provider() sets its own proxy controller. That proxy appends each post method's
 * name and first argument to events and keeps the second argument of every new work item event in
 * interactions. The test reads these lists by index right after each call, with no waiting, and
 * drives a work item from offer to submit.
 */
package com.norlabex.interactionManager.providers.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.WorkItemInteraction;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.workflow.common.WorkflowClientTest;
import com.norlabex.workflow.common.interfaces.ClientAPI;
import com.norlabex.workflow.common.interfaces.IWorkflowMessage;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.workflow.WorkflowServer;

/**
 * The workflow channel reaches the workflow server through the naming factory
 * its channel names; a login with a wrong password is refused; a work item
 * offered to the agent's role is delivered, pended (restored), taken again and
 * submitted, with the events a script sees.
 */
public class WorkflowChannelProviderTest
{
	/**
	 * Each entry is the post method's full name, a space and its first argument, e.g.
	 * "postLoginFailureEvent WORKFLOW_assess".
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Only postNewWorkItemInteractionEvent adds here, so index 0 is the first delivery and index 1
	 * the one after the restore.
	 */
	private final List<Object> interactions = new ArrayList<Object>();

	private GTWorkflowChannelProvider provider(WorkflowServer server)
	{
		// useServer comes before the provider is built and initialised, so the naming factory
		// given to initialise can reach this server.
		WorkflowClientTest.useServer(server);
		GTWorkflowChannelProvider provider = new GTWorkflowChannelProvider();
		// "assess" is the channel name, which shows up in every event as WORKFLOW_assess.
		provider.init("assess");
		provider.setController((IChannelProviderController) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] {IChannelProviderController.class}, (proxy, method, args) -> {
				if (method.getName().startsWith("post"))
				{
					events.add(method.getName() + " " + args[0]);
					if (method.getName().equals("postNewWorkItemInteractionEvent"))
					{
						interactions.add(args[1]);
					}
				}
				return null;
			}));
		// events.get(0) is read straight after this returns, so the test relies on ConnectSuccess
		// being posted before initialise returns.
		provider.initialise(Arrays.asList("namingFactory=" + WorkflowClientTest.StandInContextFactory.class.getName()));
		return provider;
	}

	@Test
	public void workItemIsDeliveredPendedAndSubmitted() throws Exception
	{
		WorkflowServer server = new WorkflowServer();
		server.addUser("agent", "secret", "claims");
		GTWorkflowChannelProvider provider = provider(server);
		assertEquals("postConnectSuccessEvent WORKFLOW_assess", events.get(0));

		// The wrong password must post LoginFailure, and a second register with "secret" then
		// succeeds; the empty lists carry no channels or settings.
		provider.register(new LoginParameters("agent", "wrong", new ArrayList(), new ArrayList()));
		assertEquals("postLoginFailureEvent WORKFLOW_assess", events.get(1));
		provider.register(new LoginParameters("agent", "secret", new ArrayList(), new ArrayList()));
		assertEquals("postLoginSuccessEvent WORKFLOW_assess", events.get(2));

		ClientAPI office = server.create();
		IWorkflowMessage offered = office.createWorkflowMessage("Claims", "assess", "claims", null);
		// The message is already offered to the "claims" role, yet polling before the agent is
		// available delivers nothing.
		assertFalse("nothing is delivered before the agent is available", provider.getNextInteraction());
		// The channel is made active before setAvailable, and only then does a poll deliver the
		// item.
		provider.addActiveChannel("assess");
		provider.setAvailable(0, 0, 0);
		assertEquals("postSetAvailableEvent WORKFLOW_assess", events.get(3));

		assertTrue(provider.getNextInteraction());
		assertEquals("postNewWorkItemInteractionEvent WORKFLOW_assess", events.get(4));
		IWorkflowMessage delivered = ((WorkItemInteraction) interactions.get(0)).getWorkflowMessage();
		assertEquals(offered.getMessageId(), delivered.getMessageId());
		// The item taken at index 0 is no longer on offer, so an immediate second poll finds
		// nothing.
		assertFalse("a taken work item is not delivered twice", provider.getNextInteraction());

		String agentSession = office.login("agent", "secret");
		// Restoring the work under the agent's own session puts the item back, so the next poll
		// delivers it again as the second interaction.
		assertTrue(office.restoreWork(delivered, agentSession));
		assertTrue(provider.getNextInteraction());
		delivered = ((WorkItemInteraction) interactions.get(1)).getWorkflowMessage();
		// A result of 0 from the submit and a work count of 0 afterwards show the agent holds
		// nothing more.
		assertEquals(0, office.submitWorkflowMessage(delivered, agentSession));
		assertEquals(0, office.countWork(agentSession));

		provider.unregister(0);
		// The logout event is read from the end of the list, so its check does not depend on how
		// many events came before it.
		assertEquals("postLogoutSuccessEvent WORKFLOW_assess", events.get(events.size() - 1));
	}
}
