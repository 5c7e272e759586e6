/*
 * Builds rule books from XML strings, converts them with Converter into RuleBook objects and
 * registers them through the JSR-94 provider manager, then runs stateful and stateless sessions
 * over the registered URL. The tests check firing order through the events, the assigned fields
 * and the unfired rules, plain objects held by handle, a function library loaded from a system
 * property, and the errors for a condition that does not parse and for an unknown URL. Each test
 * registers its rule book again, so no session depends on another test's state.
 */
package com.norlabex.bizrules.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.rules.Handle;
import javax.rules.RuleExecutionSetNotFoundException;
import javax.rules.RuleRuntime;
import javax.rules.RuleServiceProvider;
import javax.rules.RuleServiceProviderManager;
import javax.rules.StatelessRuleSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import FESI.Data.ESNumber;
import FESI.Data.ESString;

import com.norlabex.api.bizrules.IRuleSession;
import com.norlabex.api.bizrules.IStatefulSession;
import com.norlabex.bizrules.engine.api.NamedObject;
import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.RuleBook;
import com.norlabex.systemProperties.SystemProperties;

/**
 * A rule book of a release run through JSR-94 as RuleBookPrototype runs it: the provider
 * RSP_GT_01 registers the rule book as a rule execution set under its logical URL and a session is
 * created over that URL.
 */
public class RuleSessionTest
{
	/**
	 * The lower priority value fires first: gold, then discount, which enables vip; small never
	 * holds.
	 */
	private static final String ORDERS = "<RuleBook name='Orders' logicalUrl='rules/Orders'>"
			+ "<InstanceFields><NumberField name='amount'/><StringField name='category'/>"
			+ "<NumberField name='discount'/><StringField name='level'/></InstanceFields>"
			+ rule("discount", 2, "amount &gt; 100", "discount", "amount * 0.1", "Discounted")
			+ rule("gold", 1, "category = \"gold\"", "level", "\"gold\"", "Gold")
			+ rule("vip", 3, "discount &gt;= 20 AND level = \"gold\"", "level", "\"vip\"", "Vip")
			+ rule("small", 0, "amount &lt; 10", "level", "\"small\"", "Small")
			+ "</RuleBook>";

	/**
	 * Emits one Rule element with the condition as element text, so comparison signs must already
	 * be written as XML entities; the assign target and the event name go into attributes.
	 */
	private static String rule(String name, int priority, String condition, String field, String value, String event)
	{
		return "<Rule name='" + name + "' priority='" + priority + "'>"
				+ "<RuleBookCondition>" + condition + "</RuleBookCondition>"
				+ "<AssignAction fieldName='" + field + "'>" + value + "</AssignAction>"
				+ "<EventAction name='" + event + "'/></Rule>";
	}

	private RuleRuntime register(String ruleBookXml) throws Exception
	{
		Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(ruleBookXml))).getDocumentElement();
		RuleBook ruleBook = (RuleBook) new Converter().elementToObject("RuleBook", element);
		// Registers the provider class under RSP_GT_01 on every call, then registers the execution
		// set under the book's logicalUrl, for example rules/Orders, which createRuleSession must
		// name.
		RuleServiceProviderManager.registerRuleServiceProvider("RSP_GT_01", GTRuleServiceProvider.class);
		RuleServiceProvider provider = RuleServiceProviderManager.getRuleServiceProvider("RSP_GT_01");
		provider.getRuleAdministrator().registerRuleExecutionSet(ruleBook.getLogicalUrl(), new RuleSet(ruleBook), null);
		return provider.getRuleRuntime();
	}

	@Test
	public void statefulSessionFiresTheRulesThatHoldInPriorityOrder() throws Exception
	{
		IStatefulSession session = (IStatefulSession) register(ORDERS).createRuleSession("rules/Orders", null,
				RuleRuntime.STATEFUL_SESSION_TYPE);
		// With amount 250 and category gold: gold sets level to gold, discount sets 250 * 0.1 =
		// 25, and vip then holds because 25 >= 20 and level is gold, leaving level vip; small
		// needs an amount under 10.
		session.addObjectAs("amount", ESNumber.valueOf(250));
		session.addObjectAs("category", new ESString("gold"));
		session.executeRules();

		assertEquals(Arrays.asList("Gold", "Discounted", "Vip"), session.getEvents());
		assertEquals(25.0, session.getObjectAs("discount").doubleValue(), 1e-9);
		assertEquals("vip", session.getObjectAs("level").toString());
		assertEquals(Arrays.asList("small"), session.getUnableToFire());
		assertEquals(3, session.getFired().size());
	}

	@Test
	public void objectAddedBesideTheFieldsIsReturnedByItsHandle() throws Exception
	{
		IStatefulSession session = (IStatefulSession) register(ORDERS).createRuleSession("rules/Orders", null,
				RuleRuntime.STATEFUL_SESSION_TYPE);
		// A plain object added without a field name is reachable only through the handle that
		// addObject returns.
		Handle handle = session.addObject("north");
		assertEquals("north", session.getObject(handle));
		try
		{
			// The name asked for is "class java.lang.String", which no InstanceFields entry
			// declares.
			session.getObjectAs(String.class.toString());
			fail("an object that is no field was read as a field");
		}
		catch (IllegalArgumentException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("has not been declared as a field"));
		}
	}

	@Test
	public void statelessRunSetsTheNamedObjectsAndFires() throws Exception
	{
		StatelessRuleSession session = (StatelessRuleSession) register(ORDERS).createRuleSession("rules/Orders", null,
				RuleRuntime.STATELESS_SESSION_TYPE);
		// Amount 150 gives discount 15, so Discounted fires while vip fails at 15 >= 20, and
		// category silver keeps gold from firing.
		session.executeRules(Arrays.asList(new NamedObject("amount", ESNumber.valueOf(150)),
				new NamedObject("category", new ESString("silver"))));

		assertEquals(Arrays.asList("Discounted"), ((IRuleSession) session).getEvents());
	}

	/** A function library method of the rule condition '@twice(amount) > 100'. */
	public static Double twice(Double amount)
	{
		return amount * 2;
	}

	@Test
	public void functionTakingADoubleIsCalledWithAWholeNumber() throws Exception
	{
		// The library file names this test class and its twice function, so the rule condition
		// calls the static method above.
		File libraries = File.createTempFile("libraries", ".xml");
		Files.write(libraries.toPath(), ("<libraries><library class='" + RuleSessionTest.class.getName()
				+ "'><function name='twice'/></library></libraries>").getBytes("UTF-8"));
		// The property is overridden only for this test; the finally block resets it to null and
		// deletes the file, so later tests load no library.
		SystemProperties.setOverrideValue("kernel.rulesengine.functionlibraries", libraries.toURI().toString());
		try
		{
			IStatefulSession session = (IStatefulSession) register("<RuleBook name='Twice' logicalUrl='rules/Twice'>"
					+ "<InstanceFields><NumberField name='amount'/><StringField name='level'/></InstanceFields>"
					+ rule("twice", 1, "@twice(amount) &gt; 100", "level", "\"doubled\"", "Doubled") + "</RuleBook>")
					.createRuleSession("rules/Twice", null, RuleRuntime.STATEFUL_SESSION_TYPE);
			// 60 reaches twice as a Double and gives 120, which is above 100, so the rule fires
			// and records Doubled.
			session.addObjectAs("amount", ESNumber.valueOf(60));
			session.executeRules();

			assertEquals(Arrays.asList("Doubled"), session.getEvents());
		}
		finally
		{
			SystemProperties.setOverrideValue("kernel.rulesengine.functionlibraries", null);
			libraries.delete();
		}
	}

	@Test
	public void conditionThatDoesNotParseIsReported() throws Exception
	{
		// The condition "amount >" lacks a right side; registering still succeeds, and the error
		// comes from createRuleSession, quoting the condition with > unescaped.
		RuleRuntime runtime = register("<RuleBook name='Broken' logicalUrl='rules/Broken'>"
				+ "<InstanceFields><NumberField name='amount'/></InstanceFields>"
				+ rule("bad", 1, "amount &gt;", "amount", "1", "Bad") + "</RuleBook>");
		try
		{
			runtime.createRuleSession("rules/Broken", null, RuleRuntime.STATEFUL_SESSION_TYPE);
			fail("no error");
		}
		catch (IllegalArgumentException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("amount >"));
		}
	}

	@Test
	public void sessionOverAnUnregisteredRuleBookIsRefused() throws Exception
	{
		RuleRuntime runtime = register(ORDERS);
		try
		{
			// rules/Unknown was never registered while rules/Orders was, so the failure concerns
			// the URL alone.
			runtime.createRuleSession("rules/Unknown", null, RuleRuntime.STATEFUL_SESSION_TYPE);
			fail("a session was created without its rules");
		}
		catch (RuleExecutionSetNotFoundException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("rules/Unknown"));
		}
	}
}
