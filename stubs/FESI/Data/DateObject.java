// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import java.util.Date;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/** The Date constructor. */
public class DateObject extends BuiltinFunctionObject {
	private static final long serialVersionUID = 1L;

	public DateObject(ESObject prototype, Evaluator evaluator) { super(prototype, evaluator, "Date", 7); }

	/** Date called as a function: the current date as a string. */
	public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		return new ESString(new DatePrototype(getEvaluator(), new Date()).toString());
	}

	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		DatePrototype d = new DatePrototype(getEvaluator().getDatePrototype(), getEvaluator());
		initialiseFromArguments(d, arguments);
		return d;
	}

	/** No argument: now; one: a time value or a date string; more: year, month, day, hours, minutes, seconds, ms in local time. */
	protected void initialiseFromArguments(DatePrototype theObject, ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length == 0) {
			theObject.setDate(new Date());
		} else if (arguments.length == 1) {
			ESValue v = arguments[0].toESPrimitive();
			theObject.setTimeValue(v.isStringValue() ? Builtins.parseDate(v.toString(), theObject.zone(false)) : v.doubleValue());
		} else {
			theObject.setDate(new Date(0));
			theObject.setFields(Builtins.dateFields(arguments), Builtins.YMDHMSM, false);
		}
	}

	/** Installs parse and UTC on the constructor, links it with datePrototype and gives datePrototype the Date methods. */
	public static void addBuiltInFunctions(DateObject dateObject, Evaluator evaluator, FunctionPrototype functionPrototype,
			DatePrototype datePrototype) {
		Builtins.setUpDate(dateObject, evaluator, datePrototype);
	}

}
