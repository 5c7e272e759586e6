/*
 * Script runtime error that keeps a stack of script locations (scripting context, procedure, line)
 * beside the Java stack. Statements push a location as the error passes them. printStackTrace
 * prints the locations in push order before the normal trace, while addToStack hands them to a
 * trace stacker newest first. The message is kept in its own field and returned by getMessage.
 */
package com.norlabex.pk.tpl.types;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IExceptionTraceStacker;
import com.norlabex.pk.ecmas.common.IStackableException;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Stack;

/**
 * Exception class for errors detected during the executation of a TPL program
 */
public class TplException extends EcmaScriptException implements IStackableException
{
	private static final long serialVersionUID = 353206191179131686L;

	private static class Location
	{
		private String m_scriptContext;
		private String m_procedureName;
		private int m_lineNumber;

		Location(String scriptContext, String procedureName, int lineNumber)
		{
			m_scriptContext = scriptContext;
			m_procedureName = procedureName;
			m_lineNumber = lineNumber;
		}

		public void print(PrintWriter s)
		{
			// Prints, for example, TPL: Exception at Main.doWork Line: 12.
			s.println("TPL: Exception at " + m_scriptContext + "." + m_procedureName + " Line: " + m_lineNumber);
		}

		public void addToStack(IExceptionTraceStacker stacker)
		{
			StringBuffer line = new StringBuffer(100);
			// The stacker entry has the form context.procedure(line), for example Main.doWork(12).
			line.append(m_scriptContext).append(".").append(
					m_procedureName).append("(").append(m_lineNumber).append(
					")");
			stacker.addProcedure(line.toString());
		}
	}

	private Stack m_tplStack = new Stack();

	private String detailMessage = "";

	public TplException(String message)
	{
		super(message);
		setDetailMessage(message);
	}

	public TplException(String message, Throwable throwable)
	{
		this(message);
		// The cause is attached with initCause because the one-argument constructor takes only the
		// message.
		initCause(throwable);
	}

	private void setDetailMessage(String message)
	{
		detailMessage = message;
	}

	/**
	 * Returns the stored message; passing null to a constructor makes this null.
	 */
	public String getMessage()
	{
		return detailMessage;
	}

	public void logNotExpected()
	{
		ShipsLog.out.asWarning(this);
	}

	/**
	 *@see FESI.Exceptions.EcmaScriptException#printStackTrace(java.io.PrintWriter)
	 */
	public void printStackTrace(PrintWriter s)
	{
		Iterator iterator = m_tplStack.iterator();
		while (iterator.hasNext())
		{
			Location location = (Location) iterator.next();
			location.print(s);
		}

		super.printStackTrace(s);
	}

	public void addTplContext(String scriptContext, String procedureName, int lineNumber)
	{

		m_tplStack.push(new Location(scriptContext, procedureName, lineNumber));
	}

	public void addTplContextIfFirst(String scriptContext, String procedureName, int lineNumber)
	{
		// Keeps only the first location pushed; later calls are ignored once any location exists.
		if (m_tplStack.isEmpty())
			m_tplStack.push(new Location(scriptContext, procedureName, lineNumber));
	}

	/**
	 *@see com.norlabex.pk.ecmas.common.IStackableException#addToStack(com.norlabex.pk.ecmas.common.IExceptionTraceStacker)
	 */
	public void addToStack(IExceptionTraceStacker stacker)
	{
		//Reverse the stack
		ListIterator iterator = m_tplStack.listIterator();
		Location location;
		// The first loop moves the iterator to the end so the second can walk back, giving the
		// most recently pushed location first.
		while (iterator.hasNext())
		{
			iterator.next();
		}
		while (iterator.hasPrevious())
		{
			location = (Location) iterator.previous();
			location.addToStack(stacker);
		}
	}
}
