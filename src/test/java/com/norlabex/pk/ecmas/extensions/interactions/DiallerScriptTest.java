package com.norlabex.pk.ecmas.extensions.interactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCChannelProvider;
import com.norlabex.j2ee.comms.DiallerChannelProviderInterface;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ParsedFunction;
import com.norlabex.systemProperties.SystemProperties;

import standin.ControlPort;
import standin.cti.DiallerServer;
import standin.cti.Switch;

import FESI.Data.ESBoolean;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;

/**
 * An agent's script drives the dialler channel through the interaction manager script object, the
 * dialler provider over the stand-in dialler: it connects, logs in, activates attached to the
 * preview job it is offered and becomes available, reads the record it is given and releases it
 * (the job added from outside on the switch's control port); or it includes fields in the job's
 * record, sets one of the record's fields and lists them; or it consult-conferences its call to
 * another job; a field read without a boolean or a dialler provider is refused.
 */
public class DiallerScriptTest
{
	private DiallerServer server;
	private final Map<String, String> record = new LinkedHashMap<String, String>();

	@After
	public void tearDown() throws Exception
	{
		if (server != null)
		{
			server.close();
		}
		SystemProperties.clearInstance();
	}

	/**
	 * Starts an agent attached to the stand-in's preview job, added from outside or not: the given
	 * events follow those that make it available.
	 */
	private AgentProcess agent(boolean fromOutside, String... events) throws Exception
	{
		int control = AgentProcess.openSwitchControlPort();
		server = new DiallerServer(0);
		record.put("ACCOUNT", "A-17");
		record.put("PHONE", "0161000111");
		record.put("CAMPAIGN", "SPRING");
		if (fromOutside)
		{
			assertEquals("ok", ControlPort.send(control, "job M PREVIEW1 ACCOUNT=A-17,PHONE=0161000111,CAMPAIGN=SPRING"));
		}
		else
		{
			server.addJob("M", "PREVIEW1", record);
		}
		Switch.get().addAgent("agent7", "secret");
		List<String> handlers = new ArrayList<String>(Arrays.asList("ConnectSuccess", "var login = new GTList();\n"
				+ "login.add('DIALLER_USERNAME=agent7'); login.add('DIALLER_PASSWORD=secret');\n"
				+ "GTInteractionManager.login('DIALLER', login);",
				"LoginSuccess", "",
				"ListAvailableCampaignsSuccess", "var job = new GTList();\n"
				+ "job.add('CAMPAIGN_ASSIGNMENT=' + event.availableCampaigns.get(0)); job.add('AGENT_WORK_MODE=managed');\n"
				+ "GTInteractionManager.activate('DIALLER', job);",
				"AttachCampaignSuccess", "seen = seen + ' ' + event.currentCampaign;",
				"ActivateSuccess", "GTInteractionManager.setAvailable(0, GTInteractionManager.MANUAL_IN, 0);",
				"SetAvailable", "",
				"NewInteraction", "seen = seen + ' ' + event.channelID + ' ' + event.interaction.getDiallerData().getDNIS();"));
		handlers.addAll(Arrays.asList(events));
		AgentProcess agent = new AgentProcess("var settings = new GTList();\n"
				+ "var host = new GTNameValuePair(); host.name = 'PRIMARY_DIALLR_HOST'; host.value = '127.0.0.1'; settings.add(host);\n"
				+ "var port = new GTNameValuePair(); port.name = 'PRIMARY_DIALLR_PORT'; port.value = '" + server.getPort()
				+ "'; settings.add(port);\n"
				+ "var headset = new GTNameValuePair(); headset.name = 'AGENT_HEADSET_ID'; headset.value = '7001'; settings.add(headset);\n"
				+ "var field = new GTNameValuePair(); field.name = 'CAMPAIGN_CDE_FLD_NME'; field.value = 'CAMPAIGN'; settings.add(field);\n"
				+ "GTInteractionManager.connect('DIALLER', settings);",
				handlers.toArray(new String[0]));
		agent.session.setDiallerChannelProviderInterface(new DiallerChannelProviderInterface(agent.controller,
				AvayaPCChannelProvider.class.getName()));
		agent.start();
		return agent;
	}

	@Test
	public void scriptWorksThePreviewRecordOfItsJob() throws Exception
	{
		AgentProcess agent = agent(true, "InteractionSetDataSuccess",
				"seen = seen + ' ' + event.interaction.getCampaignCode(); event.interaction.dropConnection();",
				"InteractionFinished", "done = true;");
		assertEquals("ConnectSuccess LoginSuccess ListAvailableCampaignsSuccess AttachCampaignSuccess PREVIEW1 ActivateSuccess SetAvailable NewInteraction"
				+ " DIALLER 0161000111 InteractionSetDataSuccess SPRING InteractionFinished", agent.awaitEnd());
	}

	@Test
	public void scriptIncludesSetsAndListsTheFieldsOfItsRecord() throws Exception
	{
		AgentProcess agent = agent(false, "InteractionSetDataSuccess", "GTDiallerManager.includeInCampaignRecord('ACCOUNT');",
				"IncludeInCampaignRecordSuccess", "seen = seen + ' ' + event.fieldName + ' ' + event.listType;\n"
				+ "if (event.fieldName == 'ACCOUNT') GTDiallerManager.includeInCampaignRecord('PHONE');\n"
				+ "else GTDiallerManager.setCallField('PHONE', '0161000222');",
				"SetCallFieldSuccess", "GTDiallerManager.listCallFields();",
				"ListCallFieldsSuccess", "for (var i = 0; event.currentCallFields.size() > i; i++) seen = seen + ' ' + event.currentCallFields.get(i);\n"
				+ "done = true;");
		assertEquals("ConnectSuccess LoginSuccess ListAvailableCampaignsSuccess AttachCampaignSuccess PREVIEW1 ActivateSuccess SetAvailable NewInteraction"
				+ " DIALLER 0161000111 InteractionSetDataSuccess IncludeInCampaignRecordSuccess ACCOUNT O IncludeInCampaignRecordSuccess PHONE O"
				+ " SetCallFieldSuccess ListCallFieldsSuccess ACCOUNT PHONE CAMPAIGN", agent.awaitEnd());
		assertEquals("0161000222", record.get("PHONE"));
	}

	/** A consult conference to another job asks the dialler to start and complete a conference, not a transfer */
	@Test
	public void scriptConsultConferencesTheCallToAnotherJob() throws Exception
	{
		final List<String> calls = new ArrayList<String>();
		IDiallerChannelProviderInterface dialler = (IDiallerChannelProviderInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IDiallerChannelProviderInterface.class}, (proxy, method, args) -> {
					calls.add(method.getName() + (args != null && args.length == 2 ? " " + args[1] : ""));
					return null;
				});
		GtEvaluator evaluator = new GtEvaluator();
		ESObject thisObject = new ObjectPrototype(evaluator.getObjectPrototype(), evaluator);
		new ParsedFunction("proc", new String[] {"call"}, "call.consultConferenceToCampaignStart('SALES'); call.consultConferenceToCampaignExecute();",
				"Test", null, 1).makeSessionFunction(evaluator).callFunction(thisObject,
						new ESValue[] {new ESDiallerInteraction(evaluator, new DiallerInteraction(dialler))});
		assertEquals(Arrays.asList("consultConferenceToJobStart SALES", "consultConferenceToJobExecute"), calls);
	}

	/** readField with a second argument that is no boolean, or with no dialler provider, is refused with a script error */
	@Test
	public void readFieldIsRefusedWithoutABooleanOrAProvider() throws Exception
	{
		GtEvaluator evaluator = new GtEvaluator();
		evaluator.setKernelSession((IGtEvaluatorClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IGtEvaluatorClient.class}, (proxy, method, args) -> null));
		GTDiallerManagerConstructor manager = new GTDiallerManagerConstructor(evaluator.getFunctionPrototype(), evaluator);
		for (ESValue inbound : new ESValue[] {new ESString("yes"), ESBoolean.makeBoolean(true)})
		{
			try
			{
				manager.doIndirectCall(evaluator, manager, "readField", new ESValue[] {new ESString("ACCOUNT"), inbound});
				fail("readField ran with " + inbound);
			}
			catch (EcmaScriptException e)
			{
				// refused
			}
		}
	}
}
