package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Superclass form command statements, which allow a different command type when the name is specified
 * versus when it is not.
 */
public abstract class FormCommandStatement extends CallStatement
{

	protected int m_nameSpecifiedCommandType;
	protected int m_nameNotSpecifiedCommandType;

	/**
	 * Constructor for FormCommandStatement
	 * @param functionName
	 * @param nameNotSpecifiedCommandType
	 * @param nameSpecifiedCommandType
	 */
	public FormCommandStatement(String functionName, int nameNotSpecifiedCommandType, int nameSpecifiedCommandType)
	{
		super(functionName);
		m_nameNotSpecifiedCommandType = nameNotSpecifiedCommandType;
		m_nameSpecifiedCommandType = nameSpecifiedCommandType;
	}

	/**
	 * @see com.norlabex.pk.tpl.types.CallStatement#execute(ITplContext)
	 */
	public void execute(ITplContext context) throws TplException
	{
		IClient client = context.getEvaluator().getClientInterface();
		String name = getParamAsString(context, 0);
		Command command = new Command();
		command.CommandArg = context.getFormFinder().getFormId(name, context);
		// An empty name targets the current form, whatever the lookup returned.
		if (name.equals(""))
		{
			command.CommandID = m_nameNotSpecifiedCommandType;
		}
		else
		{
			// A named form that is not found leaves CommandID unset, and the check below then
			// skips sending.
			if (command.CommandArg != -1)
			{
				command.CommandID = m_nameSpecifiedCommandType;
			}
		}
		// Should be able to send a command when executing inside a form or when proving a form
		// name. Either the form is found, named, or no form is named (and we should send a
		// command to just the current form). Only if a name is specified and the form not found
		// should we not send a command.
		if (command.CommandArg != -1 || name.equals(""))
		{
			sendCommand(client, command);
		}
	}

	/**
	 * Method sendCommand.
	 * @param client
	 * @param command
	 */
	private void sendCommand(IClient client, Command command)
	{
		client.sendCommand(command);
	}

}
