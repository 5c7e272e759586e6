package com.norlabex.pk.tpl.types;

import com.norlabex.common.tpl.parser.interfaces.IStatement;
import com.norlabex.common.tpl.parser.interfaces.IStatementBlock;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.util.Indent;

import java.util.Iterator;
import java.util.Vector;

/**
 * Represents a block of statements that will be executed in sequence
 */
public class StatementBlock extends NonloggingStatement implements IStatementBlock
{
	protected Vector m_statements = new Vector();
	/**
	 * 执行当前program节点后的继续状态。
	 */
	protected com.norlabex.pk.tpl.types.ContinuationStatus m_continuationStatus;

	/**
	 * Creates an empty statement list
	 */
	public StatementBlock()
	{
	}

	/**
	 * Returns the number of statements in this block
	 */
	public int getStatementCount()
	{
		return m_statements.size();
	}

	/**
	 * Adds a statement to this block
	 */
	public void add(IStatement s)
	{
		m_statements.add(s);
	}

	/**
	 * Returns the statement 
	 */
	public Statement getStatement(int i)
	{
		return ((Statement) m_statements.elementAt(i));
	}

	/**
	 * Appends a representation of this block to teh given buffer
	 */
	public void append(StringBuffer result, Indent indent)
	{
		Iterator iter = m_statements.iterator();
		while (iter.hasNext())
		{
			result.append(indent.toString());
			result.append(iter.next().toString());
			result.append(";\n");
		}
	}

	/**
	 * Executes the block
	 */
	public void execute(ITplContext context) throws TplException
	{
		Iterator iter = m_statements.iterator();

		// Reset on each execution, so a status left by an earlier run doesn't stop this one at
		// once.
		m_continuationStatus = ContinuationStatus.CONTINUE;
		// 仅当前一条语句返回CONTINUE时才继续执行下一条
		while (iter.hasNext() && m_continuationStatus == ContinuationStatus.CONTINUE)
		{

			com.norlabex.pk.tpl.types.Statement statement = (com.norlabex.pk.tpl.types.Statement)iter.next();
			//执行statement的日志记录和状态统计
			statement.logExecution(context);
			try
			{
				//执行
				m_continuationStatus = statement.continueAfterExecute(context);
			}
			catch (TplException e)
			{
				// Record where the error occurred
				statement.recordException(context, e);
				// The enclosing block catches this again and records its own statement, so nested
				// blocks add one location per level.
				throw e;
			}
			catch (Throwable e)
			{
				// Convert the generic exception into a TplException
				TplException tplException = new TplException(e.getMessage(), e);
				// Any other throwable, Errors included, is wrapped so callers only see
				// TplException.
				e.printStackTrace();
				// Record where the error occurred
				statement.recordException(context, tplException);
				throw tplException;
			}
		}
	}

	/**
	 * Executes the block and returns the continuation status left by its last executed statement.
	 */
	public ContinuationStatus continueAfterExecute(ITplContext context) throws TplException
	{
		// Returns the status that stopped the loop, so RETURN from a nested statement reaches the
		// enclosing block. An empty block returns CONTINUE.
		execute(context);
		return m_continuationStatus;
	}

	protected void initialiseContinuationStatus()
	{
		m_continuationStatus = ContinuationStatus.CONTINUE;
	}

}
