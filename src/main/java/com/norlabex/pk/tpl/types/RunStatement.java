/*
 * Runs a named procedure with the statement's parameters. The name is split on dots into method,
 * script and component parts, and those parts choose which finder lookup is used. A service-object
 * lookup is the fallback when the first lookup returns null. Each parameter fills two adjacent
 * slots of the argument array, and execution fails with TplException when no procedure is found.
 * getLogMessage adds RUN and the method name to the base log message.
 */
package com.norlabex.pk.tpl.types;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.tpl.parser.interfaces.IParsedValue;
import com.norlabex.common.tpl.parser.interfaces.IRunStatement;
import com.norlabex.pk.tpl.interfaces.IProcedureFinder;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.interfaces.ITplProcedure;

import java.util.Iterator;
import java.util.Vector;

/**
 * Implements the RUN statement
 */
public class RunStatement extends LoggingStatement implements IRunStatement
{
	private MethodName m_methodName;

	public static class MethodName
	{

		private static final String GT_DATABASE = "GT_DATABASE";

		protected String m_methodName;
		protected String m_scriptName;

		protected String m_fullName;
		protected String m_componentName;

		public MethodName(String methodName)
		{
			// Split example: A.B gives script A and method B; A.B.C gives script A, component B
			// and method C. Any other count, such as one part or four parts, keeps the whole text
			// as the method name.
			String[] components = methodName.split("\\.");
			if(components.length == 2)//2部分 scriptname.methodname
			{
				m_scriptName = components[0];
				m_methodName = components[1];
			}else if(components.length == 3)//3部分 scriptName.componentName.methodName
			{
				m_scriptName = components[0];
				m_componentName = components[1];
				m_methodName = components[2];

			}else//1部分 methodName
				m_methodName = methodName;

			m_fullName = methodName;
		}

		public ITplProcedure find(ITplContext context) throws EcmaScriptException
		{
			IProcedureFinder finder = context.getProcedureFinder();
			ITplProcedure procedure;
			// Lookup order is the component form first, then a bare method, then the GT_DATABASE
			// script as a stored procedure, and last a named script.
			if(m_componentName != null)//带有componentname
			{
				procedure = finder.findActiveXProcedure(m_scriptName, m_componentName, m_methodName, context);
			}
			else if (m_scriptName == null)//纯方法名
			{
				procedure = finder.findProcedure(m_methodName, context);
			}
			else if (m_scriptName.equals(GT_DATABASE))//存储过程
			{
				procedure = finder.findStoredProcedure(m_scriptName, m_methodName, context);
			}
			else
			{
				procedure = finder.findProcedureInScript(m_scriptName, m_methodName, context);
			}
			// The fallback also runs for bare names, where it is passed a null script name.
			if (procedure == null)
			{
				// We didn't find it, so now we need to check to see if
				// it might be a service object.
				procedure = finder.findServiceObjectProcedure(m_scriptName, m_methodName, context);
			}
			return procedure;
		}

		public String toString()
		{
			return m_fullName;
		}
	}

	private Vector m_params = new Vector();

	/**
	 * Creates a RunStatement on the supplied methodName
	 * @param methodName -- the name of the method to be executed
	 */
	public RunStatement(String methodName)
	{
		m_methodName =  new MethodName(methodName);
	}

	public void execute(ITplContext context) throws TplException
	{
		ITplProcedure procedure = findProcedure(context);
		ESValue[] arguments = buildArguments(context);

		procedure.callProcedure(context, arguments);

	}

	private ESValue[] buildArguments(ITplContext context) throws TplException
	{
		// Two slots per parameter: for example, three params give six slots, which setInArguments
		// fills starting at 0, 2 and 4.
		ESValue[] arguments = new ESValue[m_params.size() * 2];
		Iterator parameterIterator = m_params.iterator();
		int argumentIndex = 0;
		while (parameterIterator.hasNext())
		{
			TplStatementParameter param = (TplStatementParameter) parameterIterator.next();
			param.setInArguments(context, arguments, argumentIndex);
			argumentIndex += 2;
		}
		return arguments;
	}

	private ITplProcedure findProcedure(ITplContext context) throws TplException
	{
		ITplProcedure procedure;

		//methodName存在有1部分、2部分或者3部分
		try
		{
			procedure = m_methodName.find(context);
		}
		catch (EcmaScriptException e)
		{
			// Script errors from the lookup become a TplException carrying the lookup's message
			// text.
			throw new TplException("Could not find procedure "+m_methodName+": "+e.getMessage());
		}

		if (procedure == null)
			throw new TplException("Can't Run Procedure (" + m_methodName + ")");

		return procedure;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer(80);
		buffer.append("RUN "); //$NON-NLS-1$
		buffer.append(m_methodName);
		buffer.append("(");
		addParamsToBuffer(buffer, m_params);
		buffer.append(")");
		return (buffer.toString());
	}

	public void addParam(String key, IParsedValue value)
	{
		// Values are cast to IValue, so a parsed value of another type fails here with
		// ClassCastException.
		m_params.add(new TplStatementParameter(key, (IValue) value));
	}

	protected StringBuffer getLogMessage(ITplContext context)
	{
		// The log line is the base message followed by RUN: and the full dotted method name.
		return super.getLogMessage().append("RUN: ").append(m_methodName); //$NON-NLS-1$
	}
}
