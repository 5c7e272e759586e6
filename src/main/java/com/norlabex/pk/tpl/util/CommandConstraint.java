/*
 * jMock constraint that matches a Command on its ID, numeric argument and character argument, each
 * compared exactly. Without a charArg the expected value is "", and a null CommandCharArg is read
 * as "", so the two-argument form matches a null or empty char argument.
 */
package com.norlabex.pk.tpl.util;

import com.norlabex.pk.ecmas.common.Command;

import org.jmock.core.Constraint;

public class CommandConstraint implements Constraint
{
	private int m_commandType;
	private int m_commandArg;
	private String m_charArg = "";

	public CommandConstraint(int commandType, int commandArg)
	{
		m_commandType = commandType;
		m_commandArg = commandArg;
	}

	public CommandConstraint(int commandType, int commandArg, String charArg)
	{
		m_commandType = commandType;
		m_commandArg = commandArg;
		m_charArg = charArg;
	}

	public boolean eval(Object objCommand)
	{
		// An argument that is not a Command throws ClassCastException.
		Command command = (Command) objCommand;
		return command.CommandID == m_commandType && command.CommandArg == m_commandArg
				&& m_charArg.equals(safeCharArg(command.CommandCharArg));
	}

	private String safeCharArg(String charArg)
	{
		return (charArg == null) ? "" : charArg;
	}

	public StringBuffer describeTo(StringBuffer buffer)
	{
		return null;
	}
}
