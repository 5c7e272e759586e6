/*
 * Shared tests for two-operand update expressions, where each subclass supplies the expression,
 * the operator's SQL text and the integer expected from combining 8 with 2. Each test renders the
 * expression for an update through createSimplePlaceholder and checks either the resulting SQL
 * text or its first bound value. Field values are set on the inherited dictionary before
 * rendering.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.ContextTestCase;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.LiteralValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.ValueFromDictionary;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;
import com.norlabex.pk.tpl.types.conditions.ValueProperties;

public abstract class UpdateExpressionTestCase extends ContextTestCase
{
	private int m_operationResult;
	private String m_operator;
	
	public UpdateExpressionTestCase(String name, int operationResult, String operator)
	{
		super(name);
		m_operationResult = operationResult;
		m_operator = operator;
	}

	public void testAsPlaceholderForUpdate() throws Exception
	{
		m_dictionary.getItem("SECOND_RECORD", "aInteger").setValue(8.0);
		PlaceholderString sql = createSimplePlaceholder("SAMPLE_RECORD.aInteger",
				new ValueFromDictionary("SECOND_RECORD.aInteger", m_dictionaryNameContext),
				new LiteralValue("2"));
		// A source field from another record is evaluated up front, so the whole expression
		// becomes a single placeholder.
		assertEquals("sql String should contain a placeholder", "AINTEGER = ?",
				sql.string.toString());
	}
	
	public void testAsPlaceholderForUpdateValueCheck() throws Exception
	{
		m_dictionary.getItem("SECOND_RECORD", "aInteger").setValue(8.0);
		PlaceholderString sql = createSimplePlaceholder("SAMPLE_RECORD.aInteger",
				new ValueFromDictionary("SECOND_RECORD.aInteger", m_dictionaryNameContext),
				new LiteralValue("2"));
		ValueProperties val = (ValueProperties) sql.values.get(0);
		// The value 8.0 from SECOND_RECORD combined with the literal 2 must equal the result the
		// subclass expects.
		assertEquals("Checking result of operation", m_operationResult, val.value.asInteger());
	}
	
	public void testAsPlaceholderForUpdateSameTable() throws Exception
	{
		PlaceholderString sql = createSimplePlaceholder("SAMPLE_RECORD.aInteger2",
				new ValueFromDictionary("SAMPLE_RECORD.aInteger", m_dictionaryNameContext),
				new LiteralValue("2"));
		// A source field from the same record stays a column reference, so only the literal is
		// bound.
		assertEquals("sql String should contain a placeholder", "AINTEGER2 = AINTEGER " + m_operator + " ?",
				sql.string.toString());
	}
	
	public void testAsPlaceholderForUpdateSameTableValueCheck() throws Exception
	{
		m_dictionary.getItem("SAMPLE_RECORD", "aInteger").setValue(8.0);
		PlaceholderString sql = createSimplePlaceholder("SAMPLE_RECORD.aInteger2",
				new ValueFromDictionary("SAMPLE_RECORD.aInteger", m_dictionaryNameContext),
				new LiteralValue("2"));
		ValueProperties val = (ValueProperties) sql.values.get(0);
		// The bound value is therefore just the literal 2, not a computed result, even though the
		// field holds 8.
		assertEquals("Checking result of operation", 2, val.value.asInteger());
	}
	
	public void testAsPlaceholderForUpdateAllSameTable() throws Exception
	{
		PlaceholderString sql = createSimplePlaceholder("SAMPLE_RECORD.aNumber",
				new ValueFromDictionary("SAMPLE_RECORD.aInteger", m_dictionaryNameContext),
				new ValueFromDictionary("SAMPLE_RECORD.aInteger2", m_dictionaryNameContext));
		// When both operands are columns of the updated record, nothing is bound.
		assertEquals("sql String should contain no placeholders", "ANUMBER = AINTEGER " + m_operator + " AINTEGER2",
				sql.string.toString());
	}
	
	private PlaceholderString createSimplePlaceholder(String assignField, IValue value,
			IValue value2) throws TplException
	{
		// The subclass builds the statement with the first operand, and the second must be added
		// before rendering against the inherited context.
		DualValueExpressionStatement statement = createExpression(assignField, value);
		statement.addSecondValue(value2);
		return statement.asPlaceholderForUpdate(m_context);
	}
	
	protected abstract DualValueExpressionStatement createExpression(String assignField, IValue value);
}
