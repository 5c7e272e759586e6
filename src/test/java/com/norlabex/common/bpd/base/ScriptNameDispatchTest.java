/*
 * Runs short script bodies through a GtEvaluator as session functions and checks how built-in GT
 * classes are reached by name. Correct class, method and constant names work. A misspelt method
 * fails with an EcmaScriptException naming it, and a misspelt constant reads as undefined.
 */
package com.norlabex.common.bpd.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ParsedFunction;
import com.norlabex.systemProperties.SystemProperties;

/**
 * Scripts reach the built-in objects by the names and name hashes of the GT* descriptors: a
 * global found by its script class name, then an instance method, a static method and a constant
 * dispatched on their hashes.
 */
public class ScriptNameDispatchTest
{
	private GtEvaluator evaluator;
	private ESObject thisObject;

	@Before
	public void setUp() throws Exception
	{
		// Set before the evaluator is built, and cleared again in tearDown.
		SystemProperties.setOverrideValue("kernel.backwardsCompatibility.exceptionHandling", "true");
		evaluator = new GtEvaluator();
		thisObject = new ObjectPrototype(evaluator.getObjectPrototype(), evaluator);
	}

	@After
	public void tearDown()
	{
		SystemProperties.clearInstance();
	}

	private ESValue run(String body) throws EcmaScriptException
	{
		// Wraps the body in a function with no parameters and calls it with thisObject as its
		// this.
		ParsedFunction function = new ParsedFunction("proc", new String[0], body, "Test", null, 1);
		return function.makeSessionFunction(evaluator).callFunction(thisObject, new ESValue[0]);
	}

	@Test
	public void instanceStaticAndConstantReached() throws Exception
	{
		// Class names are taken from getESClassname, so the script uses the names the descriptors
		// give it; 1.25 plus 2 gives 3.25, and the Base64 of abc is YWJj.
		String body = "var sum = new " + DecimalField.getESClassname() + "('1.25').add(new GTDecimal('2'));\n"
				+ "return sum.toString() + '|' + " + GTBase64.getESClassname() + ".encode('abc') + '|' + "
				+ GTSorter.getESClassname() + ".DESCENDING;";
		assertEquals("3.25|YWJj|2", run(body).toString());
	}

	@Test
	public void wrongNamesAreRefused() throws Exception
	{
		try
		{
			run("return new GTDecimal('1').addd(new GTDecimal('2'));");
			fail("a misspelt instance method was called");
		}
		catch (EcmaScriptException expected)
		{
			assertTrue(expected.getMessage(), expected.getMessage().contains("addd"));
		}
		// A misspelt constant is not an error: it is simply absent.
		assertEquals("undefined", run("return typeof GTSorter.DESCENDNG;").toString());
		try
		{
			run("return GTBase64.encod('abc');");
			fail("a misspelt static method was called");
		}
		catch (EcmaScriptException expected)
		{
			assertTrue(expected.getMessage(), expected.getMessage().contains("encod"));
		}
	}
}
