/*
 * Forwards script requests for sounds to the client as Command objects, through static functions
 * on a built-in constructor. doIndirectCall picks a handler by function name. Each handler checks
 * the argument shape, casts the evaluator to GtEvaluator and sends one Command through its client
 * interface. A call with the wrong argument shape sends nothing, and every call returns null to
 * the script.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTAccessibility;
import com.norlabex.pk.ecmas.common.Command;

public class GTAccessibilityConstructor extends BuiltinFunctionObject {
	
	private static final long serialVersionUID = -8011605808607781785L;
	
	protected GTAccessibilityConstructor(ESObject functionPrototype,
            Evaluator evaluator) {
        // Registers the function under the GTAccessibility script class name, with a declared
        // argument count of 0.
        super(functionPrototype, evaluator, GTAccessibility.getESClassname(), 0);
    }
	
	public static boolean matchesTypename(String name, int namehash) {
        // The int hash test is cheap and rejects most names before the string equality check runs.
        return namehash == GTAccessibility.getESClassname().hashCode() && GTAccessibility.getESClassname().equals(name);
    }

    public static GTAccessibilityConstructor initializeConstructor(
            Evaluator evaluator, ObjectPrototype op) {
        return new GTAccessibilityConstructor(op,
                evaluator);
    }
    
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target,
            String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
    	// retVal is never reassigned, so every call yields null whether or not the name matched.
    	// Unknown names are not passed on to a superclass.
    	ESValue retVal = ESNull.theNull;
    	if ("playSound".equals(functionName)) {
    		playSound(evaluator, arguments);
    	}
    	else if ("turnOffSounds".equals(functionName)) {
    		turnSoundOff(evaluator, arguments);
    	}
    	else if ("turnOnSounds".equals(functionName)) {
    		turnSoundOn(evaluator, arguments);
    	}
    	
    	return retVal;
    }

	private void turnSoundOn(Evaluator evaluator, ESValue[] arguments) {
		// Only a call with no arguments sends command 735; any argument skips the send without an
		// error.
		if (arguments.length == 0) {
			GtEvaluator gtevaluator = (GtEvaluator)evaluator;
			
			Command command = new Command();
			command.setCommandID(735);
			
			gtevaluator.getClientInterface().sendCommand(command);
		}
	}

	private void turnSoundOff(Evaluator evaluator, ESValue[] arguments) {
		if (arguments.length == 0) {
			GtEvaluator gtevaluator = (GtEvaluator)evaluator;
			
			Command command = new Command();
			command.setCommandID(734);
			
			gtevaluator.getClientInterface().sendCommand(command);
		}
	}

	private void playSound(Evaluator evaluator, ESValue[] arguments) {
		// Needs exactly one ESString argument, whose text becomes the command payload. For
		// example, playSound("alert") sends Command(733, "alert"), while playSound(5) sends
		// nothing.
		if (arguments.length == 1 && arguments[0] instanceof ESString) {
			GtEvaluator gtevaluator = (GtEvaluator)evaluator;
			
			Command command = new Command(733, arguments[0].toString());
			
			gtevaluator.getClientInterface().sendCommand(command);
		}
	}
}
