/*
 * Tests script execution in a GtEvaluator and the script-facing objects it exposes. Most tests go
 * through call, which parses a body with ParsedFunction, turns it into a session function of the
 * test's evaluator and calls it on thisObject. A fresh evaluator and this object are made before
 * each test, and the settings overrides are cleared after it. Kernel sessions, locators and
 * controller-like collaborators are supplied as dynamic proxies that answer only what a test
 * needs. Other tests drive prototypes directly: session data JSON, serialized type prototypes,
 * list selection, and type lookups built from XML by TestSupport.
 */
package com.norlabex.pk.ecmas.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.EcmaScriptParseException;

import com.norlabex.bpd.testing.TestSupport;
import com.norlabex.common.bpd.base.GTObjectType;
import com.norlabex.common.bpd.base.ILocator;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.RuleBook;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.implementation.ObjectDefinition;
import com.norlabex.common.client.grasp.EventType;
import com.norlabex.pk.bpd.grasp.GraspEvent;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.json.JSONToESConverter;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

/**
 * Procedures run as the kernel runs them: parsed by ParsedFunction, made into a session function
 * of a GtEvaluator and called on a this object.
 */
public class GtEvaluatorScriptTest
{
	/**
	 * Each test gets a new evaluator, so global types and properties set by one test do not reach
	 * the next.
	 */
	private GtEvaluator evaluator;
	private ESObject thisObject;

	@Before
	public void setUp() throws Exception
	{
		// Script errors reach the caller as they are, instead of going to the session's handlers.
		SystemProperties.setOverrideValue("kernel.backwardsCompatibility.exceptionHandling", "true");
		evaluator = new GtEvaluator();
		// thisObject carries the property label = "L", which scripts read as this.label. The
		// property's hash code is passed alongside its name, as FESI property lookups take it.
		thisObject = new ObjectPrototype(evaluator.getObjectPrototype(), evaluator);
		thisObject.putProperty("label", new ESString("L"), "label".hashCode());
	}

	@After
	public void tearDown()
	{
		// Drops the override set in setUp and any set by a test.
		SystemProperties.clearInstance();
	}

	/**
	 * The function is always named proc in "Test" with its first line numbered 1. That is why the
	 * line numbers the tests assert match the lines of the body.
	 */
	private ESValue call(String body, String[] parameters, ESValue... arguments) throws EcmaScriptException
	{
		ParsedFunction function = new ParsedFunction("proc", parameters, body, "Test", null, 1);
		return function.makeSessionFunction(evaluator).callFunction(thisObject, arguments);
	}

	@Test
	public void procedureWithVariablesFunctionsLoopsConditionsAndObjects() throws Exception
	{
		String body = "var total = 0;\n"
				+ "var o = new Object();\n"
				+ "o.count = 0;\n"
				+ "for (var i = 1; i <= n; i++) {\n"
				+ "  if (i % 2 == 0) { total += i; o['count']++; } else continue;\n"
				+ "}\n"
				+ "var s = 'x';\n"
				+ "while (s.length < 3) s = s + 'y';\n"
				+ "o.twice = new Function('v', 'return v * 2');\n"
				+ "return o.twice(total) + ':' + o.count + ':' + s + ':' + this.label + ':' + Math.max(n, 4);";
		// With n = 10 the even numbers 2, 4, 6, 8 and 10 add to 30 over 5 passes, and twice(30) =
		// 60. s grows from x to xy to xyy, this.label is L and Math.max(10, 4) = 10, giving
		// 60:5:xyy:L:10.
		assertEquals("60:5:xyy:L:10", call(body, new String[] {"n"}, ESNumber.valueOf(10)).toString());
	}

	@Test
	public void newOnProjectPrototypeFoundByGlobalLookup() throws Exception
	{
		String body = "var pair = new GTNameValuePair();\n"
				+ "pair.name = 'key';\n"
				+ "pair.value = 7;\n"
				+ "return pair.name + '=' + pair.value;";
		assertEquals("key=7", call(body, new String[0]).toString());
	}

	@Test
	public void callIntoProjectObjectFoundByGlobalLookup() throws Exception
	{
		String body = "return new GTRegularExpression('[0-9]+').substituteAll(text, '#', 0);";
		// "[0-9]+" matches "1" and "22" as two matches, so "a1b22" becomes "a#b#".
		assertEquals("a#b#", call(body, new String[] {"text"}, new ESString("a1b22")).toString());
	}

	@Test
	public void escalationTimeoutIsReadBackAsSet() throws Exception
	{
		String body = "var escalation = new GTEscalateAction();\n"
				+ "var before = escalation.secondaryTimeout;\n"
				+ "escalation.secondaryTimeout = 1.5;\n"
				+ "return before + ':' + escalation.secondaryTimeout;";
		// The timeout reads null before it is set, then 1.5 after.
		assertEquals("null:1.5", call(body, new String[0]).toString());
	}

	@Test
	public void eachStatementReportsItsLineToTheKernelSession() throws Exception
	{
		final List<Object> positions = new ArrayList<Object>();
		// The proxy records the first argument of each setPosition call. For other methods it
		// returns the default of a primitive return type (0 or false, read from a new one-element
		// array) and null otherwise, so callers never unbox a null.
		evaluator.setKernelSession((IGtEvaluatorClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IGtEvaluatorClient.class}, (proxy, method, args) -> {
					if (method.getName().equals("setPosition")) positions.add(args[0]);
					Class<?> type = method.getReturnType();
					return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
				}));
		call("var a = 1;\nif (a == 1) {\n  a = 2;\n}\nreturn a;", new String[0]);
		assertEquals(Arrays.<Object>asList(1, 2, 3, 5), positions);
	}

	@Test
	public void sessionWithoutInitialParametersListsNone() throws Exception
	{
		// The same answer-nothing session as above, without recording. A session that answers null
		// for its initial parameters should still give an empty list.
		evaluator.setKernelSession((IGtEvaluatorClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IGtEvaluatorClient.class}, (proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
				}));
		assertEquals("0", call("return GTSystem.getInitialParameters().size();", new String[0]).toString());
	}

	@Test
	public void scriptErrorIsReportedWithItsLine() throws Exception
	{
		try
		{
			call("var a = new Object();\n\nvar b = a.missing.deeper;\nreturn b;", new String[0]);
			fail("no error");
		}
		catch (EcmaScriptException e)
		{
			assertEquals(3, e.getLineNumber());
		}
	}

	@Test
	public void unfinishedProcedureIsAnIncompleteParseError() throws Exception
	{
		try
		{
			// The open parenthesis leaves the expression unfinished, so the parse error is marked
			// incomplete rather than simply wrong.
			call("var a = (1 +", new String[0]);
			fail("no error");
		}
		catch (EcmaScriptParseException e)
		{
			assertTrue(e.isIncomplete());
		}
	}

	@Test
	public void jsonArrayBecomesAScriptArrayOfItsOwnElements() throws Exception
	{
		ESValue array = new JSONToESConverter(evaluator, true).convertJSONEncodedString("[7]");
		// The array holds only its one element, giving length 1 and a[0] = 7.
		assertEquals("1:7", call("return a.length + ':' + a[0];", new String[] {"a"}, array).toString());
	}

	@Test
	public void sessionDataReadFromJsonIsWrittenBackBeforeAnyAttributeIsRead() throws Exception
	{
		GTSessionDataPrototype data = new GTSessionDataPrototype(evaluator);
		data.fromJson("{\"a\":1,\"b\":\"x\"}");
		// Reading back straight after fromJson must give the same JSON, keys in the same order and
		// the number kept as a number.
		assertEquals("{\"a\":1,\"b\":\"x\"}", data.toJson());
	}

	/** A prototype writes its type's address ahead of its fields; read back, it is bound to that type again */
	@Test
	public void prototypeReadBackThroughItsOwnStreamIsBoundToItsType() throws Exception
	{
		final ObjectDefinition order = (ObjectDefinition) TestSupport.createObject("<ObjectDefinition name=\"Order\" logicalUrl=\"Shop.Order\"/>",
				"ObjectDefinition", ObjectDefinition::new);
		TypeDefinitionPrototype written = new TypeDefinitionPrototype();
		written.setTypeDefinition(order);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(written);
		}
		// the locator of a release that holds the type at that address
		ILocator previous = Locator.overrideInstance((ILocator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ILocator.class},
				(proxy, method, args) -> method.getName().equals("validateDefinition") ? args[0]
						: method.getName().equals("findQualifiedTypeDefinition") && "Shop.Order".equals(args[0]) ? order : null));
		try
		{
			// Reading goes through the stream of a prototype bound to this evaluator. That binding
			// is what lets the read prototype find its constructor.
			TypeDefinitionPrototype read = (TypeDefinitionPrototype) new TypeDefinitionPrototype(evaluator)
					.getObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
			assertSame(order, read.getTypeDefinition());
			assertSame(evaluator.lookupSessionType(order), read.getConstructor());
		}
		finally
		{
			Locator.overrideInstance(previous);
		}
	}

	@Test
	public void movingASelectionUpStopsUnderItemsThatCannotMove() throws Exception
	{
		String body = "list.add('a'); list.add('b'); list.add('c'); list.add('d');\n"
				+ "list.selectItem(0); list.selectItem(1); list.selectItem(3);\n"
				+ "list.moveSelectionUp(2);\n"
				+ "return list.get(0) + list.get(1) + list.get(2) + list.get(3);";
		// With a, b and d selected, a and b are already at the top and cannot move. d moves up
		// once and stops under b instead of moving two places, giving abdc.
		assertEquals("abdc", call(body, new String[] {"list"}, evaluator.newGTList()).toString());
	}

	@Test
	public void listControlSelectsOnATrueChangeAndDeselectsOnAFalseOne() throws Exception
	{
		ListDefinitionPrototype list = (ListDefinitionPrototype) evaluator.newGTList();
		list.add(new ESString("a"));
		list.add(new ESString("b"));
		GraspEvent event = new GraspEvent();
		event.setEventType(EventType.INPUT_CHANGED);
		// Sub-object 1 addresses the list's second item, b.
		event.setSubObjectID(1);
		event.setParam1("true");
		GTListControl.onSelectionEventImpl(event, list);
		assertTrue(list.isSelected(1));
		event.setParam1("false");
		GTListControl.onSelectionEventImpl(event, list);
		assertFalse(list.isSelected(1));
	}

	/** A class field the bean class lacks cannot be set, and the script is told so */
	@Test
	public void staticPropertyMissingOnTheBeanClassIsAScriptError() throws Exception
	{
		// The bean class is java.util.ArrayList, which has no static label field. The assignment
		// to the class field must therefore fail with a message naming label.
		Object bag = TestSupport.createObject("<JavaBeanObject name=\"Bag\"><JavaBeanObjectDescriptor className=\"java.util.ArrayList\"/>"
				+ "<ClassFields><StringField name=\"label\"/></ClassFields></JavaBeanObject>", "JavaBeanObject",
				(node, converter) -> converter.elementToObject("JavaBeanObject", node));
		try
		{
			call("Bag.label = 'x';", new String[] {"Bag"}, evaluator.lookupSessionType((TypeDefinition) bag));
			fail("no error");
		}
		catch (EcmaScriptException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("label"));
		}
	}

	/** A bean with a static field */
	public static class Labelled
	{
		/**
		 * A public static field can be set by the bean type. Its value persists for the rest of
		 * the JVM once a test sets it.
		 */
		public static String label;
	}

	/** The initial value of a bean type's class field is written to the bean's static field */
	@Test
	public void beanTypeSetsItsClassFieldInitialValue() throws Exception
	{
		Object labelled = TestSupport.createObject("<JavaBeanObject name=\"Labelled\"><JavaBeanObjectDescriptor className=\"" + Labelled.class.getName() + "\"/>"
				+ "<ClassFields><StringField name=\"label\"><StringField_loc><JavascriptFunction>return 'a';</JavascriptFunction></StringField_loc></StringField>"
				+ "</ClassFields></JavaBeanObject>", "JavaBeanObject", (node, converter) -> converter.elementToObject("JavaBeanObject", node));
		// Only the type lookup runs here, and the class field's initial value 'a' is written
		// during it.
		evaluator.lookupSessionType((TypeDefinition) labelled);
		assertEquals("a", Labelled.label);
	}

	/** The class procedures of a superclass are listed also for a type that has none of its own */
	@Test
	public void objectTypeWithoutClassProceduresListsItsSuperclasses() throws Exception
	{
		// Base has exactly one class procedure, make. It is embedded as Derived's superclass, so
		// Derived should list 1 although it declares none.
		String base = "<ObjectDefinition name=\"Base\"><ClassProcedures><Procedure name=\"make\">return 1;</Procedure></ClassProcedures></ObjectDefinition>";
		ObjectDefinition derived = (ObjectDefinition) TestSupport.createObject("<ObjectDefinition name=\"Derived\"><Superclass name=\"Base\">"
				+ base + "</Superclass></ObjectDefinition>", "ObjectDefinition", ObjectDefinition::new);
		// The GTObjectType constructor is fetched from the evaluator's globals, and doConstruct
		// turns the definition into the type object the script receives.
		GTObjectTypeConstructor types = (GTObjectTypeConstructor) evaluator.lookupGlobal(GTObjectType.getESClassname(), GTObjectType.getESClassname().hashCode());
		assertEquals("1", call("return type.getStaticProcedures().size();", new String[] {"type"}, types.doConstruct(derived)).toString());
	}

	/** clear first reads the session's pending JSON, so what it held is cleared too */
	@Test
	public void sessionDataClearedBeforeItsJsonIsReadKeepsNoAttribute() throws Exception
	{
		GTSessionDataPrototype data = new GTSessionDataPrototype(evaluator);
		data.fromJson("{\"a\":1}");
		// clear is called through the prototype's own property, as a script would call it.
		data.getPrototype().getProperty("clear", "clear".hashCode()).callFunction(data, new ESValue[0]);
		assertEquals("{}", data.toJson());
	}

	@Test
	public void updateClientWithoutAClientIsAScriptError() throws Exception
	{
		try
		{
			// No kernel session is set on this evaluator, so updateClient has no client to reach.
			call("GTSystem.updateClient();", new String[0]);
			fail("no error");
		}
		catch (EcmaScriptException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("no Client"));
		}
	}

	/** A rule book whose rule does not parse is not made: the script is told why */
	@Test
	public void ruleBookWhoseRuleDoesNotParseIsAScriptError() throws Exception
	{
		// The condition is escaped in the XML, so the rule reads "amount >", which has no
		// right-hand side and does not parse.
		RuleBook broken = (RuleBook) TestSupport.createObject("<RuleBook name=\"Broken\" logicalUrl=\"rules/Broken\">"
				+ "<InstanceFields><NumberField name=\"amount\"/></InstanceFields>"
				+ "<Rule name=\"bad\" priority=\"1\"><RuleBookCondition>amount &gt;</RuleBookCondition></Rule></RuleBook>",
				"RuleBook", (node, converter) -> converter.elementToObject("RuleBook", node));
		try
		{
			evaluator.lookupSessionType(broken).doConstruct(null, new ESValue[0]);
			fail("no error");
		}
		catch (EcmaScriptException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("amount >"));
		}
	}

	/** A script number on a bound of a decimal range lies in the range */
	@Test
	public void scriptNumberOnADecimalRangeBoundIsValid() throws Exception
	{
		Object tenths = TestSupport.createObject("<RangeSubtypeDefinition name=\"Tenths\"><DecimalField name=\"value\"/>"
				+ "<Range start=\"0.1\" end=\"0.1\"/></RangeSubtypeDefinition>", "RangeSubtypeDefinition",
				(node, converter) -> converter.elementToObject("RangeSubtypeDefinition", node));
		// The range starts and ends at 0.1, so only a value equal to that bound can pass. The
		// script's number 0.1 must compare equal to the decimal bound.
		assertEquals("true", call("return Tenths.isValid(0.1);", new String[] {"Tenths"}, evaluator.lookupSessionType((TypeDefinition) tenths)).toString());
	}

	/** A file of the folder that can't be read fails the jar instead of being left out of it */
	@Test
	public void jarOfAFolderWithAFileThatCannotBeReadIsAScriptError() throws Exception
	{
		Path folder = Files.createTempDirectory("jarSource");
		Files.write(folder.resolve("a.txt"), "a".getBytes());
		// The link points at a file that does not exist, so b.txt shows up in the folder's listing
		// but cannot be read.
		Files.createSymbolicLink(folder.resolve("b.txt"), folder.resolve("gone.txt"));
		try
		{
			call("GTZip.createJarFromDirectory(folder, folder, 'p=1', folder, new Array(), 'out.jar');", new String[] {"folder"},
					new ESString(folder.toString()));
			fail("no error");
		}
		catch (EcmaScriptException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("b.txt"));
		}
		finally
		{
			// Paths are deleted deepest first, so the files go before the folder. Deleting the
			// link removes only the link.
			try (Stream<Path> paths = Files.walk(folder))
			{
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}
}
