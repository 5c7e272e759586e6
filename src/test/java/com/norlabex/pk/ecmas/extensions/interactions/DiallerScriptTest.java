package com.norlabex.pk.ecmas.extensions.interactions;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCChannelProvider;
import com.norlabex.j2ee.comms.DiallerChannelProviderInterface;
import com.norlabex.systemProperties.SystemProperties;

import standin.cti.DiallerServer;
import standin.cti.Switch;

/**
 * An agent's script drives the dialler channel through the interaction manager script object, the
 * dialler provider over the stand-in dialler: it connects, logs in, activates attached to the
 * preview job it is offered and becomes available, reads the record it is given and releases it.
 */
public class DiallerScriptTest
{
	private DiallerServer server;

	@After
	public void tearDown() throws Exception
	{
		server.close();
		SystemProperties.clearInstance();
	}

	@Test
	public void scriptWorksThePreviewRecordOfItsJob() throws Exception
	{
		server = new DiallerServer(0);
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("ACCOUNT", "A-17");
		record.put("PHONE", "0161000111");
		record.put("CAMPAIGN", "SPRING");
		server.addJob("M", "PREVIEW1", record);
		Switch.get().addAgent("agent7", "secret");
		AgentProcess agent = new AgentProcess("var settings = new GTList();\n"
				+ "var host = new GTNameValuePair(); host.name = 'PRIMARY_DIALLR_HOST'; host.value = '127.0.0.1'; settings.add(host);\n"
				+ "var port = new GTNameValuePair(); port.name = 'PRIMARY_DIALLR_PORT'; port.value = '" + server.getPort()
				+ "'; settings.add(port);\n"
				+ "var headset = new GTNameValuePair(); headset.name = 'AGENT_HEADSET_ID'; headset.value = '7001'; settings.add(headset);\n"
				+ "var field = new GTNameValuePair(); field.name = 'CAMPAIGN_CDE_FLD_NME'; field.value = 'CAMPAIGN'; settings.add(field);\n"
				+ "GTInteractionManager.connect('DIALLER', settings);",
				"ConnectSuccess", "var login = new GTList();\n"
				+ "login.add('DIALLER_USERNAME=agent7'); login.add('DIALLER_PASSWORD=secret');\n"
				+ "GTInteractionManager.login('DIALLER', login);",
				"LoginSuccess", "",
				"ListAvailableCampaignsSuccess", "var job = new GTList();\n"
				+ "job.add('CAMPAIGN_ASSIGNMENT=' + event.availableCampaigns.get(0)); job.add('AGENT_WORK_MODE=managed');\n"
				+ "GTInteractionManager.activate('DIALLER', job);",
				"AttachCampaignSuccess", "seen = seen + ' ' + event.currentCampaign;",
				"ActivateSuccess", "GTInteractionManager.setAvailable(0, GTInteractionManager.MANUAL_IN, 0);",
				"SetAvailable", "",
				"NewInteraction", "seen = seen + ' ' + event.channelID + ' ' + event.interaction.getDiallerData().getDNIS();",
				"InteractionSetDataSuccess", "seen = seen + ' ' + event.interaction.getCampaignCode(); event.interaction.dropConnection();",
				"InteractionFinished", "done = true;");
		agent.session.setDiallerChannelProviderInterface(new DiallerChannelProviderInterface(agent.controller,
				AvayaPCChannelProvider.class.getName()));
		agent.start();
		assertEquals("ConnectSuccess LoginSuccess ListAvailableCampaignsSuccess AttachCampaignSuccess PREVIEW1 ActivateSuccess SetAvailable NewInteraction"
				+ " DIALLER 0161000111 InteractionSetDataSuccess SPRING InteractionFinished", agent.awaitEnd());
	}
}
