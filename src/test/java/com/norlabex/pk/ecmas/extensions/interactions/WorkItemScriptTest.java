package com.norlabex.pk.ecmas.extensions.interactions;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.norlabex.interactionManager.providers.workflow.GTWorkflowChannelProvider;
import com.norlabex.j2ee.comms.RemoteWorkflowChannelProviderInterface;
import com.norlabex.systemProperties.SystemProperties;
import com.norlabex.workflow.common.interfaces.ClientAPI;

import standin.ControlPort;
import standin.workflow.WorkflowServer;

/**
 * An agent's script drives a workflow work type through the interaction manager script object, the
 * workflow provider over the stand-in workflow server, reached over RMI by the JDK's naming factory:
 * it connects, logs in, sets up the polling of its work list and becomes available; the work item
 * offered from outside on the server's control port, which the polling takes for it, reaches it as
 * a new work item, held by the agent alone, which it marks done.
 */
public class WorkItemScriptTest
{
	@After
	public void tearDown()
	{
		SystemProperties.clearInstance();
	}

	@Test
	public void scriptTakesTheWorkItemItIsGiven() throws Exception
	{
		int rmi, control;
		try (ServerSocket one = new ServerSocket(0); ServerSocket other = new ServerSocket(0))
		{
			rmi = one.getLocalPort();
			control = other.getLocalPort();
		}
		WorkflowServer server = new WorkflowServer();
		server.serve(rmi);
		server.openControlPort(control);
		assertEquals("ok", ControlPort.send(control, "user agent secret claims"));
		assertEquals("ok", ControlPort.send(control, "user colleague secret claims"));
		String offered = ControlPort.send(control, "work Claims WF_CLAIMS claims").substring("work ".length());
		AgentProcess agent = new AgentProcess("var settings = new GTList();\n"
				+ "var factory = new GTNameValuePair(); factory.name = 'namingFactory';"
				+ " factory.value = 'com.sun.jndi.rmi.registry.RegistryContextFactory'; settings.add(factory);\n"
				+ "var url = new GTNameValuePair(); url.name = 'providerUrl'; url.value = 'rmi://127.0.0.1:" + rmi + "'; settings.add(url);\n"
				+ "GTInteractionManager.connect('WF_CLAIMS', settings);",
				"ConnectSuccess", "var login = new GTList(); login.add('USERNAME=agent'); login.add('PASSWORD=secret');\n"
				+ "GTInteractionManager.login('WF_CLAIMS', login);",
				"LoginSuccess", "var polling = new GTList(); polling.add('AsyncChannelPriority=WF_CLAIMS:1');\n"
				+ "polling.add('InterWorkListPollingDelay=1'); polling.add('InterChannelsPollingDelay=1');\n"
				+ "GTInteractionManager.configureChannelPolling(polling);\n"
				+ "GTInteractionManager.activate('WF_CLAIMS', new GTList());\n"
				+ "GTInteractionManager.setAvailable();",
				"SetAvailable", "",
				"NewWorkItemInteraction", "seen = seen + ' ' + event.channelID + ' ' + event.interaction.workflowMessage.getMessageId();\n"
				+ "event.interaction.markWorkDone();",
				"MarkWorkDoneSuccess", "seen = seen + ' ' + event.channelID; done = true;");
		Map workTypes = new HashMap();
		workTypes.put("WF_CLAIMS", new RemoteWorkflowChannelProviderInterface(agent.controller,
				GTWorkflowChannelProvider.class.getName(), "WF_CLAIMS"));
		agent.session.setWorkflowChannelProviderInterfaces(workTypes);
		agent.start();
		assertEquals("ConnectSuccess LoginSuccess SetAvailable NewWorkItemInteraction WORKFLOW_WF_CLAIMS " + offered
				+ " MarkWorkDoneSuccess WF_CLAIMS", agent.awaitEnd());
		ClientAPI office = server.create();
		String colleague = office.login("colleague", "secret");
		assertEquals("the agent holds the work item", 0, office.countWork(colleague));
		assertEquals("the work item is not submitted", 1, office.getSessionStatus(office.previewWorkflowMessage(Integer.parseInt(offered),
				colleague).getSessionId()));
	}
}
