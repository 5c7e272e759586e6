package com.norlabex.pk.ecmas.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.bpd.testing.TestSupport;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.bpd.implementation.ObjectDefinition;
import com.norlabex.common.security.pwencrypter.SimpleEncryption;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.interactionManager.providers.EventRecorder;
import com.norlabex.interactionManager.providers.avaya.AvayaChannelProvider;
import com.norlabex.j2ee.comms.ChannelProviderController;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;
import com.norlabex.j2ee.comms.initialisation.BusinessProcessInitialiser;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;
import com.norlabex.pk.comms.workflow.ProcessEngineValues;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.nav.KernelSessionFactory;
import com.norlabex.services.processKernelInvocation.impl.FakeSessionContext;
import com.norlabex.services.processKernelInvocation.IProcessKernelInvoker;
import com.norlabex.services.processKernelInvocation.IProcessKernelInvokerFactory;
import com.norlabex.services.processKernelInvocation.ProcessKernelInvokerFactory;
import com.norlabex.systemProperties.SystemProperties;
import com.norlabex.workflow.common.WorkflowClientTest;
import com.soltedex.eventPublisher.EventPublisherFactory;
import com.soltedex.eventPublisher.IEventSubscriber;

import standin.cti.Switch;
import standin.workflow.WorkflowServer;

/**
 * Jobs that start from a procedure and reach outside servers through the project's script objects.
 */
public class ScriptObjectJobsTest
{
	private GtEvaluator evaluator;
	private ESObject thisObject;

	@Before
	public void setUp() throws Exception
	{
		SystemProperties.setOverrideValue("kernel.backwardsCompatibility.exceptionHandling", "true");
		evaluator = new GtEvaluator();
		thisObject = new ObjectPrototype(evaluator.getObjectPrototype(), evaluator);
	}

	@After
	public void tearDown()
	{
		SystemProperties.clearInstance();
	}

	private ESValue call(String body, String[] parameters, ESValue... arguments) throws EcmaScriptException
	{
		ParsedFunction function = new ParsedFunction("proc", parameters, body, "Test", null, 1);
		return function.makeSessionFunction(evaluator).callFunction(thisObject, arguments);
	}

	@Test
	public void workflowClientLogsInAndListsWork() throws Exception
	{
		WorkflowServer server = new WorkflowServer();
		server.addUser("agent", "secret", "claims");
		server.create().createWorkflowMessage("Claims", "assess", "claims", null);
		WorkflowClientTest.useServer(server);
		String body = "var client = new GTWClient();\n"
				+ "client.setProperty('java.naming.factory.initial', factory);\n"
				+ "var loggedIn = client.login('agent', 'secret');\n"
				+ "var work = client.listWork();\n"
				+ "return loggedIn + ':' + work.size() + ':' + work.get(0).getWorkflowName() + '.' + work.get(0).getActivityName();";
		assertEquals("true:1:Claims.assess", call(body, new String[] {"factory"},
				new ESString(WorkflowClientTest.StandInContextFactory.class.getName())).toString());
	}

	private static ObjectDefinition definition(String name, String fields) throws Exception
	{
		return (ObjectDefinition) TestSupport.createObject("<ObjectDefinition name=\"" + name + "\"><InstanceFields>" + fields
				+ "</InstanceFields></ObjectDefinition>", "ObjectDefinition", ObjectDefinition::new);
	}

	/** The facts are instances of object definitions of the script's own: a fact with its list of fields */
	@Test
	public void ruleSetRegisteredFromAScriptRunsItsActions() throws Exception
	{
		final List<String> events = new ArrayList<String>();
		IEventSubscriber subscriber = new IEventSubscriber()
		{
			public void onEvent(String channel, String message, Map<String, String> headers)
			{
				events.add(message);
			}
		};
		EventPublisherFactory.subscribe("reportingEventServiceChannel", subscriber);
		final List<Object[]> calls = new ArrayList<Object[]>();
		IProcessKernelInvokerFactory previous = ProcessKernelInvokerFactory.setDefault(() -> new IProcessKernelInvoker()
		{
			public Map<String, Object> invokeProcess(String host, String initialProcess, Map<String, Object> parameters)
			{
				return null;
			}

			public Object invokeProcedure(String host, String port, String procedure, Object[] parameters)
			{
				calls.add(parameters);
				return "done";
			}
		});
		String ruleSet = "{\"rules\": [{\"name\": \"bigOrder\","
			+ " \"conditions\": [{\"entityType\": \"Order\", \"fieldName\": \"total\", \"operator\": \">\", \"value\": 100}],"
			+ " \"actions\": [{\"type\": \"PUBLISH_EVENT\", \"name\": \"report\", \"payload\": {\"event\": \"BIG_ORDER\"}},"
			+ "  {\"type\": \"EXTERNAL_PROCEDURE\", \"name\": \"notify\", \"object\": \"Sales.Orders\", \"procedure\": \"notify\","
			+ "   \"outputType\": \"String\", \"arguments\": [{\"name\": \"total\", \"entityType\": \"Order\", \"fieldName\": \"total\"}]},"
			+ "  {\"type\": \"ACTION_PROCESSOR\", \"name\": \"review\", \"json\": {\"queue\": \"review\"}}]}]}";
		// a kernel session that answers every question with its type's default
		evaluator.setKernelSession((IGtEvaluatorClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IGtEvaluatorClient.class}, (proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
				}));
		String body = "var errors = new GTList();\n"
				+ "var designed = new GTMap();\n"
				+ "GTRuleEngineDesigntime.getRulesAndFacts('orders', ruleSet, designed, errors);\n"
				+ "field.fieldName = 'total'; field.fieldType = 'Double'; field.fieldValue = 250;\n"
				+ "fact.entityType = 'Order'; fact.factType = 'INPUT'; fact.runtimePath = 'Order';\n"
				+ "fact.fieldList = new GTList(); fact.fieldList.add(field);\n"
				+ "var facts = new GTList(); facts.add(fact);\n"
				+ "var actions = GTRuleEngineRuntime.execute('orders', facts, errors);\n"
				+ "return errors.size() + ':' + actions.get(0);";
		try
		{
			assertEquals("0:{\"queue\":\"review\"}", call(body, new String[] {"ruleSet", "fact", "field"}, new ESString(ruleSet),
					(ESValue) evaluator.newInstance(definition("Fact", "<StringField name=\"entityType\"/><StringField name=\"factType\"/>"
							+ "<StringField name=\"runtimePath\"/><ObjectField name=\"fieldList\"/>")),
					(ESValue) evaluator.newInstance(definition("FactField", "<StringField name=\"fieldName\"/>"
							+ "<StringField name=\"fieldType\"/><ObjectField name=\"fieldValue\"/>"))).toString());
			assertEquals(1, events.size());
			assertTrue(events.get(0), events.get(0).contains("BIG_ORDER"));
			assertEquals("notify", calls.get(0)[1]);
			assertEquals(Double.valueOf(250), ((List) calls.get(0)[2]).get(0));
		}
		finally
		{
			ProcessKernelInvokerFactory.setDefault(previous);
			EventPublisherFactory.unsubscribe("reportingEventServiceChannel", subscriber);
		}
	}

	/**
	 * The session's telephony channel is the Avaya provider over the stand-in switch; the events it
	 * raises are recorded where the session controller would take them.
	 */
	@Test
	public void interactionManagerConnectsLogsInAndTakesACall() throws Exception
	{
		Switch.get().addAgent("411", "secret");
		EventRecorder recorder = new EventRecorder();
		TelephonyChannelProviderInterface channel = new TelephonyChannelProviderInterface(recorder.controller,
				AvayaChannelProvider.class.getName());
		final Object[] manager = new Object[1];
		evaluator.setKernelSession((IGtEvaluatorClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IGtEvaluatorClient.class}, (proxy, method, args) -> {
					switch (method.getName())
					{
						case "getTelephonyChannelProviderInterface": return channel;
						case "getWorkflowChannelProviderInterfaces": return new HashMap<Object, Object>();
						case "setInteractionManager": manager[0] = args[0]; return null;
						case "getInteractionManager": return manager[0];
						default:
							Class<?> type = method.getReturnType();
							return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
					}
				}));
		String body = "var settings = new GTList();\n"
				+ "var service = new GTNameValuePair(); service.name = 'SERVICE_NAME'; service.value = 'AVAYA#SWITCH#CSTA#AES'; settings.add(service);\n"
				+ "var user = new GTNameValuePair(); user.name = 'AVAYA_LOGIN'; user.value = 'cti'; settings.add(user);\n"
				+ "var password = new GTNameValuePair(); password.name = 'AVAYA_PASSWORD'; password.value = linkPassword; settings.add(password);\n"
				+ "GTInteractionManager.connect('TELEPHONY', settings);\n"
				+ "var login = new GTList();\n"
				+ "login.add('TELEPHONY_USERNAME=411'); login.add('TELEPHONY_PASSWORD=secret'); login.add('TELEPHONY_PLACE=4411');\n"
				+ "GTInteractionManager.login('TELEPHONY', login);\n"
				+ "return GTInteractionManager.hasCapability('TELEPHONY', GTInteractionManager.CAPABILITY_TELEPHONY_CALL_HOLD);";
		assertEquals("true", call(body, new String[] {"linkPassword"}, new ESString(SimpleEncryption.encrypt("link"))).toString());
		recorder.await("ConnectSuccess");
		recorder.await("LoginSuccess");
		call("GTInteractionManager.activate('TELEPHONY', new GTList());\nGTInteractionManager.setAvailable(0, GTInteractionManager.MANUAL_IN, 0);", new String[0]);
		recorder.await("SetAvailable");
		Switch.get().offer("0444555777", "8004");
		TelephonyInteraction interaction = (TelephonyInteraction) recorder.await("NewInteraction");
		assertEquals("0444555777", ((TelephonyData) interaction.getConnectionData()).getCLI());
		// the session controller posts the call to the topic; a process's event procedure keeps what it is given
		ESValue seen = deliverToProcess(interaction);
		call("call.answer();", new String[] {"call"}, seen);
		assertSame(interaction, recorder.await("InteractionAccepted"));
		call("call.hold();", new String[] {"call"}, seen);
		recorder.await("InteractionHeld");
		call("call.retrieve();", new String[] {"call"}, seen);
		recorder.await("InteractionRetrieved");
		call("call.dropConnection();", new String[] {"call"}, seen);
		assertSame(interaction, recorder.await("InteractionFinished"));
		channel.shutdown();
	}

	private static void add(JarOutputStream out, String path, String xml) throws Exception
	{
		out.putNextEntry(new JarEntry(path));
		out.write(xml.getBytes("UTF-8"));
		out.closeEntry();
	}

	/**
	 * Posts the new call through a session controller to a kernel session of a release whose process
	 * subscribes to the interaction manager's topic; its event procedure keeps the call, and the process
	 * ends once it has been told the channel. Returns the call.
	 */
	private static ESValue deliverToProcess(InteractionInterface interaction) throws Exception
	{
		SessionData.setSessionData(new SessionData());
		Locator.unsetInstance();
		File jar = File.createTempFile("release", ".jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("ExportedRelease", "CallRelease");
		manifest.getMainAttributes().putValue("ReleasedModules", "App");
		String event = "GT.System.InternalObjects.GTInteractionManager.NewInteraction";
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Calls\"/>");
		add(out, "Test/App/Calls.xml", "<PackageEntry><ProcessDefinition name=\"Calls\">"
				+ "<InstanceFields><ObjectField name=\"call\"/><StringField name=\"channel\"/></InstanceFields><Result name=\"call\"/>"
				+ "<TopicNode name=\"Agent\"><TypeDefinitionReference name=\"GT.Runtime.Topics.InteractionManager\"/></TopicNode>"
				+ "<UmbrellaTopicSubscription><Referenceable name=\"Agent\"/><EventDefinitionReference name=\"" + event + "\"/></UmbrellaTopicSubscription>"
				+ "<EventProcedure><EventDefinitionReference name=\"" + event + "\"/><Procedure name=\"onCall\" nested=\"true\"/></EventProcedure>"
				+ "<StartNode name=\"Start\"/><Transition><StartNodeReference/><Condition>channel == \"TELEPHONY\"</Condition><EndNodeReference/></Transition>"
				+ "</ProcessDefinition></PackageEntry>");
		add(out, "Test/App/Calls/onCall.xml", "<Procedure name=\"onCall\"><ObjectField name=\"event\"/>channel = event.channelID; call = event.interaction;</Procedure>");
		out.close();
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		new BusinessProcessInitialiser().initialiseFromSystemProperties();
		IKernelSession session = KernelSessionFactory.getDefault().getInstance("im1");
		ProcEngEJBInitVals.KernelSessInitVals initVals = new ProcEngEJBInitVals.KernelSessInitVals();
		initVals.username = "SystemUser";
		initVals.clientRuntimeParams = new HashMap<>();
		session.init(initVals, "im1", "CallRelease", new FakeSessionContext());
		session.reActivateInitialProcess("Test.App.Calls", new ProcessEngineValues());
		session.start();
		assertTrue(session.isActive());
		// the engine bean hands topic events to its kernel session, and the controller's thread runs each queued event
		GTProcessEngine engine = (GTProcessEngine) Proxy.newProxyInstance(GTProcessEngine.class.getClassLoader(),
				new Class[] {GTProcessEngine.class}, (proxy, method, args) -> {
					assertEquals("postTopicEvent", method.getName());
					session.postTopicEvent((String) args[0], (String) args[1], (Map) args[2]);
					return null;
				});
		IUniversalController controller = (IUniversalController) Proxy.newProxyInstance(IUniversalController.class.getClassLoader(),
				new Class[] {IUniversalController.class}, (proxy, method, args) -> {
					assertEquals("handlePublishEventToTopicEvent", method.getName());
					return ((IEvent) args[0]).getEventProcessor().processEvent((IEvent) args[0]);
				});
		new ChannelProviderController(controller, engine).postNewInteractionEvent("TELEPHONY", interaction);
		assertFalse(session.isActive());
		ESValue[] results = session.getFinalResultValues();
		session.cleanup();
		BusinessProcess.unloadRelease("CallRelease");
		BusinessProcess.deleteBusinessProcess();
		Locator.unsetInstance();
		jar.delete();
		return results[0];
	}
}
