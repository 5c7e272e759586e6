// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/** The global functions write and writeln; their text goes to the standard-output logger, or else to the evaluator's log. */
public class BasicIO extends Extension {
	private static final long serialVersionUID = 1L;
	private static IFESILog stdoutLogger;

	public static IFESILog getStdoutlogger() { return stdoutLogger; }
	public static void setStdoutlogger(IFESILog log) { stdoutLogger = log; }

	public void initializeExtension(final Evaluator evaluator) throws EcmaScriptException {
		ESObject global = evaluator.getGlobalObject();
		for (final String name : new String[] { "write", "writeln" }) {
			global.putHiddenProperty(name, new BuiltinFunctionObject(evaluator.getFunctionPrototype(), evaluator, name, 1) {
				private static final long serialVersionUID = 1L;

				public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
					StringBuilder sb = new StringBuilder();
					for (ESValue a : arguments) sb.append(a.toString());
					IFESILog log = stdoutLogger != null ? stdoutLogger : getEvaluator().getFESILog();
					log.asInfo(sb.toString());
					return ESUndefined.theUndefined;
				}
			});
		}
	}
}
