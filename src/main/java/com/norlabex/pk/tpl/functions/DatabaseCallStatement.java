/*
 * Base for statements that use JDBC statements. Both closeStatement overloads hand the statement
 * and this statement's function name to the inherited two-argument closeStatement.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.ecmas.extensions.jdbc.IGTPreparedStatement;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

import java.sql.PreparedStatement;

public abstract class DatabaseCallStatement extends CallStatement
{

	public DatabaseCallStatement(String functionName)
	{
		super(functionName);
	}
	
	protected void closeStatement(IGTPreparedStatement statement) throws TplException {
		closeStatement(statement, getFunctionName());
	}

	protected void closeStatement(PreparedStatement statement) throws TplException {
		closeStatement(statement, getFunctionName());
	}

}
