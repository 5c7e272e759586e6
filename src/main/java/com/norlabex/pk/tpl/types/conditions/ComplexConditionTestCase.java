/*
 * Shared tests for AND and OR conditions. Subclasses supply the combination through
 * createComplexCondition, and each test checks what getRelevantJoinDatabaseCondition keeps from
 * two equality conditions over SAMPLE_RECORD and SECOND_RECORD.
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.pk.tpl.dictionary.ContextTestCase;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.types.LiteralValue;
import com.norlabex.pk.tpl.types.ValueFromDictionary;

import java.util.ArrayList;
import java.util.List;

public abstract class ComplexConditionTestCase extends ContextTestCase {

	public ComplexConditionTestCase(String name) {
		super(name);
	}

	protected abstract ComplexCondition createComplexCondition(ICondition lhs,
		ICondition rhs);

	/**
	 * The whole condition comes back only if both sides are kept. Condition keeps a side only when
	 * its left table ends up in the from clause, which here requires the context to count that
	 * table as a database table.
	 */
	public void testGetRelevantCondition() throws Exception {
		EqualityCondition lhs = new EqualityCondition(
		  new DictionaryName("SAMPLE_RECORD", "ASTRING"), new ValueFromDictionary(
		    "SECOND_RECORD.ASTRING", m_dictionaryNameContext));
		EqualityCondition rhs = new EqualityCondition(
		  new DictionaryName("SECOND_RECORD", "AINTEGER"),
		  new LiteralValue("42"));
		ComplexCondition complexCondition = createComplexCondition(
			lhs,
			rhs);
		List fromClause = new ArrayList();
		fromClause.add("STRANGE_RECORD");
		ICondition result = complexCondition
		  .getRelevantJoinDatabaseCondition(fromClause, m_context);
		assertEquals(complexCondition, result);
	}

	public void testGetRelevantConditionNotRelevant() throws Exception {
		EqualityCondition lhs = new EqualityCondition(
		  new DictionaryName("SAMPLE_RECORD", "ASTRING"), new ValueFromDictionary(
		    "SECOND_RECORD.ASTRING", m_dictionaryNameContext));
		EqualityCondition rhs = new EqualityCondition(
		  new DictionaryName("SAMPLE_RECORD", "AINTEGER"),
		  new LiteralValue("42"));
		ComplexCondition complexCondition = createComplexCondition(
		  lhs,
		  rhs);
		List fromClause = new ArrayList(); // empty
		// With both names registered as memory tables and an empty from clause, no left table is
		// added, so both sides drop out and null is expected.
		m_dictionary.addMemoryTable(new MemoryTable("SAMPLE_RECORD"));
		m_dictionary.addMemoryTable(new MemoryTable("SECOND_RECORD"));
		ICondition result = complexCondition
		  .getRelevantJoinDatabaseCondition(fromClause, m_context);
		assertNull("No relevant tables, nothing returned", result);
	}

}
