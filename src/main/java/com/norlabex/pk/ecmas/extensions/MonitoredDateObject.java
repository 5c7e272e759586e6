/*
 * Script Date constructor whose instances are `MonitoredDatePrototype` objects. A hidden
 * `setTestDate` function can pin every later construction to one fixed time.
 * `makeMonitoredDateObject` builds the constructor, adds the standard date functions, installs
 * `setTestDate`, and then sets the evaluator's date prototype back to the one it read at the
 * start.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.DateObject;
import FESI.Data.DatePrototype;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.Evaluator;

public class MonitoredDateObject extends DateObject {
	private static final long serialVersionUID = -4561179600915133203L;
	/**
	 * `ESNull.theNull` means no pinned date; otherwise this holds a script Date object.
	 */
	private ESValue testDate = ESNull.theNull;

	protected MonitoredDateObject(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}

	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
			throws EcmaScriptException {
		DatePrototype theObject = null;
		ESObject dp = getEvaluator().getDatePrototype();
		theObject = new MonitoredDatePrototype(dp, getEvaluator());
		initialiseFromArguments(theObject, arguments);
		return theObject;
	}
	protected void initialiseFromArguments(DatePrototype theObject, ESValue[] arguments)
	throws EcmaScriptException {
		if (testDate != ESNull.theNull){
			// While a date is pinned, the caller's arguments are ignored. The pinned date's
			// numeric value is passed as the only argument, so even a construction with an
			// explicit year yields the pinned time.
			super.initialiseFromArguments(theObject, new ESValue[]{ESNumber.valueOf(testDate.longValue())});
		} else {
			super.initialiseFromArguments(theObject, arguments);
		}
	}

	public static ESValue makeMonitoredDateObject(Evaluator evaluator, FunctionPrototype functionPrototype){
		DatePrototype datePrototype = (DatePrototype) evaluator.getDatePrototype();
		MonitoredDateObject dateObject = new MonitoredDateObject(functionPrototype, evaluator);
		addBuiltInFunctions(dateObject, evaluator, functionPrototype,  datePrototype);
		dateObject.addOverridingObjectMethods(evaluator, functionPrototype);
		evaluator.setDatePrototype(datePrototype);
		return dateObject;
	}

	private void addOverridingObjectMethods(Evaluator evaluator, FunctionPrototype functionPrototype) 
	throws ProgrammingError{
		try {
			putHiddenProperty("setTestDate", 
					new DateObjectSetTestTime("setTestDate", evaluator, functionPrototype));
		} catch (EcmaScriptException e) {
			e.printStackTrace();
			throw new ProgrammingError(e.getMessage());
		}
	}


	
	/**
	 * Script function that pins or clears the test date on the Date constructor it is called on.
	 */
	static class DateObjectSetTestTime extends BuiltinFunctionObject {
		private static final long serialVersionUID = 1L;
	
		DateObjectSetTestTime(String name, Evaluator evaluator, FunctionPrototype fp) {
			super(fp, evaluator, name, 0);
		}
	
	
	
		public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
		throws EcmaScriptException {
			// The cast requires the call to be made on a `MonitoredDateObject`; any other receiver
			// throws a `ClassCastException`.
			MonitoredDateObject aDate = (MonitoredDateObject)thisObject;
			ESValue previousTestDate = aDate.testDate ;
			// Exactly one Date argument pins that date. Any other call, including one with no
			// arguments, clears the pin.
			if (arguments.length == 1 && (arguments[0] instanceof DatePrototype)){
				aDate.testDate = arguments[0];
			} else {
				aDate.testDate = ESNull.theNull;
			}
			// Returning the previous setting lets a script restore it afterwards by passing the
			// returned value back in.
			return previousTestDate;
		}
	}
}
