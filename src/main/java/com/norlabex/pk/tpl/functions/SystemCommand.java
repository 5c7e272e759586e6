package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.util.DisablableSystemWrapper;
import com.norlabex.pk.tpl.util.SystemWrapper;

import java.io.IOException;

/**
 * SystemCommand - the runtime execution of the SYSTEM command.
 */
public class SystemCommand extends CallStatement {
	
	private SystemWrapper m_systemWrapper = DisablableSystemWrapper.getInstance();

	public SystemCommand() {
		super("SYSTEM");
	}
	/**
	 * Runs the command given as first parameter with the arguments given as second parameter.
	 */
	@Override
	public void execute(ITplContext context) throws TplException {
		String command = getParamAsString(context, 0);
		String arguments = getParamAsString(context, 1);
		
		String fullCommand = command + " " + arguments;
		try {
			m_systemWrapper.exec(fullCommand);
		}
		catch(IOException ioe) {
			throw new TplException("Could not execute System command: " + fullCommand + ". Reason:" + ioe);
		}
	}
	/**
	 * Sets the systemWrapper.
	 * @param systemWrapper The systemWrapper to set
	 */
	public void setSystemWrapper(SystemWrapper systemWrapper) {
		this.m_systemWrapper = systemWrapper;
	}

}
