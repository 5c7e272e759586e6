/*
 * Gives each statement a table name and a fixed output sequence. The generator's filter decides
 * whether the statement is written at all, the subclass renders it through toSql, the translators
 * rewrite the text in array order, and an optional separator ends it.
 */
package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;
import com.norlabex.schemaConvertor.translator.ITranslator;

import java.io.PrintWriter;
import java.util.List;

/**
 * The base of the statements: the table they act on and how they are
 * written out.
 */
public abstract class AbstractStatement implements IStatement
{
	private String tableName;

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void output(PrintWriter out, IGenerator generator, ITranslator[] translators) throws InvalidStatementException
	{
		if (!generator.accept(this))
		{
			return;
		}
		String sql = toSql(generator);
		if (translators != null)
		{
			for (ITranslator translator : translators)
			{
				sql = translator.translate(sql);
			}
		}
		out.print(sql);
		// An empty result prints nothing, not even a lone semicolon, and a null Options also means
		// no separator is written.
		if (sql.length() > 0 && generator.getOptions() != null && generator.getOptions().isSeparatorEnabled())
		{
			out.print(";");
		}
		out.flush();
	}

	/**
	 * @return the statement in the generator's SQL
	 */
	protected abstract String toSql(IGenerator generator) throws InvalidStatementException;

	protected String table(IGenerator generator) throws InvalidStatementException
	{
		// Guards the SQL of every subclass: a missing or empty table name fails here instead of
		// producing text such as "ALTER TABLE null".
		if (tableName == null || tableName.length() == 0)
		{
			throw new InvalidStatementException(getClass().getSimpleName() + " has no table name");
		}
		return generator.getName(tableName);
	}

	protected static String join(List<String> names, IGenerator generator)
	{
		StringBuilder sb = new StringBuilder();
		for (String name : names)
		{
			// Each name is mapped through the generator and then joined with commas; an empty list
			// gives "".
			sb.append(sb.length() > 0 ? ", " : "").append(generator.getName(name));
		}
		return sb.toString();
	}
}
