/*
 * JUnit helpers for testing the string expression statements. Each helper seeds fields of
 * SAMPLE_RECORD in the shared test dictionary, builds the statement class by reflection through
 * its public constructor, executes it against the test context, and checks the field it wrote.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.ContextTestCase;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.ValueFromDictionary;

import java.lang.reflect.Constructor;

public abstract class GtStringTestCase extends ContextTestCase 
{
	public GtStringTestCase(String name)
	{
		super(name);
	}
    
protected void testStringExprOneArg(String origValue, Object expectedvalue, Class clazz) throws Exception
{
	m_dictionary.getItem("SAMPLE_RECORD", "aString").setValue(origValue);
	// The class under test must declare a public constructor taking exactly (DictionaryName,
	// IValue), or getConstructor throws NoSuchMethodException.
	Constructor classToTest = clazz.getConstructor(new Class[]{DictionaryName.class, IValue.class});
	SingleValueExpressionStatement s = (SingleValueExpressionStatement)classToTest.newInstance(new Object[]{
		new DictionaryName("SAMPLE_RECORD", "aString1"),
		new ValueFromDictionary("SAMPLE_RECORD.aString", m_dictionaryNameContext)});
	s.execute(m_context);
	// Compares the result as a string whatever the result item's type; the assertion message is
	// the same fixed text for every class tested.
	assertEquals("String should be all uppercase", expectedvalue, m_dictionary.getItem("SAMPLE_RECORD", "aString1").getValueAsString());
}

protected void doTestFinder(String str, String toFind, int expectedResult, Class clazz) throws Exception
{
	m_dictionary.getItem("SAMPLE_RECORD", "aString").setValue(str);
	m_dictionary.getItem("SAMPLE_RECORD", "aString2").setValue(toFind);
	Constructor classToTest = clazz.getConstructor(new Class[]{DictionaryName.class, IValue.class, IValue.class});
	DualValueExpressionStatement s = (DualValueExpressionStatement)classToTest.newInstance(new Object[]{
		new DictionaryName("SAMPLE_RECORD", "aNumber"),
		new ValueFromDictionary("SAMPLE_RECORD.aString", m_dictionaryNameContext),
		new ValueFromDictionary("SAMPLE_RECORD.aString2", m_dictionaryNameContext)});
	s.execute(m_context);
	// The result goes to the aNumber field and is read back as an integer, so finder positions
	// such as -1 or 5 compare directly.
	assertEquals(Integer.valueOf(expectedResult), Integer.valueOf(m_dictionary.getItem("SAMPLE_RECORD", "aNumber").getValueAsInteger()));
}

protected void doTestAsPlaceholderForUpdate(GtStringDualValue op)
{
try
{
	op.asPlaceholderForUpdate(m_context);
	// fail throws an assertion error, not a TplException, so it escapes the catch and fails the
	// test. The expected message must match the text thrown by GtStringDualValue.
	fail("asPlaceholderForUpdate should throw an exception");
}
catch (TplException te)
{
	assertEquals("Checking exception message", "asPlaceholderForUpdate not supported.", te.getMessage());
}
}

}
