// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import java.util.Vector;

import FESI.AST.ASTStatementList;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.EvaluationSource;
import FESI.Interpreter.Evaluator;

/** A function written in script: its parameters, local variable names and parsed body. */
public class ConstructedFunctionObject extends FunctionPrototype {
	private static final long serialVersionUID = 1L;
	private final EvaluationSource evaluationSource;
	private final String sourceString;
	private final String[] argumentNames;
	private final Vector localVariableNames;
	private final ASTStatementList statementList;

	private ConstructedFunctionObject(Evaluator evaluator, String functionName, EvaluationSource evaluationSource,
			String sourceString, String[] argumentNames, Vector localVariableNames, ASTStatementList statementList) {
		super(evaluator.getFunctionPrototype(), evaluator, functionName, argumentNames.length);
		this.evaluationSource = evaluationSource;
		this.sourceString = sourceString;
		this.argumentNames = argumentNames;
		this.localVariableNames = localVariableNames;
		this.statementList = statementList;
	}

	/** Makes the function and its "prototype" object, whose "constructor" points back to it. */
	public static ConstructedFunctionObject makeNewConstructedFunction(Evaluator evaluator, String functionName,
			EvaluationSource evaluationSource, String sourceString, String[] arguments, Vector localVariableNames,
			ASTStatementList aStatementList) {
		ConstructedFunctionObject f = new ConstructedFunctionObject(evaluator, functionName, evaluationSource,
				sourceString, arguments, localVariableNames, aStatementList);
		try {
			ObjectPrototype prototype = new ObjectPrototype(evaluator.getObjectPrototype(), evaluator);
			prototype.putHiddenProperty("constructor", f);
			f.putProperty("prototype", prototype, "prototype".hashCode());
		} catch (EcmaScriptException e) {
			throw new FESI.Exceptions.ProgrammingError(e.getMessage());
		}
		return f;
	}

	public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		Evaluator evaluator = getEvaluator();
		ESArguments args = ESArguments.makeArguments(evaluator, this, argumentNames, arguments);
		if (statementList == null) return ESUndefined.theUndefined;
		ESValue result = evaluator.evaluateFunction(statementList, evaluationSource, args, localVariableNames,
				thisObject == null ? evaluator.getGlobalObject() : thisObject);
		return result == null ? ESUndefined.theUndefined : result;
	}

	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		ESValue proto = getProperty("prototype", "prototype".hashCode());
		ESObject obj = new ObjectPrototype(proto instanceof ESObject ? (ESObject) proto : getEvaluator().getObjectPrototype(), getEvaluator());
		ESValue result = callFunction(obj, arguments);
		return result instanceof ESObject ? (ESObject) result : obj;
	}

	public String toString() {
		return sourceString != null && sourceString.length() > 0 ? sourceString
				: "function " + getFunctionName() + "(" + String.join(",", argumentNames) + ") { ... }";
	}
}
