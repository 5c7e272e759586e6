/*
 * Exposes a result holding a numeric value and a message, read from an IReturnValue, to scripts
 * through two methods, getError and getMessage. doIndirectCall matches the called name by hash and
 * then by equals, and reads the wrapped value again on each call. Arguments are ignored, and any
 * other name yields undefined without the superclass being consulted.
 */
package com.norlabex.pk.ecmas.extensions.interactions;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTInteractionReturnValue;
import com.norlabex.interactionManager.init.IReturnValue;

public class ESInteractionReturnValue extends ESObject {

    private static final long serialVersionUID = -8070902680888725176L;
    private IReturnValue returnValue;

    protected ESInteractionReturnValue(Evaluator evaluator, 
    									IReturnValue returnValue) {
        super(evaluator
                .getObjectPrototype(), evaluator);
        this.returnValue = returnValue;
        
    }
    
    private ESNumber getError() {
    	// The value is converted to a script number on every call; nothing is cached.
    	return ESNumber.valueOf(this.returnValue.getValue());
    }
    
    private ESString getMessage() {
    	return new ESString(this.returnValue.getMessage());
    }
    
    public ESValue doIndirectCall(Evaluator evaluator, 
    		ESObject  target, 
    		String functionName, 
    		ESValue[] arguments) throws EcmaScriptException,
    		NoSuchMethodException
    {
    	// Starts as undefined, so an unmatched name returns it unchanged.
    	ESValue returnValue = ESUndefined.theUndefined;
    	int hashCode = functionName.hashCode ();
    	do {
    		if( hashCode == GTInteractionReturnValue.esIMgetErrorHash &&
    				functionName.equals ("getError")) {	
    			returnValue = getError();
    		} else
    			if (hashCode == GTInteractionReturnValue.esIMgetMessageHash &&
    					functionName.equals ("getMessage")) {	
    				returnValue = getMessage();
    			} else {
    				return returnValue;
    			}
    	} while (false);
    	return returnValue;
    }
} // ESInteractionReturnValue
