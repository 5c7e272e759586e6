// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Interpreter;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import FESI.AST.ASTFormalParameterList;
import FESI.AST.ASTProgram;
import FESI.AST.ASTStatementList;
import FESI.Data.Builtins;
import FESI.Data.ConstructedFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.GlobalObject;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.EcmaScriptLexicalException;
import FESI.Exceptions.EcmaScriptParseException;
import FESI.Extensions.Extension;
import FESI.Extensions.IFESILog;
import FESI.Parser.EcmaScript;
import FESI.Parser.ParseException;
import FESI.Parser.TokenMgrError;

/**
 * An interpreter instance: the global object with the standard objects, the extensions loaded
 * into it and the context (scope chain, this, variable object, source) of the running code.
 */
public class Evaluator implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private GlobalObject globalObject;
	private ESObject objectPrototype, functionPrototype, arrayPrototype, datePrototype;
	private final Map<String, Extension> extensions = new LinkedHashMap<String, Extension>();
	private boolean strictMode;
	private transient IProcedureProfiler procedureProfiler;
	private transient IFESILog fesiLog;

	private ScopeChain scopeChain;
	private ESObject thisObject, variableObject;
	private EvaluationSource currentSource;

	public Evaluator() {
		objectPrototype = new ObjectPrototype(null, this);
		functionPrototype = new FunctionPrototype(objectPrototype, this, "prototype", 0);
		globalObject = new GlobalObject(objectPrototype, this);
		Builtins.setUp(this);
		scopeChain = new ScopeChain(globalObject, null);
		thisObject = variableObject = globalObject;
	}

	/** Drops what scripts stored in the global object and the running context; built-ins and extensions stay. */
	protected void reset() {
		for (Enumeration<String> e = globalObject.getPropertyMapKeys(); e.hasMoreElements();) {
			String name = e.nextElement();
			if (!globalObject.isHiddenProperty(name, name.hashCode())) {
				try {
					globalObject.deleteProperty(name, name.hashCode());
				} catch (EcmaScriptException ex) {
					throw new FESI.Exceptions.ProgrammingError(ex.getMessage());
				}
			}
		}
		scopeChain = new ScopeChain(globalObject, null);
		thisObject = variableObject = globalObject;
		currentSource = null;
	}

	public GlobalObject getGlobalObject() { return globalObject; }
	public ESObject getObjectPrototype() { return objectPrototype; }
	public ESObject getFunctionPrototype() { return functionPrototype; }
	public ESObject getArrayPrototype() { return arrayPrototype; }
	public void setArrayPrototype(ESObject arrayPrototype) { this.arrayPrototype = arrayPrototype; }
	public ESObject getDatePrototype() { return datePrototype; }
	public void setDatePrototype(ESObject datePrototype) { this.datePrototype = datePrototype; }

	/** The Function constructor. */
	public ESObject getFunctionObject() { return (ESObject) globalObject.getFromPropertyMap("Function", "Function".hashCode()); }

	public ESObject getThisObject() { return thisObject; }

	/** What "super" denotes: the prototype of the current this object. */
	public ESObject getSuperObject() { return thisObject == null ? null : thisObject.getPrototype(); }

	public EvaluationSource getCurrentEvaluationSource() { return currentSource; }
	ScopeChain getScopeChain() { return scopeChain; }
	void setScopeChain(ScopeChain scopeChain) { this.scopeChain = scopeChain; }
	ESObject getVariableObject() { return variableObject; }

	/** In strict mode assigning to an undeclared variable is an error instead of creating a global one. */
	public void setStrictMode(boolean strict) { strictMode = strict; }
	public boolean isStrictMode() { return strictMode; }

	public TimeZone getDefaultTimeZone() { return TimeZone.getDefault(); }

	/** Called for a name that the global object does not hold; null when unknown. */
	public ESValue lookupGlobal(String name, int hash) { return null; }

	// ---- profiling

	public IProcedureProfiler getProcedureProfilingCallback() { return procedureProfiler; }
	public void setProcedureProfilingCallback(IProcedureProfiler profiler) { procedureProfiler = profiler; }
	public boolean procedureProfilingEnabled() { return procedureProfiler != null; }

	public Object[] logFESIProfileFuncStart(String logicalUrl, String functionName) {
		return procedureProfiler == null ? null : procedureProfiler.startProcedure(logicalUrl, functionName);
	}

	public void logFESIProfileFuncEnd(String logicalUrl, String functionName, Object[] startInfo, long endTime) {
		if (procedureProfiler != null) procedureProfiler.endProcedure(logicalUrl, functionName, startInfo, endTime);
	}

	// ---- logging and extensions

	/** The log of this evaluator, made on first use by createFESILog. */
	public IFESILog getFESILog() {
		if (fesiLog == null) fesiLog = createFESILog();
		return fesiLog;
	}

	/** A log writing to standard output (errors and warnings to standard error). */
	protected IFESILog createFESILog() {
		return new IFESILog() {
			public void asDebug(String msg) { System.out.println(msg); }
			public void asError(String msg) { System.err.println(msg); }
			public void asInfo(String msg) { System.out.println(msg); }
			public void asTrace(String msg) { System.out.println(msg); }
			public void asWarning(String msg) { System.err.println(msg); }
		};
	}

	/** Loads the extension class of that name into this evaluator once; failing to load it is an error. */
	public Object addMandatoryExtension(String extensionName) throws EcmaScriptException {
		Extension e = extensions.get(extensionName);
		if (e != null) return e;
		try {
			e = (Extension) Class.forName(extensionName).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException ex) {
			throw new EcmaScriptException("Cannot load extension " + extensionName + ": " + ex, ex);
		}
		e.initializeExtension(this);
		extensions.put(extensionName, e);
		return e;
	}

	// ---- evaluation

	protected EcmaScriptEvaluateVisitor newEcmaScriptEvaluateVisitor() { return new EcmaScriptEvaluateVisitor(this); }

	/** Creates the variable in the current variable object unless it holds it already. */
	public void createVariable(String name, int hash) throws EcmaScriptException {
		if (variableObject.getPropertyIfAvailable(name, hash) == null) variableObject.putProperty(name, ESUndefined.theUndefined, hash);
	}

	/**
	 * Runs a function body with variableObject first in the scope chain, then the global object.
	 * Returns the value of the return statement, or else of the last statement that gave one, or
	 * null when none did.
	 */
	public ESValue evaluateFunction(ASTStatementList statementList, EvaluationSource source, ESObject variableObject,
			List variableNames, ESObject thisObject) throws EcmaScriptException {
		return run(statementList, source, new ScopeChain(variableObject, new ScopeChain(globalObject, null)), variableObject,
				variableNames, thisObject, true);
	}

	private ESValue run(FESI.AST.SimpleNode code, EvaluationSource source, ScopeChain scope, ESObject variables, List variableNames,
			ESObject newThis, boolean acceptReturn) throws EcmaScriptException {
		ScopeChain savedScope = scopeChain;
		ESObject savedThis = thisObject, savedVariables = variableObject;
		EvaluationSource savedSource = currentSource;
		scopeChain = scope;
		variableObject = variables;
		thisObject = newThis;
		currentSource = source;
		try {
			if (variableNames != null) for (Object name : variableNames) createVariable((String) name, name.hashCode());
			return newEcmaScriptEvaluateVisitor().evaluate(code, source, acceptReturn);
		} finally {
			scopeChain = savedScope;
			thisObject = savedThis;
			variableObject = savedVariables;
			currentSource = savedSource;
		}
	}

	private static ASTProgram parse(String source, EvaluationSource es) throws EcmaScriptException {
		try {
			return (ASTProgram) new EcmaScript(new StringReader(source)).Program();
		} catch (ParseException e) {
			throw new EcmaScriptParseException(e, es);
		} catch (TokenMgrError e) {
			throw new EcmaScriptLexicalException(e, es);
		}
	}

	/**
	 * Evaluates a program at the global level with this set to thisObject (the global object when
	 * null). A return statement ends it with its value where acceptReturn is set and is an error
	 * otherwise. Gives the value of the program.
	 */
	public ESValue evaluate(String source, ESObject thisObject, boolean acceptReturn) throws EcmaScriptException {
		StringEvaluationSource es = new StringEvaluationSource(source, null);
		ASTProgram program = parse(source, es);
		ESValue v = run(program, es, new ScopeChain(globalObject, null), globalObject,
				new EcmaScriptVariableVisitor().processVariableDeclarations(program, es), thisObject == null ? globalObject : thisObject,
				acceptReturn);
		return v == null ? ESUndefined.theUndefined : v;
	}

	/** Evaluates a program in the running code's context (the global function eval). */
	public ESValue evaluateInCurrentScope(String source) throws EcmaScriptException {
		StringEvaluationSource es = new StringEvaluationSource(source, currentSource);
		ASTProgram program = parse(source, es);
		ESValue v = run(program, es, scopeChain, variableObject, new EcmaScriptVariableVisitor().processVariableDeclarations(program, es),
				thisObject, false);
		return v == null ? ESUndefined.theUndefined : v;
	}

	/** A function made from source text: the last argument is the body, the others the parameter names (new Function(...)). */
	public ESObject makeFunction(ESValue[] arguments) throws EcmaScriptException {
		StringBuilder params = new StringBuilder();
		for (int i = 0; i < arguments.length - 1; i++) params.append(i > 0 ? "," : "").append(arguments[i].toString());
		String body = arguments.length == 0 ? "" : arguments[arguments.length - 1].toString();
		String text = "function anonymous(" + params + ") {" + body + "}";
		StringEvaluationSource es = new StringEvaluationSource(text, currentSource);
		try {
			String[] names = ((ASTFormalParameterList) new EcmaScript(new StringReader(params.toString())).FormalParameterList()).getArguments();
			ASTStatementList sl = (ASTStatementList) new EcmaScript(new StringReader(body)).StatementList();
			Vector locals = new EcmaScriptVariableVisitor().processVariableDeclarations(sl, es);
			return ConstructedFunctionObject.makeNewConstructedFunction(this, "anonymous", es, text, names, locals, sl);
		} catch (ParseException e) {
			throw new EcmaScriptParseException(e, es);
		} catch (TokenMgrError e) {
			throw new EcmaScriptLexicalException(e, es);
		}
	}
}
