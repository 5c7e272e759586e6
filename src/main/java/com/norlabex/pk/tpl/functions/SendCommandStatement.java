/*
 * Base for statements that send a fixed command to the client. Each subclass passes its function
 * name and a command id, and execute builds a Command carrying that id and sends it through the
 * evaluator's client interface.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Base class for all the send-command TPL statements.
 * 
 *  
 */
public abstract class SendCommandStatement extends CallStatement {
	/**
	 * Set once in the constructor and copied into every Command this statement sends.
	 */
	private int m_commandType;

	public SendCommandStatement(String functionName, int commandType) {
		super(functionName);

		m_commandType = commandType;
	}

	public void execute(ITplContext context) throws TplException {
		IClient client = context.getEvaluator().getClientInterface();

		// A new Command is created on each execute, and only its CommandID is filled in.
		Command command = new Command();

		command.CommandID = m_commandType;

		client.sendCommand(command);
	}
}
