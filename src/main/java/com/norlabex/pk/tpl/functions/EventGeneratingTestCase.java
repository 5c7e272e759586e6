/*
 * Abstract test base whose subclasses set m_statement, m_eventName, m_attributeName and
 * m_attributeValue. testExecute installs a mocked kernel session that hands out a mocked process,
 * then expects handleSystemEvent once with the event name and attribute arrays. The second test
 * makes that call throw an EcmaScriptException and checks that the statement surfaces it as the
 * cause of a TplException.
 */
package com.norlabex.pk.tpl.functions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

import org.jmock.Mock;
import org.jmock.builder.ArgumentsMatchBuilder;
import org.jmock.builder.MatchBuilder;

public abstract class EventGeneratingTestCase extends CallStatementTestCase
{
	protected CallStatement m_statement;
	private Mock m_sessionMock;
	protected String m_eventName;
	protected String m_attributeName;
	protected String m_attributeValue;

	public EventGeneratingTestCase(String name)
	{
		super(name);
	}

	public void testExecute() throws Exception
	{
		Mock processMock = mock(IEcmascriptProcess.class);
		m_sessionMock = mock(IGtEvaluatorClient.class);
		m_evaluator.setKernelSession(((IGtEvaluatorClient)m_sessionMock.proxy()));
		m_sessionMock.expects(once()).method("getCallingEcmaProcess").will(
				returnValue(processMock.proxy()));
		ArgumentsMatchBuilder matchBuilder = 
		processMock.expects(once()).method("handleSystemEvent");
		addMethodParameters(matchBuilder);
		m_statement.execute(m_context);
		m_sessionMock.verify();
	}

	public void testExecuteFailedBecauseOfEcmascriptException() throws Exception
	{
		Mock processMock = mock(IEcmascriptProcess.class);
		Mock sessionMock = mock(IGtEvaluatorClient.class);
		m_evaluator.setKernelSession(((IGtEvaluatorClient)sessionMock.proxy()));
		sessionMock.expects(once()).method("getCallingEcmaProcess").will(
				returnValue(processMock.proxy()));

		ArgumentsMatchBuilder matchBuilder = 
		processMock.expects(once()).method("handleSystemEvent");
		addMethodParameters(matchBuilder).will(throwException(new EcmaScriptException("Ecmascript Text")));

		try
		{
			m_statement.execute(m_context);
			fail("Should have thrown exception");
		}
		catch (TplException e)
		{
			assertTrue("Should have been triggered by an EcmascriptExcetion", e.getCause() instanceof EcmaScriptException);
		}
		sessionMock.verify();
	}

	protected MatchBuilder addMethodParameters(ArgumentsMatchBuilder matchBuilder)
	{
		// A null attribute name expects empty name and value arrays, e.g. ("CleanExit", {}, {}).
		// With "count" and "2" it expects ("TplExitNestedEvent", {"count"}, {"2"}).
		if (m_attributeName == null)
		{
			return matchBuilder
			.with(eq(m_eventName),
					eq(new String[] {}),  
					eq(new String[] {}));
		}
		else
		{
			return matchBuilder
			.with(eq(m_eventName),
					eq(new String[] {m_attributeName}),  
					eq(new String[] {m_attributeValue}));
		}
	}

}
