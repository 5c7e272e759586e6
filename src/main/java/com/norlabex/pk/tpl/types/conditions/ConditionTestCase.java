/*
 * Shared test scenarios for binary field conditions. Each test writes values into fields of
 * SAMPLE_RECORD and SECOND_RECORD in the inherited m_dictionary, builds the condition under test
 * through the subclass's createCondition, and checks the result against what the subclass's
 * getResult says for that test's name. One subclass per operator can therefore reuse every
 * scenario: equality, ordering and null handling for strings, integers, doubles, decimals, dates
 * and records. Further tests cover first-table reporting, join-condition filtering, and
 * fetch-condition rendering with placeholders.
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.common.tpl.parser.ParseException;
import com.norlabex.pk.ecmas.extensions.IRecord;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.tpl.dictionary.ContextTestCase;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.StringDictionaryValue;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.LiteralValue;
import com.norlabex.pk.tpl.types.NullValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.ValueFromDictionary;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public abstract class ConditionTestCase extends ContextTestCase
{
	public ConditionTestCase(String name)
	{
		super(name);
	}

	/**
	 * Expected outcome for each scenario, looked up by the exact test-name string that
	 * checkCondition receives, so renaming or adding a test means updating every subclass's
	 * mapping as well.
	 */
	protected abstract boolean getResult(String nameOfTestCase);
	/**
	 * In this class lhs is always a parsed field name, while rhs is a LiteralValue,
	 * NullValue.theNull or a ValueFromDictionary naming a SECOND_RECORD field.
	 */
	protected abstract Condition createCondition(DictionaryName lhs,
                                                 IValue rhs);

	protected void checkCondition(Condition condition, String nameOfTestCase)
			throws TplException
	{
		// The condition is evaluated against the inherited m_context, and the message carries both
		// the test name and the expected value, so a failure shows which scenario broke and which
		// way.
		boolean expectedResult = getResult(nameOfTestCase);
		assertEquals(nameOfTestCase + " should be " + expectedResult, expectedResult, condition.evaluate(m_context));
	}

	private void executeStringComparison(String lhsValue, String rhsValue, String testName) throws TplException
	{
		// The LHS item is fetched through the same parsed name that is later handed to
		// createCondition, so the value set on it belongs to the field the condition's left side
		// names.
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aString",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		lhs.setValue(lhsValue);
		IDictionaryItem rhs = m_dictionary.getItem("SECOND_RECORD","aString");
		rhs.setValue(rhsValue);
		// The right side is passed as a reference to SECOND_RECORD.aString rather than as the
		// string itself, so the condition gets the value through that field name.
		Condition condition = createCondition(namedLHS, new ValueFromDictionary("SECOND_RECORD.aString",m_dictionaryNameContext));
		checkCondition(condition, testName);
	}

	public void testTwoStringDictionaryItemsEqual() throws Exception
	{
		executeStringComparison("Blah", "Blah", "testTwoStringDictionaryItemsEqual");
	}

	public void testTwoStringDictionaryItemsLessThan() throws Exception
	{
		// "Blaah" and "Blah" first differ at index 3, where 'a' precedes 'h', so the LHS sorts
		// lower even though it is the longer string.
		executeStringComparison("Blaah", "Blah", "testTwoStringDictionaryItemsLessThan");
	}

	public void testTwoStringDictionaryItemsGreater() throws Exception
	{
		// 'Z' follows 'B' at the first character, so the LHS sorts higher without looking further.
		executeStringComparison("Zulu", "Blat", "testTwoStringDictionaryItemsGreater");
	}



	/**
	 * Same shape as the string helper, but on the aInteger fields of both records.
	 */
	private void executeIntegerComparison(int lhsValue, int rhsValue, String testname) throws TplException
	{
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aInteger",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		lhs.setValue(lhsValue);
		IDictionaryItem rhs = m_dictionary.getItem("SECOND_RECORD","aInteger");
		rhs.setValue(rhsValue);
		Condition condition = createCondition(namedLHS, new ValueFromDictionary("SECOND_RECORD.aInteger",m_dictionaryNameContext));
		checkCondition(condition, testname);
	}

	public void testTwoIntegerDictionaryItemsEqual() throws Exception
	{
		executeIntegerComparison(123, 123, "testTwoIntegerDictionaryItemsEqual");
	}

	public void testTwoIntegerDictionaryItemsLessThan() throws Exception
	{
		executeIntegerComparison(122, 123, "testTwoIntegerDictionaryItemsLessThan");
	}

	public void testTwoIntegerDictionaryItemsGreaterThan() throws Exception
	{
		executeIntegerComparison(124, 123, "testTwoIntegerDictionaryItemsGreaterThan");
	}

	public void testIntegerComparisonWithNullDictionaryItem() throws Exception
	{
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aInteger",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		// The integer field receives a double, 128.0, and only the right-hand field is nulled, so
		// this checks a non-null value against a null field.
		lhs.setValue(128.0);
		IDictionaryItem rhs = m_dictionary.getItem("SECOND_RECORD","aInteger");
		rhs.setAsNull();
		Condition condition = createCondition(namedLHS, new ValueFromDictionary("SECOND_RECORD.aInteger",m_dictionaryNameContext));
		checkCondition(condition, "testIntegerComparisonWithNullDictionaryItem");
	}

	/**
	 * Only the LHS field is set here; the right side is raw literal text, not a dictionary item.
	 */
	private void executeIntegerVsLiteralComparison(int lhsValue, String rhsValue, String testName) throws TplException, ParseException
	{
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aInteger",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		lhs.setValue(lhsValue);
		Condition condition = createCondition(namedLHS, new LiteralValue(rhsValue));
		checkCondition(condition, testName);
	}

	public void testIntegerDictionaryItemEqualsLiteral() throws Exception
	{
		executeIntegerVsLiteralComparison(12425, "12425", "testIntegerDictionaryItemEqualsLiteral");
	}

	public void testIntegerDictionaryItemGreaterThanLiteral() throws Exception
	{
		// As text "12426" sorts before "2425", but as a number 12426 is larger, so the expected
		// result tells a numeric comparison apart from a string one.
		executeIntegerVsLiteralComparison(12426, "2425", "testIntegerDictionaryItemGreaterThanLiteral");
	}

	public void testIntegerDictionaryItemLessThanLiteral() throws Exception
	{
		// Likewise 2424 is numerically smaller than 12425, while "2424" sorts after "12425" as
		// text.
		executeIntegerVsLiteralComparison(2424, "12425", "testIntegerDictionaryItemLessThanLiteral");
	}


	private void executeFloatVsDecimalComparison(double lhsValue, BigDecimal rhsValue, String testName)
			throws TplException
			{
		// The left field is aNumber, set from a double, and the right is aDecimal, set from a
		// BigDecimal, so each side holds a different numeric type.
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aNumber",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		lhs.setValue(lhsValue);
		IDictionaryItem rhs = m_dictionary.getItem("SECOND_RECORD","aDecimal");
		rhs.setValue(rhsValue);
		Condition condition = createCondition(namedLHS, new ValueFromDictionary("SECOND_RECORD.aDecimal",m_dictionaryNameContext));
		checkCondition(condition, testName);
			}

	public void testFloatDictionaryItemEqualsDecimal() throws Exception
	{
		// The double 12425.678 is a binary approximation, while a BigDecimal built from the text
		// holds those decimal digits exactly, so this case exercises how the comparison reconciles
		// the two types.
		executeFloatVsDecimalComparison(12425.678, new BigDecimal("12425.678"),
		"testFloatDictionaryItemEqualsDecimal");
	}

	public void testFloatDictionaryItemLessThanDecimal() throws Exception
	{
		// The 0.001 gap here and the 0.003 gap in the next test are far larger than a double's
		// spacing near 12425, which is 2^-39, about 1.8e-12, so neither ordering depends on
		// rounding.
		executeFloatVsDecimalComparison(12425.677, new BigDecimal("12425.678"),
		"testFloatDictionaryItemLessThanDecimal");
	}

	public void testFloatDictionaryItemGreaterThanDecimal() throws Exception
	{
		executeFloatVsDecimalComparison(12425.681, new BigDecimal("12425.678"),
		"testFloatDictionaryItemGreaterThanDecimal");
	}


	private void executeFloatVsFloatComparison(double lhsValue, double rhsValue, String testName)
			throws TplException
			{
		// Both sides are aNumber fields set from doubles, so no type conversion is involved.
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aNumber",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		lhs.setValue(lhsValue);
		IDictionaryItem rhs = m_dictionary.getItem("SECOND_RECORD","aNumber");
		rhs.setValue(rhsValue);
		Condition condition = createCondition(namedLHS, new ValueFromDictionary("SECOND_RECORD.aNumber",m_dictionaryNameContext));
		checkCondition(condition, testName);
			}

	public void testFloatDictionaryItemEqualsFloat() throws Exception
	{
		executeFloatVsFloatComparison(12425.678, 12425.678, "testFloatDictionaryItemEqualsFloat");
	}

	public void testFloatDictionaryItemLessThanFloat() throws Exception
	{
		// 12425.677 and 12425.679 each sit 0.001 from 12425.678, well beyond double rounding at
		// this size.
		executeFloatVsFloatComparison(12425.677, 12425.678, "testFloatDictionaryItemLessThanFloat");
	}

	public void testFloatDictionaryItemGreaterThanFloat() throws Exception
	{
		executeFloatVsFloatComparison(12425.679, 12425.678, "testFloatDictionaryItemGreaterThanFloat");
	}

	public void testDecimalDictionaryItemEqualsDecimal() throws Exception
	{
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aDecimal",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		// The LHS is set from the string "1.234567879e8" and the RHS from a BigDecimal of the same
		// text; both denote 123456787.9, so the case covers a decimal filled from text against one
		// filled directly.
		lhs.setValue("1.234567879e8");
		IDictionaryItem rhs = m_dictionary.getItem("SECOND_RECORD","aDecimal");
		rhs.setValue(new BigDecimal("1.234567879e8"));
		Condition condition = createCondition(namedLHS, new ValueFromDictionary("SECOND_RECORD.aDecimal",m_dictionaryNameContext));
		checkCondition(condition, "testDecimalDictionaryItemEqualsDecimal");
	}


	public void testNullStringFieldWithNullLiteral() throws Exception
	{
		// The field is spelled ASTRING here, unlike aString elsewhere, and the same spelling goes
		// to both getItem and DictionaryName.parse.
		IDictionaryItem item = m_dictionary.getItem("SAMPLE_RECORD", "ASTRING");
		item.setAsNull();
		// The right side is the literal text NULL rather than NullValue.theNull, so this checks
		// how that literal spelling is handled against a nulled field.
		Condition condition = createCondition(DictionaryName.parse("SAMPLE_RECORD.ASTRING",m_dictionaryNameContext), new LiteralValue("NULL"));
		checkCondition(condition, "testNullStringFieldWithNullLiteral");
	}

	/**
	 * Calendar.getTime turns each calendar into a Date before storing, so the calendars only fix
	 * the two instants.
	 */
	private void executeDateVsDateComparison(Calendar lhsValue, Calendar rhsValue, String testName)
			throws TplException
			{
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aDate",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		lhs.setValue(lhsValue.getTime());
		IDictionaryItem rhs = m_dictionary.getItem("SECOND_RECORD","aDate");
		rhs.setValue(rhsValue.getTime());
		Condition condition = createCondition(namedLHS, new ValueFromDictionary("SECOND_RECORD.aDate",m_dictionaryNameContext));
		checkCondition(condition, testName);
			}

	public void testShouldReturnFirstTableNameUsedInCondition() throws Exception
	{
		// No field values are set, because the expected table name comes only from the names in
		// the condition; the LHS record, SAMPLE_RECORD, is expected.
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aDate",m_dictionaryNameContext);
		Condition condition = createCondition(namedLHS, new ValueFromDictionary("SECOND_RECORD.aDate",m_dictionaryNameContext));
		assertEquals("Checking first table name", "SAMPLE_RECORD", condition.getFirstTable());
	}

	public void testDateDictionaryItemEqualsDate() throws Exception
	{
		// Both calendars are built from identical fields, so they give the same instant.
		executeDateVsDateComparison(new GregorianCalendar(2005, 2, 26, 19, 20, 21),
				new GregorianCalendar(2005, 2, 26, 19, 20, 21),
		"testDateDictionaryItemEqualsDate");
	}

	public void testDateDictionaryItemLessThanDate() throws Exception
	{
		// Same day, with hour 9 against 19, so the LHS is ten hours earlier.
		executeDateVsDateComparison(new GregorianCalendar(2005, 2, 26, 9, 20, 21),
				new GregorianCalendar(2005, 2, 26, 19, 20, 21),
		"testDateDictionaryItemLessThanDate");
	}

	public void testDateDictionaryItemGreaterThanDate() throws Exception
	{
		// Same time of day, with day 27 against 26, so the LHS is one day later.
		executeDateVsDateComparison(new GregorianCalendar(2005, 2, 27, 19, 20, 21),
				new GregorianCalendar(2005, 2, 26, 19, 20, 21),
		"testDateDictionaryItemGreaterThanDate");
	}


	public void testDateDictionaryItemEqualsLiteral() throws Exception
	{
		// GregorianCalendar months are zero-based, so month argument 2 is the third month,
		// matching the 03 in the literal below; this constructor also leaves the time at midnight.
		Calendar c = new GregorianCalendar(2005, 2, 26);
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aDate",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		lhs.setValue(c.getTime());
		Condition condition = createCondition(namedLHS, new LiteralValue("26/03/2005"));
		checkCondition(condition, "testDateDictionaryItemEqualsLiteral");
	}

	public void testDateDictionaryItemComparisonWithNull() throws Exception
	{
		Calendar c = new GregorianCalendar(2005, 2, 26);
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aDate",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		lhs.setValue(c.getTime());
		// A non-null date compared with NullValue.theNull.
		Condition condition = createCondition(namedLHS, NullValue.theNull);
		checkCondition(condition, "testDateDictionaryItemComparisonWithNull");
	}

	public void testNullDateDictionaryItemComparisonWithNull() throws Exception
	{
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aDate",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		// Null is set on the item's current value object here, instead of calling setAsNull on the
		// item as other tests do.
		lhs.getCurrentValue().setAsNull();
		Condition condition = createCondition(namedLHS, NullValue.theNull);
		checkCondition(condition, "testNullDateDictionaryItemComparisonWithNull");
	}

	public void testNullDateComparisonWithEpoch() throws Exception
	{
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aDate",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		lhs.getCurrentValue().setAsNull();
		IDictionaryItem rhs = m_dictionary.getItem("SECOND_RECORD","aDate");
		// new Date(0) is a zero millisecond timestamp, so the expected result shows whether a null
		// date is told apart from that value.
		rhs.setValue(new Date(0));
		Condition condition = createCondition(namedLHS, new ValueFromDictionary("SECOND_RECORD.aDate",m_dictionaryNameContext));
		checkCondition(condition, "testNullDateComparisonWithEpoch");
	}

	public void testNullDateComparisonWithEmptyString() throws Exception
	{
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aDate",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		lhs.getCurrentValue().setAsNull();
		Condition condition = createCondition(namedLHS, new LiteralValue(""));
		checkCondition(condition, "testNullDateComparisonWithEmptyString");
	}

	public void testNullDateComparisonWithDateValue() throws Exception
	{
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aDate",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		lhs.getCurrentValue().setAsNull();
		// A null date compared with a date literal.
		Condition condition = createCondition(namedLHS, new LiteralValue("23/03/1982"));
		checkCondition(condition, "testNullDateComparisonWithDateValue");
	}

	public void testStringDictionaryItemEqualsNull() throws Exception
	{
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aString",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		lhs.setValue("Test");
		// The value is set first and then cleared, so the item ends up null even though it held
		// "Test".
		lhs.setAsNull();
		Condition condition = createCondition(namedLHS, NullValue.theNull);
		checkCondition(condition, "testStringDictionaryItemEqualsNull");
	}

	public void testFloatDictionaryItemEqualsNull() throws Exception
	{
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aNumber",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		// A null numeric field compared with NullValue.theNull.
		lhs.setAsNull();
		Condition condition = createCondition(namedLHS, NullValue.theNull);
		checkCondition(condition, "testFloatDictionaryItemEqualsNull");
	}

	public void testRecordDictionaryItemEqualsRecord() throws Exception
	{
		// One record instance, built from six string column values against the second record
		// definition, is stored in both fields, so the two sides hold the very same object.
		RecordDefinitionPrototype record =
			createRecordForDatabaseObject(new String[] {"aString", "aString1", "100.2", "10/8/2005", "102030.405", "122"},
					getSecondRecordDefinition());
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aRecord",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		lhs.setValue((IRecord) record);
		DictionaryName namedRHS = DictionaryName.parse("SECOND_RECORD.aRecord",m_dictionaryNameContext);
		IDictionaryItem rhs = m_dictionary.getItem(namedRHS);
		rhs.setValue((IRecord) record);
		Condition condition = createCondition(namedLHS, new ValueFromDictionary("SECOND_RECORD.aRecord",m_dictionaryNameContext));
		checkCondition(condition, "testRecordDictionaryItemEqualsRecord");
	}

	public void testRecordDictionaryItemVsRecordGtrHash() throws Exception
	{
		RecordDefinitionPrototype record1 =
			createRecordForDatabaseObject(new String[] {"aString", "aString1", "100.1", "11/8/2005", "112030.405", "121"},
					getSecondRecordDefinition());
		RecordDefinitionPrototype record2 =
			createRecordForDatabaseObject(new String[] {"aString", "aString2", "100.2", "12/8/2005", "122030.405", "122"},
					getSecondRecordDefinition());
		// Equal hash codes would leave no order to set up, so the test fails at once rather than
		// run an ambiguous case.
		if (record1.hashCode() == record2.hashCode())
			fail("Test requires differentiable records");
		// The swap makes record1, which becomes the LHS, the record with the larger hash code,
		// whichever of the two happens to hash higher.
		if (record1.hashCode() < record2.hashCode())
		{
			RecordDefinitionPrototype temp = record1;
			record1 = record2;
			record2 = temp;
		}
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aRecord",m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		lhs.setValue((IRecord) record1);
		DictionaryName namedRHS = DictionaryName.parse("SECOND_RECORD.aRecord",m_dictionaryNameContext);
		IDictionaryItem rhs = m_dictionary.getItem(namedRHS);
		rhs.setValue((IRecord) record2);
		Condition condition = createCondition(namedLHS, new ValueFromDictionary("SECOND_RECORD.aRecord",m_dictionaryNameContext));
		checkCondition(condition, "testRecordDictionaryItemVsRecordGtrHash");
	}

	public void testRecordDictionaryItemVsRecordSmallerHash() throws Exception
	{
		RecordDefinitionPrototype record1 =
			createRecordForDatabaseObject(new String[] {"aString", "aString1", "100.1", "11/8/2005", "112030.405", "121"},
					getSecondRecordDefinition());
		RecordDefinitionPrototype record2 =
			createRecordForDatabaseObject(new String[] {"aString", "aString2", "100.2", "12/8/2005", "122030.405", "122"},
					getSecondRecordDefinition());
		if (record1.hashCode() == record2.hashCode())
			fail("Test requires differentiable records");
		// The opposite swap: here the LHS always ends up with the smaller hash code.
		if (record1.hashCode() > record2.hashCode())
		{
			RecordDefinitionPrototype temp = record1;
			record1 = record2;
			record2 = temp;
		}
		DictionaryName namedLHS = DictionaryName.parse("SAMPLE_RECORD.aRecord", m_dictionaryNameContext);
		IDictionaryItem lhs = m_dictionary.getItem(namedLHS);
		lhs.setValue((IRecord) record1);
		DictionaryName namedRHS = DictionaryName.parse("SECOND_RECORD.aRecord", m_dictionaryNameContext);
		IDictionaryItem rhs = m_dictionary.getItem(namedRHS);
		rhs.setValue((IRecord) record2);
		Condition condition = createCondition(namedLHS, new ValueFromDictionary("SECOND_RECORD.aRecord",m_dictionaryNameContext));
		checkCondition(condition, "testRecordDictionaryItemVsRecordSmallerHash");
	}

	public void testGetRelevantCondition() throws Exception
	{
		// The condition uses only SAMPLE_RECORD, which is in the names list, so the relevant
		// condition's text is expected to be the field name, the operator with its padding and the
		// literal in double quotes, for example SAMPLE_RECORD.AINTEGER = "8" when the operator is
		// " = ".
		ICondition condition = createCondition(DictionaryName.parse("SAMPLE_RECORD.AINTEGER",m_dictionaryNameContext), new LiteralValue("8"));
		List names = new ArrayList();
		names.add("SAMPLE_RECORD");
		ICondition relevantCondition = condition.getRelevantJoinDatabaseCondition(names, m_context);
		assertEquals("Relevant condition should return correct condition", "SAMPLE_RECORD.AINTEGER" + condition.getOperator() + "\"8\"", relevantCondition.toString());
	}

	public void testFieldsInConditionInDatabaseButNotInFetchedFields() throws Exception
	{
		ICondition condition = createCondition(DictionaryName.parse("SAMPLE_RECORD.AINTEGER",m_dictionaryNameContext), new LiteralValue("8"));
		List names = new ArrayList();
		// The list names only a table the condition does not use, and assertSame requires this
		// exact condition instance back, not an equal copy.
		names.add("DIFFERENT_TABLE");
		ICondition relevantCondition = condition.getRelevantJoinDatabaseCondition(names, m_context);
		assertSame("Not relevant table should return nothing", condition, relevantCondition);
	}

	/**
	 * Called by subclasses with a condition on SAMPLE_RECORD.ASTRING that has a string value;
	 * operation is passed without spaces because the expected text adds them. The rendered fetch
	 * string must contain one ? placeholder, whose ValueProperties holds a StringDictionaryValue
	 * and the field's name.
	 */
	protected void testSimpleToFetchCondition(String operation, ICondition condition)
			throws TplException
	{
		PlaceholderString cond = condition.toFetchCondition(m_context);
		assertEquals("Simple condition as fetchString", "SAMPLE_RECORD.ASTRING " + operation + " ?", cond.string.toString());
		assertEquals("Should be one placeholder", 1, cond.values.size());
		ValueProperties prop = (ValueProperties) cond.values.get(0);
		assertTrue("Should be one String", prop.value instanceof StringDictionaryValue);
		assertEquals("Should be name of field", prop.nameOfExampleUnderlyingType.toString(), "SAMPLE_RECORD.ASTRING");
	}
}
