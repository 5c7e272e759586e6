/*
 * Runs SHOW_CONTROL by setting the VISIBLE attribute of the control named in the parameters to
 * TRUE, using ControlStatement's parameter handling.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public class ShowControlStatement extends ControlStatement {
	public ShowControlStatement() {
		super("SHOW_CONTROL");
	}

	public void execute(ITplContext context) throws TplException {
		setControlFromParameters(context, "VISIBLE", "TRUE");
	}
}
