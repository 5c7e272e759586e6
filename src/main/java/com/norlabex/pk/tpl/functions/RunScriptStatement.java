/*
 * Runs RUN_SCRIPT by raising a TplRunScriptEvent with attribute scriptName, like RUN_NESTED_SCRIPT
 * except that the script name is qualified by the configured TPL package.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public class RunScriptStatement extends EventGeneratingCallStatement {
	public RunScriptStatement() {
		super("RUN_SCRIPT");
	}
	
	public void execute(ITplContext context) throws TplException {
		executeEventGeneration(context, "TplRunScriptEvent", "scriptName");
	}
	
	/**
	 * Prefixes the inherited attribute value with the configured package and a dot; for example,
	 * package app and script main give app.main.
	 */
	protected String getAttributeValue(ITplContext context) throws TplException {
        String tplPackage = context.getConfiguration().getTplPackage();
		
		return tplPackage + "." + super.getAttributeValue(context);
	}
}
