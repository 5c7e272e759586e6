/*
 * Runs RUN_NESTED_SCRIPT by raising a TplRunNestedEvent through EventGeneratingCallStatement, with
 * scriptName as the attribute name.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public class RunNestedStatement extends EventGeneratingCallStatement {
	public RunNestedStatement() {
		super("RUN_NESTED_SCRIPT");
	}
	
	public void execute(ITplContext context) throws TplException {
		executeEventGeneration(context, "TplRunNestedEvent", "scriptName");
	}
}
