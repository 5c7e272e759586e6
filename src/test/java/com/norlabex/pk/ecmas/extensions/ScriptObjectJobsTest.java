/*
 * Runs short scripts as session functions of one evaluator and checks what the script objects
 * return when they reach servers built inside the test: a workflow server, an in-VM message
 * broker, a broker session, a rule engine with a recording procedure invoker, a naming service and
 * a bean home. Each test builds its server or proxy and installs it through a static hook, such as
 * the workflow client's server, the evaluator's kernel session, the default invoker factory or a
 * system property. It then passes the script and its arguments to call. setUp makes a fresh
 * evaluator and this-object for each test, and tearDown clears the property overrides.
 */
package com.norlabex.pk.ecmas.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.jms.XAQueueConnection;
import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.ActiveMQXAConnectionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.api.so.IBrokerSession;
import com.norlabex.bpd.testing.TestSupport;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.implementation.ObjectDefinition;
import com.norlabex.common.util.logging.CapturedLog;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.jms.JMSXAQueueConnectionObject;
import com.norlabex.pk.ecmas.extensions.workflow.GTWorkflowMessageObject;
import com.norlabex.services.processKernelInvocation.IProcessKernelInvoker;
import com.norlabex.services.processKernelInvocation.IProcessKernelInvokerFactory;
import com.norlabex.services.processKernelInvocation.ProcessKernelInvokerFactory;
import com.norlabex.systemProperties.SystemProperties;
import com.norlabex.workflow.common.WorkflowClientTest;
import com.norlabex.workflow.common.interfaces.IComplexSessionField;
import com.norlabex.workflow.common.interfaces.ISimpleSessionField;

import standin.rmi.InVmPortableRemoteObject;
import standin.workflow.WorkflowServer;

/**
 * Jobs that start from a procedure and reach outside servers through the project's script objects.
 */
public class ScriptObjectJobsTest
{
	/**
	 * Built anew before each test, so kernel sessions and session types set on it by one test do
	 * not leak into the next.
	 */
	private GtEvaluator evaluator;
	private ESObject thisObject;

	@Before
	public void setUp() throws Exception
	{
		// Override on the kernel's exception-handling compatibility flag, removed again by
		// clearInstance in tearDown.
		SystemProperties.setOverrideValue("kernel.backwardsCompatibility.exceptionHandling", "true");
		evaluator = new GtEvaluator();
		// The this-value of every call, with the evaluator's object prototype as its prototype.
		thisObject = new ObjectPrototype(evaluator.getObjectPrototype(), evaluator);
	}

	@After
	public void tearDown()
	{
		SystemProperties.clearInstance();
	}

	/**
	 * Compiles body into a function named proc with the given parameter names and calls it with
	 * the arguments bound by position, so parameters and arguments must match in number and order;
	 * a script error comes out as EcmaScriptException.
	 */
	private ESValue call(String body, String[] parameters, ESValue... arguments) throws EcmaScriptException
	{
		ParsedFunction function = new ParsedFunction("proc", parameters, body, "Test", null, 1);
		return function.makeSessionFunction(evaluator).callFunction(thisObject, arguments);
	}

	@Test
	public void workflowClientLogsInAndListsWork() throws Exception
	{
		// The server holds one message for the claims group, so listWork should give exactly one
		// item, Claims with activity assess.
		WorkflowServer server = new WorkflowServer();
		server.addUser("agent", "secret", "claims");
		server.create().createWorkflowMessage("Claims", "assess", "claims", null);
		WorkflowClientTest.useServer(server);
		// factory carries the class name of the naming factory, so the client's lookups reach the
		// server registered with useServer.
		String body = "var client = new GTWClient();\n"
				+ "client.setProperty('java.naming.factory.initial', factory);\n"
				+ "var loggedIn = client.login('agent', 'secret');\n"
				+ "var work = client.listWork();\n"
				+ "return loggedIn + ':' + work.size() + ':' + work.get(0).getWorkflowName() + '.' + work.get(0).getActivityName();";
		// Traced: login gives true, the list has size 1, and its first item gives Claims.assess.
		assertEquals("true:1:Claims.assess", call(body, new String[] {"factory"},
				new ESString(WorkflowClientTest.StandInContextFactory.class.getName())).toString());
	}

	/** A workflow server with one agent, and a kernel session that a work item made from a record needs */
	private void useWorkflowServerInASession()
	{
		WorkflowServer server = new WorkflowServer();
		server.addUser("agent", "secret", "claims");
		WorkflowClientTest.useServer(server);
		// Kernel session proxy: each method returns the zero value of a primitive return type, or
		// null for void and object types, so a work item can be made from a record without a
		// running kernel.
		evaluator.setKernelSession((IGtEvaluatorClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IGtEvaluatorClient.class}, (proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					// A one-slot array of a primitive type starts at that type's zero, which
					// Array.get returns boxed, for example 0 for int and false for boolean.
					return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
				}));
	}

	/** A work item made from a record holding a fraction is offered to the workflow */
	@Test
	public void workflowClientOffersAWorkItemMadeFromARecordHoldingAFraction() throws Exception
	{
		useWorkflowServerInASession();
		// The record gets 2.5 before the work item is made; assess:1 shows the item was created
		// and the server counts one piece of work.
		String body = "var client = new GTWClient();\n"
				+ "client.setProperty('java.naming.factory.initial', factory);\n"
				+ "client.login('agent', 'secret');\n"
				+ "claim.amount = 2.5;\n"
				+ "return client.createWorkItem('Claims', 'assess', 'claims', claim).getActivityName() + ':' + client.countWork();";
		assertEquals("assess:1", call(body, new String[] {"factory", "claim"},
				new ESString(WorkflowClientTest.StandInContextFactory.class.getName()),
				(ESValue) evaluator.newInstance(definition("Claim", "<NumberField name=\"amount\"/>"))).toString());
	}

	/** A work item made from a record holds the record's fields, a record in one of them too */
	@Test
	public void workflowClientKeepsTheFieldsOfTheRecordAWorkItemIsMadeFrom() throws Exception
	{
		useWorkflowServerInASession();
		String body = "var client = new GTWClient();\n"
				+ "client.setProperty('java.naming.factory.initial', factory);\n"
				+ "client.login('agent', 'secret');\n"
				+ "claim.ref = 'C7'; customer.name = 'Smith'; claim.customer = customer;\n"
				+ "return client.createWorkItem('Claims', 'assess', 'claims', claim);";
		// The script returns the work message wrapper; the Claim property at index 0 of its work
		// is the converted record, and its customer field is a nested complex field.
		IComplexSessionField claim = (IComplexSessionField) ((GTWorkflowMessageObject) call(body,
				new String[] {"factory", "claim", "customer"}, new ESString(WorkflowClientTest.StandInContextFactory.class.getName()),
				(ESValue) evaluator.newInstance(definition("Claim", "<StringField name=\"ref\"/><ObjectField name=\"customer\"/>")),
				(ESValue) evaluator.newInstance(definition("Customer", "<StringField name=\"name\"/>"))))
				.getWorkflowMessage().getWork().getPropertyIfAvailable("Claim", 0);
		assertEquals("C7", ((ISimpleSessionField) claim.getPropertyIfAvailable("ref", 0)).getValue());
		assertEquals("Smith", ((ISimpleSessionField) ((IComplexSessionField) claim.getPropertyIfAvailable("customer", 0))
				.getPropertyIfAvailable("name", 0)).getValue());
	}

	/** An XA queue session's queue session makes a sender on the broker's queue */
	@Test
	public void xaQueueSessionMakesSendersThroughItsQueueSession() throws Exception
	{
		// The vm transport starts an embedded broker on first connect; persistence and JMX are
		// off, so no server or files are needed.
		XAQueueConnection connection = new ActiveMQXAConnectionFactory("vm://jobs?broker.persistent=false&broker.useJmx=false")
				.createXAQueueConnection();
		try
		{
			// The wrapper is passed to the script as its connection argument.
			JMSXAQueueConnectionObject wrapper = new JMSXAQueueConnectionObject(evaluator);
			wrapper.setConnection(connection);
			String body = "var session = connection.createXAQueueSession().getQueueSession();\n"
					+ "return session.createSender(session.createQueue('orders')).getQueue().getQueueName();";
			assertEquals("orders", call(body, new String[] {"connection"}, wrapper).toString());
		}
		finally
		{
			// Closed in finally so the connection is released even when the assertion fails.
			connection.close();
		}
	}

	/** The broker answers one line per instance with the attribute values separated by commas */
	@Test
	public void brokerQueryKeepsEmptyAttributeValuesInPlace() throws Exception
	{
		// brokerMessage answers two lines, and the first line has an empty value between two
		// commas.
		final Object broker = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IBrokerSession.class},
				(proxy, method, args) -> method.getName().equals("brokerMessage") ? "o1,,EUR\no2,12,USD\n" : null);
		evaluator.setKernelSession((IGtEvaluatorClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IGtEvaluatorClient.class}, (proxy, method, args) -> {
					// Only getBrokerSession returns the broker proxy; every other method falls
					// back to type defaults.
					if (method.getName().equals("getBrokerSession")) return broker;
					Class<?> type = method.getReturnType();
					return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
				}));
		String body = "var rows = GTBroker.queryAllInstances('Order', 'id', 'total', 'currency');\n"
				+ "return rows.length + ':' + rows[0].length + ':' + rows[0][2] + ':' + rows[1][1];";
		// Traced: two lines give 2 rows, o1,,EUR splits into 3 values with the empty one kept, so
		// rows[0][2] is EUR, and rows[1][1] is 12.
		assertEquals("2:3:EUR:12", call(body, new String[0]).toString());
	}

	/**
	 * Wraps the field elements in an ObjectDefinition with the given name; fields goes in as raw
	 * XML, so it must be well-formed element text.
	 */
	private static ObjectDefinition definition(String name, String fields) throws Exception
	{
		return (ObjectDefinition) TestSupport.createObject("<ObjectDefinition name=\"" + name + "\"><InstanceFields>" + fields
				+ "</InstanceFields></ObjectDefinition>", "ObjectDefinition", ObjectDefinition::new);
	}

	/** The facts are instances of object definitions of the script's own: a fact with its list of fields */
	@Test
	public void ruleSetRegisteredFromAScriptRunsItsActions() throws Exception
	{
		// the events published are written to the platform's log
		CapturedLog log = new CapturedLog("Event on channel reportingEventServiceChannel");
		// Holds the parameter array of each procedure invocation so the asserts can check the
		// external-procedure action.
		final List<Object[]> calls = new ArrayList<Object[]>();
		// Installs a recording invoker factory and keeps the previous one, which the finally block
		// puts back.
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
		// One rule: an Order with total above 100 publishes BIG_ORDER, calls procedure notify on
		// Sales.Orders with the total, and yields the action processor's JSON.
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
		// The script registers the rule set under orders, builds one INPUT fact for Order with
		// total 250 and executes it; 250 is above 100, so the rule fires.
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
			// Expected: no errors, and the first returned action is the action processor's JSON.
			assertEquals("0:{\"queue\":\"review\"}", call(body, new String[] {"ruleSet", "fact", "field"}, new ESString(ruleSet),
					(ESValue) evaluator.newInstance(definition("Fact", "<StringField name=\"entityType\"/><StringField name=\"factType\"/>"
							+ "<StringField name=\"runtimePath\"/><ObjectField name=\"fieldList\"/>")),
					(ESValue) evaluator.newInstance(definition("FactField", "<StringField name=\"fieldName\"/>"
							+ "<StringField name=\"fieldType\"/><ObjectField name=\"fieldValue\"/>"))).toString());
			assertEquals(1, log.getEntries().size());
			assertTrue(log.getEntries().get(0), log.getEntries().get(0).contains("BIG_ORDER"));
			// Slot 1 of the recorded parameters holds the procedure name and slot 2 the argument
			// list, whose first value is the total 250 as a Double.
			assertEquals("notify", calls.get(0)[1]);
			assertEquals(Double.valueOf(250), ((List) calls.get(0)[2]).get(0));
		}
		finally
		{
			ProcessKernelInvokerFactory.setDefault(previous);
			log.close();
		}
	}

	/** A topic whose connection factory the naming service does not have is not built */
	@Test
	public void topicWithoutItsConnectionFactoryIsAScriptError() throws Exception
	{
		// A topic definition whose connection factory NoSuchFactory is not bound in the ActiveMQ
		// naming context at that provider URL.
		Object news = TestSupport.createObject("<TopicDefinition name=\"News\" topicName=\"news\" connectionFactory=\"NoSuchFactory\""
				+ " initialContextFactory=\"org.apache.activemq.jndi.ActiveMQInitialContextFactory\" providerURL=\"vm://topics?broker.persistent=false\"/>",
				"TopicDefinition", (node, converter) -> converter.elementToObject("TopicDefinition", node));
		try
		{
			// Constructing News must throw before the script's return is reached.
			call("var topic = new News();\nreturn 'built';", new String[] {"News"}, evaluator.lookupSessionType((TypeDefinition) news));
			fail("no error");
		}
		catch (EcmaScriptException e)
		{
			// The script error's message must name the factory that could not be found.
			assertTrue(e.getMessage(), e.getMessage().contains("NoSuchFactory"));
		}
	}

	/** The home of a bean with a method on two objects */
	public interface PairHome extends EJBHome
	{
		String pair(Object first, Object second) throws RemoteException;
	}

	/** The naming factory binds a pair home that answers with the two objects it was given */
	public static class PairContextFactory implements InitialContextFactory
	{
		public Context getInitialContext(Hashtable<?, ?> environment)
		{
			// The home answers pair with its two arguments joined by a comma, so two nulls come
			// back as null,null through string concatenation.
			Object home = Proxy.newProxyInstance(PairHome.class.getClassLoader(), new Class[] {PairHome.class},
					(proxy, method, args) -> method.getName().equals("pair") ? args[0] + "," + args[1] : null);
			// Every lookup returns that home whatever the name is; other Context methods return
			// null.
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class},
					(proxy, method, args) -> method.getName().equals("lookup") ? home : null);
		}
	}

	/** A null passed for an object and for a bean parameter of a bean home's procedure reaches the method as null */
	@Test
	public void nullForObjectAndBeanParametersOfABeanHomeIsPassedAsNull() throws Exception
	{
		// putIfAbsent keeps an implementation that is already configured; otherwise the in-VM
		// class handles narrowing of the looked-up home.
		System.getProperties().putIfAbsent("javax.rmi.CORBA.PortableRemoteObjectClass", InVmPortableRemoteObject.class.getName());
		// Makes new initial contexts use PairContextFactory; the finally block clears this again.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, PairContextFactory.class.getName());
		try
		{
			// Bean object Pairs with one class procedure, pair, which takes an object field and a
			// bean field.
			Object pairs = TestSupport.createObject("<EnterpriseJavaBeanObject name=\"Pairs\" EJBHomeLookupName=\"PairHome\" EJBHomeClassName=\""
					+ PairHome.class.getName() + "\" EJBObjectClassName=\"javax.ejb.EJBObject\"><ClassProcedures>"
					+ "<Procedure name=\"pair\"><ObjectField name=\"first\"/><BeanField name=\"second\"/></Procedure></ClassProcedures></EnterpriseJavaBeanObject>",
					"EnterpriseJavaBeanObject", (node, converter) -> converter.elementToObject("EnterpriseJavaBeanObject", node));
			// Each null must reach the home method as null, and concatenation then gives
			// null,null.
			assertEquals("null,null", call("return Pairs.pair(null, null);", new String[] {"Pairs"},
					evaluator.lookupSessionType((TypeDefinition) pairs)).toString());
		}
		finally
		{
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
	}
}
