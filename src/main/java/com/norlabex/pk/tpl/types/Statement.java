/*
 * Base for executable TPL statements: subclasses supply execute and logExecution. The base
 * continueAfterExecute lets the evaluator check debug requests for the statement's line, runs it
 * and returns CONTINUE. The line number set on the statement is used again when an error is
 * recorded. It is paired with a script name, taken from the execution or current scoping context,
 * and with the current procedure name. Shared helpers format parameter lists, wrap SQL and script
 * errors in TplException, and close prepared statements.
 */
package com.norlabex.pk.tpl.types;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.tpl.parser.interfaces.IStatement;
import com.norlabex.pk.ecmas.extensions.ITplScopingContext;
import com.norlabex.pk.ecmas.extensions.jdbc.IGTPreparedStatement;
import com.norlabex.pk.tpl.interfaces.ITplContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Base class for all represented statements in the TPL program
 */
public abstract class Statement implements IStatement
{
	private int m_lineNumber;

	public Statement()
	{
	}

	public abstract void execute(ITplContext context) throws TplException;

	abstract public void logExecution(ITplContext context) throws TplException;
	/**
	 * Handy function for adding the list of params to the buffer as a comma
	 * separated list NOT surrounded by parentheses.
	 * @param buffer The buffer to append the params to.
	 * @param params The parmeters to be added to the buffer.
	 */
	public static void addParamsToBuffer(StringBuffer buffer, Collection params)
	{
		// Example: params a, b, c give a,b,c with no spaces; an empty collection appends nothing.
		Iterator iter = params.iterator();
		boolean firstParam = true;
		while (iter.hasNext())
		{
			Object value = iter.next();
			if (!firstParam)
			{
				buffer.append(',');
			}
			buffer.append(value.toString());
			firstParam = false;
		}
	}

	public ContinuationStatus continueAfterExecute(ITplContext context) throws TplException
	{
		// 支持debug
		context.getEvaluator().checkDebugRequests(m_lineNumber);
		// Runs after the debug check so debug requests for this line are handled before the
		// statement has any effect.
		execute(context);
		return com.norlabex.pk.tpl.types.ContinuationStatus.CONTINUE;
	}

	public void setLineNumber(int lineNumber)
	{
		m_lineNumber = lineNumber;
	}

	public int getLineNumber()
	{
		return m_lineNumber;
	}

	public void recordException(ITplContext context, TplException exception)
	{
		String scriptName = getScriptName(context);
		exception.addTplContext(scriptName, context.getCurrentProcedureName(), getLineNumber());
	}

	protected String getScriptName(ITplContext context)
	{
		// Falls back to undefined when neither scoping context exists.
		String scriptName = "undefined";
		ITplScopingContext currentTplScopingContext = getScopingContext(context);
		if (currentTplScopingContext != null)
		{
			scriptName = currentTplScopingContext.getIdentifiableName();
		}
		return scriptName;
	}

	private ITplScopingContext getScopingContext(ITplContext context)
	{
		// The execution context is preferred; the current scoping context is consulted only when
		// it is null.
		ITplScopingContext currentTplScopingContext = context.getExecutionContext();
		if (currentTplScopingContext == null)
		{
			currentTplScopingContext = context.getCurrentTplScopingContext();
		}
		return currentTplScopingContext;
	}

	protected TplException createTplException(String exceptionText, SQLException e)
	{
		return new TplException("Error: " + exceptionText + ":\n" + e.toString(), e);
	}

	protected void closeStatement(IGTPreparedStatement statement, String functionName) throws TplException
	{

		// A null statement is accepted, so callers can close in finally even when creation failed.
		if (statement != null)
		{
			try
			{
				statement.close();
			}
			catch (SQLException e)
			{
				// Close failures become a TplException naming the calling function.
				throw new TplException("Error: Failed to close statement for " + functionName + ":\n" +
						e.toString(), e);
			}
		}
	}

	protected void closeStatement(PreparedStatement statement, String functionName) throws TplException
	{

		if (statement != null)
		{
			try
			{
				statement.close();
			}
			catch (SQLException e)
			{
				throw new TplException("Error: Failed to close statement for " + functionName + ":\n" +
						e.toString(), e);
			}
		}
	}

	protected TplException createTplException(EcmaScriptException e)
	{
		return new TplException(e.getMessage(), e);
	}

	/**
	 * 用本脚本所在的上下文生成真实要显示的Statement
	 */
	public String getAsStringWithContext(ITplContext context)
	{
		// The base form ignores the context and returns toString; subclasses can override it.
		return toString();
	}

}
