package com.norlabex.pk.tpl.ecmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.JavascriptFunction;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.systemProperties.SystemProperties;

/**
 * TPL procedures as the kernel runs them: the text is parsed into statements when the procedure
 * is first used (ParsedTplFunction), and the procedure is called as a script function of the
 * session's evaluator, whose GTDictionary global holds the TPL context.
 */
public class TplProcedureTest
{
	private GtEvaluator evaluator;

	@Before
	public void setUp() throws Exception
	{
		evaluator = new GtEvaluator();
		new GtDictionary(evaluator);
	}

	@After
	public void tearDown()
	{
		SystemProperties.clearInstance();
	}

	private ParsedTplFunction parse(String text, String... integerVariables) throws EcmaScriptException
	{
		JavascriptFunction function = new JavascriptFunction();
		function.setName("SUMUP");
		function.setText(text);
		FieldDefinition[] variables = new FieldDefinition[integerVariables.length];
		for (int i = 0; i < variables.length; i++)
		{
			variables[i] = new IntegerField();
			variables[i].setName(integerVariables[i]);
		}
		return new ParsedTplFunction(function, null, null, variables, evaluator);
	}

	@Test
	public void procedureRunsLoopsConditionsCallsAndAssignmentsAndReturnsExitValue() throws Exception
	{
		String text = "I = 1;\n"
				+ "TOTAL = 0;\n"
				+ "WHILE I <= 4 DO\n"
				+ "  TOTAL = TOTAL + I;\n"
				+ "  I = I + 1;\n"
				+ "END WHILE;\n"
				+ "IF TOTAL = 10 THEN\n"
				+ "  CALL SET_VALUE(\"SYSTEM.EXIT_VALUE\", \"sum is 10\");\n"
				+ "ELSE\n"
				+ "  SYSTEM.EXIT_VALUE = \"wrong sum\";\n"
				+ "END IF;\n";
		ESValue result = parse(text, "I", "TOTAL").makeSessionFunction(evaluator).callFunction(null, new ESValue[0]);
		assertEquals("sum is 10", result.toString());
	}

	@Test
	public void loopLimitStopsTheLoopAndElseBranchRuns() throws Exception
	{
		String text = "I = 0;\n"
				+ "WHILE I >= 0 LOOP 3 DO I = I + 1; END WHILE\n"
				+ "IF I <> 3 THEN SYSTEM.EXIT_VALUE = \"no limit\"; ELSE SYSTEM.EXIT_VALUE = I; END IF\n";
		ESValue result = parse(text, "I").makeSessionFunction(evaluator).callFunction(null, new ESValue[0]);
		assertEquals("3", result.toString());
	}

	@Test
	public void syntaxErrorIsReportedWithTheProcedureName() throws Exception
	{
		try
		{
			parse("I = 1;\nIF I = THEN\nEND IF", "I");
			fail("no error");
		}
		catch (EcmaScriptException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Could not parse TPL procedure: SUMUP"));
		}
	}
}
