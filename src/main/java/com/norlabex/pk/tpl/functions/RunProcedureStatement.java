/*
 * Runs RUN_PROCEDURE, which takes the procedure name from parameter 0, converts it with
 * convertV6ToV7Identifier, and executes a RunStatement for the converted name in the same context.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.RunStatement;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Implements the RUN_PROCEDURE function in TPL.
 * 
 *  
 */
public class RunProcedureStatement extends CallStatement {
	public RunProcedureStatement() {
		super("RUN_PROCEDURE");
	}

	public void execute(ITplContext context) throws TplException {
		String procedureName = getParamAsString(context, 0);

		// Only the executed name is converted, so the log line and the name actually run can
		// differ.
		String safeNameString = convertV6ToV7Identifier(procedureName);

		RunStatement statement = new RunStatement(safeNameString);

		statement.execute(context);
	}

	/**
	 * Appends ':' and the procedure name exactly as written in the script, before conversion, to
	 * the inherited log message.
	 */
	protected StringBuffer getLogMessage(ITplContext context) throws TplException {
		StringBuffer buffer = super.getLogMessage(context);

		buffer.append(":");
		buffer.append(getParamAsString(context, 0));

		return buffer;
	}
}
