package com.norlabex.debug.command;

import com.norlabex.common.comms.debugger.IDebuggerCommand;

/**
 * A debugger command that moves the session on; the client's view is refreshed after it.
 */
public abstract class NavigationCommand implements IDebuggerCommand {

	private static final long serialVersionUID = 1L;
}
