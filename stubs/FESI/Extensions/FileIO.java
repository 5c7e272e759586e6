// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ESWrapper;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/** The File constructor: new File(path) or new File(directory, name) gives a java.io.File seen through ESWrapper. */
public class FileIO extends Extension {
	private static final long serialVersionUID = 1L;

	public void initializeExtension(Evaluator evaluator) throws EcmaScriptException {
		evaluator.getGlobalObject().putHiddenProperty("File", new BuiltinFunctionObject(evaluator.getFunctionPrototype(), evaluator, "File", 1) {
			private static final long serialVersionUID = 1L;

			public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
				if (arguments.length == 0) throw new EcmaScriptException("File needs a path");
				java.io.File f = arguments.length == 1 ? new java.io.File(arguments[0].toString())
						: new java.io.File(arguments[0].toString(), arguments[1].toString());
				return new ESWrapper(f, getEvaluator());
			}
		});
	}
}
