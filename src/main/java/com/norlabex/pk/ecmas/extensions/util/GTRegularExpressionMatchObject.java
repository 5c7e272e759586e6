/*
 * Holds the start and end positions of one regular-expression match and answers script calls to
 * getStartIndex and getEndIndex with them as numbers. The object is created with no prototype, so
 * doIndirectCall resolves these two method names itself and hands any other name to ESObject.
 * Freezing is refused.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.RegularExpressionMatch;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

/**
 * Represents a GTRegularExpressionMatchObject object in ECMAScript
 */
public class GTRegularExpressionMatchObject extends ESObject {
	private static final long serialVersionUID = 6793559034083440706L;

	private int start;
	private int end;
	
	public GTRegularExpressionMatchObject (Evaluator evaluator, int start, int end) {
		super(null, evaluator);
		this.start = start;
		this.end = end;
	}

	
	protected ESValue getEndIndex() {
		return ESNumber.valueOf(end);
	}
	protected ESValue getStartIndex() {
		return  ESNumber.valueOf(start);
	}
	@Override
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		ESValue retval = ESNull.theNull;
		
		// The hash is computed from the called name and compared with the constants before equals
		// confirms the exact name.
		int hash = functionName.hashCode();
		if (hash == RegularExpressionMatch.esIMgetStartIndexHash && functionName.equals("getStartIndex")) {
			retval = getStartIndex();
		} else if (hash == RegularExpressionMatch.esIMgetEndIndexHash && functionName.equals("getEndIndex")) {
			retval = getEndIndex();
		} else {
			retval = super.doIndirectCall(evaluator, target, functionName, arguments);
		}
		return retval;
	}

	@Override
	public String getESClassName() {
		return "GTRegularExpressionMatch";
	}
	
	/**
	 * Calling freeze on a match goes to ExceptionService.throwCannotBeFrozen instead of freezing
	 * the object.
	 */
	@Override
    public void freeze() throws TypeError {
    	// this object cannot be frozen
        ExceptionService.throwCannotBeFrozen();
    }

	
}
