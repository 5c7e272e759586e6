// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * The variable object of a function call: its parameters by name, the argument values by index,
 * "arguments" (itself), "length" and "callee".
 */
public class ESArguments extends ESObject {
	private static final long serialVersionUID = 1L;
	protected String[] argumentNames;

	public ESArguments(Evaluator evaluator, String[] argumentNames, int length, ESObject callee) {
		super(evaluator == null ? null : evaluator.getObjectPrototype(), evaluator);
		this.argumentNames = argumentNames;
		try {
			putHiddenProperty("length", ESNumber.valueOf(length));
			putHiddenProperty("callee", callee == null ? ESNull.theNull : callee);
			putHiddenProperty("arguments", this);
		} catch (EcmaScriptException e) {
			throw new FESI.Exceptions.ProgrammingError(e.getMessage());
		}
	}

	/** Arguments of a call of callee: parameters missing from values are undefined. */
	public static ESArguments makeArguments(Evaluator evaluator, ESObject callee, String[] argumentNames, ESValue[] values)
			throws EcmaScriptException {
		ESArguments args = new ESArguments(evaluator, argumentNames, values.length, callee);
		for (int i = 0; i < values.length; i++) args.putHiddenProperty(Integer.toString(i), values[i]);
		for (int i = 0; i < argumentNames.length; i++)
			args.putProperty(argumentNames[i], i < values.length ? values[i] : ESUndefined.theUndefined, argumentNames[i].hashCode());
		return args;
	}

	public String getESClassName() { return "Arguments"; }
}
