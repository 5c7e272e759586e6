/*
 * Lets scripts set the properties of a web link form control. Each setter name maps to a fixed
 * property key, for example setHref to HREF, and sends the first argument's string form through
 * GTFormControl.sendControl. Any other name goes to the inherited GTFormControl dispatch.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * The ECMAScript implementation of a WebLinkControl.
 * 
 */
public class GTWebLinkControl extends GTFormControl implements IDialogueComponent {

	private static final long serialVersionUID = -4490107387662932487L;

	public GTWebLinkControl(FormPrototype fPrototype, int componentId) {
		super(fPrototype, componentId);
	}
	
	public void sendControl(String property,String value) throws EcmaScriptException{
		super.sendControl(property, value);
	}

	@Override
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator,
			ESObject thisObject, String functionName,int functionHash,
			ESValue[] args) throws EcmaScriptException {
    	ESValue retval=ESNull.theNull;
    	// Only the name is compared here; functionHash is passed on unchanged to the superclass.
    	// Each setter reads args[0] and returns ESNull. For example, setTarget("_blank") sends
    	// TARGET with the value _blank.
    	if (functionName.equals("setHref")) {
    		super.sendControl("HREF", args[0].toString());
    	} else if (functionName.equals("setRel")) {
    		super.sendControl("REL", args[0].toString());
    	} else if (functionName.equals("setTarget")) {
    		super.sendControl("TARGET", args[0].toString());
    	} else if (functionName.equals("setText")) {
    		super.sendControl("TEXT", args[0].toString());
    	} else if (functionName.equals("setOnClick")) {
    		super.sendControl("ONCLICK", args[0].toString());
    	} else if (functionName.equals("setDescription")) {
    		super.sendControl("DESCRIPTION", args[0].toString());
    	} else {
    		return super.callInstanceBuiltInMethod(evaluator, thisObject, functionName, functionHash, args);
    	}
    	return retval;
	}

}
