package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/**
 * POPDOWN_MESSAGE statement.
 *
 */

public class PopdownMessage extends CallStatement {

    public PopdownMessage() {
        super("POPDOWN_MESSAGE");
    }

    /**
     * Execution for PopDown message will send a remoteCommand to the client requesting it to remove the Information Window.
     * If there is no client, a TplException is thrown.
     * 
     * @param context - Execution context
     * @throws TplException if there is no client.
     */
    
    public void execute(ITplContext context) throws TplException {
    	
		Command command = new Command();
		// The ID is the only field set on the command.
		command.CommandID = 112;
		
    	try {
    		// Any NullPointerException here, whether from a missing evaluator or client or from
    		// inside sendCommand, is reported as "No client".
    		context.getEvaluator().getClientInterface().sendCommand(command);
    	} catch (NullPointerException npe) {
    		throw new TplException("No client");
    	}
    }
}
