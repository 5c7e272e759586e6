package com.norlabex.pk.ecmas.common;

import com.norlabex.common.client.grasp.COMMAND_Transportable;

/**
 * A command sent by the kernel to a client: a command number with up to two numeric and two
 * text arguments.
 */
public class Command extends COMMAND_Transportable {

	private static final long serialVersionUID = 1L;

	public Command() {
	}

	public Command(int commandID, String commandCharArg) {
		this.CommandID = commandID;
		this.CommandCharArg = commandCharArg;
	}

	public Command(int commandID, int commandArg, String commandCharArg, String commandCharArg2) {
		this.CommandID = commandID;
		this.CommandArg = commandArg;
		this.CommandCharArg = commandCharArg;
		this.CommandCharArg2 = commandCharArg2;
	}
}
