/*
 * Holds the per-instance state of a script exception: its message, numeric code, the type and
 * message of an underlying cause, and optional trace lists. Constructing it with arguments records
 * the root-first chain of logical URLs and names from the exception definition, which the handler
 * lookup uses to rank matches. internalConstructor fills the fields from script arguments, in the
 * same order that ExceptionServiceImpl passes them. Script calls to the built-in getters are
 * dispatched by callInstanceBuiltInMethod, and the trace text is either an engine-provided trace
 * or a summary of the collected processes and procedures.
 */
package com.norlabex.pk.ecmas.extensions.exceptions;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ExceptionDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.Superclass;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * ExceptionPrototype implements the instance members of a exception
 * definition.
 * 
 */
public class ExceptionDefinitionPrototype extends ObjectDefinitionPrototype implements IESException {

	private static final long serialVersionUID = -2612782122410338511L;

	public ExceptionDefinitionPrototype(ExceptionDefinitionConstructor constructor, ESObject superclass, Evaluator evaluator, ESValue[] arguments)
		throws EcmaScriptException {

		super(constructor, superclass, evaluator, arguments);
		setUpInheritedURLs();
		procedures = new ArrayList();
		processes = new ArrayList();
	}

	public ExceptionDefinitionPrototype(ESObject superclass, Evaluator evaluator) {
		super(superclass, evaluator);
	}

	private void setUpInheritedURLs()
	{
		// The null guard makes the walk run only once. Each step inserts at index 0 while climbing
		// toward the root, so the list ends root first and own type last; for example, C extends B
		// extends A gives [A, B, C].
		if (inheritedURLs == null) {
			inheritedURLs = new Vector();
			inheritedNames = new Vector();
			RecordDefinition exceptionDefinition = getExceptionDefinition();
			while (exceptionDefinition != null) {
				inheritedURLs.add(0, exceptionDefinition.getLogicalUrl());
				inheritedNames.add(0, exceptionDefinition.getName());
				Superclass superclass = exceptionDefinition.getSuperclass();
				exceptionDefinition = (superclass != null) ? superclass.getRecordDefinition() : null;
			}
		}
	}

	/**
	 * 
	 * @param arguments
	 * @throws EcmaScriptException
	 */
	protected void internalConstructor(ESValue[] arguments) throws EcmaScriptException {
		// validate the object instantiation

		if (arguments == null || arguments.length < 1) {
			// A message is mandatory; the code and the cause arguments are optional.
			throw new EcmaScriptException("Wrong number of arguments supplied to exception constructor.");
		}

		super.internalConstructor(arguments);

		GtEvaluator gtEvaluator = (GtEvaluator) getEvaluator();

		// Argument 0 must be a string. The code at index 1 is taken only when numeric, and the
		// cause type and message at 2 and 3 only when they are strings. Anything else is skipped
		// silently, leaving the code at 0 and the causes null.
		ArgumentsValidator.checkArgument(gtEvaluator.getCurrentFunctionName(),
				arguments, 0, ESString.class);
		errorMessage = (ESString) arguments[0];
		if (arguments.length > 1 && arguments[1].isNumberValue()) {
			errorCode = arguments[1].toInt32();
		}
		if (arguments.length > 2 && arguments[2] instanceof ESString) {
			causeType = (ESString) arguments[2];
		}
		if (arguments.length > 3 && arguments[3] instanceof ESString) {
			causeMessage = (ESString) arguments[3];
		}
	}

	/**
	 * Handles the built-in instance methods of the exception definition prototype type,
	 * delegating all others to the superclass.
	 */
	public ESValue callInstanceBuiltInMethod(
		Evaluator evaluator,
		ESObject targetObject,
		String functionName,
		int hashedFunctionName,
		ESValue[] arguments)
		throws EcmaScriptException {

		ESValue retVal = ESUndefined.theUndefined;
		
		// The cheap hash comparison runs first and the name check guards against hash collisions;
		// unmatched names go to the superclass.
		if (hashedFunctionName == ExceptionDefinition.esIMgetErrorMessageHash && functionName.equals("getErrorMessage")) {
			retVal = errorMessage;
		} else if (hashedFunctionName == ExceptionDefinition.esIMgetStackTraceHash && functionName.equals("getStackTrace")) {
			retVal = new ESString(getFESITraceString());
		} else if (hashedFunctionName == ExceptionDefinition.esIMgetErrorCodeHash && functionName.equals("getErrorCode")) {
			retVal = ESNumber.valueOf(errorCode);
		} else if (hashedFunctionName == ExceptionDefinition.esIMgetCauseTypeHash && functionName.equals("getCauseType")) {
			// An absent cause comes back as undefined rather than as an empty string.
			retVal = (causeType != null) ? (ESValue) new ESString(getCauseType()) : ESUndefined.theUndefined;
		} else if (hashedFunctionName == ExceptionDefinition.esIMgetCauseMessageHash && functionName.equals("getCauseMessage")) {
			retVal = (causeMessage != null) ? (ESValue) new ESString(getCauseMessage()) : ESUndefined.theUndefined;
		} else {
			retVal = super.callInstanceBuiltInMethod(evaluator, targetObject, functionName, hashedFunctionName, arguments);
		}
		return retVal;
	}
	
	public void addProcedure(String procedure) {
		// Inserting at the head makes the joined string list the most recently added entry first,
		// each followed by a newline.
		procedures.add(0, procedure);
	}
	
	public String getProceduresString() {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < procedures.size(); i++) {
			buffer.append(procedures.get(i));
			buffer.append('\n');
		}
		return buffer.toString();
	}
	
	public void addProcess(String process) {
		// Uses the same head insertion as procedures, so processes print newest first.
		processes.add(0, process);
	}
	
	public String getProcessesString() {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < processes.size(); i++) {
			buffer.append(processes.get(i));
			buffer.append('\n');
		}
		return buffer.toString();
	}

	public final ExceptionDefinition getExceptionDefinition() {
		return (ExceptionDefinition) getTypeDefinition();
	}
	
	/**
	 * Sets the error message value.
	 * 
	 * @param message
	 */
	public void setErrorMessage(String message) {
		errorMessage = new ESString(message);		
	}

	public String getErrorMessage() {
		return errorMessage.toString();
	}
	
	/**
	 * Sets the error code associated with the exception.
	 * 
	 * @param code
	 */
	public void setErrorCode(int code) {
		errorCode = code;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getCauseType() {
		return (causeType != null) ? causeType.toString() : null;
	}
	
	public String getCauseMessage() {
		return (causeMessage != null) ? causeMessage.toString() : null;
	}
	
	public void setFESITrace(List<String> fesiTrace) {
		this.fesiTrace = fesiTrace;
	}

	public List<String> getFESITrace() {
		return fesiTrace;
	}

	/**
	 * Gets the FESI stack trace.  If the trace was not seeded by the FESI
	 * engine, a summary of name, message, processes and procedures is returned.
	 * 
	 * @return
	 */
	public String getFESITraceString() {
		StringBuilder buffer = new StringBuilder(1024);
		// Without an engine trace, the result is the name, message, processes and procedures
		// joined by spaces. With one, the lines are joined by newlines with no trailing newline;
		// for example, ["a", "b"] gives "a\nb".
		if (fesiTrace == null) {
			buffer.append(getName()).append(" ");
			buffer.append(getErrorMessage()).append(" ");
			buffer.append(getProcessesString()).append(" ");
			buffer.append(getProceduresString());
		} else {
			int traceSize = fesiTrace.size();
			for (int i = 0; i < traceSize; i++) {
				buffer.append(fesiTrace.get(i));
				if (i + 1 < traceSize) {
					buffer.append('\n');
				}
			}
		}
		return buffer.toString();
	}

	public List<String> getInheritedURLs() {
		return inheritedURLs;
	}

	public List<String> getInheritedNames() {
		return inheritedNames;
	}

	public boolean containsName(String name) {
		// Matches the exception's own name as well as any ancestor's, since the chain includes
		// both.
		return inheritedNames.contains(name);
	}

	public String getName() {
		return getExceptionDefinition().getName();
	}

	public void freeze()
		throws TypeError {
		// Exceptions always reject freezing with a TypeError.
		ExceptionService.throwCannotBeFrozen();
	}

	protected ESString errorMessage;
	/**
	 * Stays 0 when no numeric code argument is given.
	 */
	protected int errorCode;
	protected ESString causeType;
	protected ESString causeMessage;
	protected List stackTrace;
	/**
	 * Stays null unless setFESITrace seeds it, and null selects the summary form of
	 * getFESITraceString.
	 */
	protected List fesiTrace;
	protected List inheritedURLs;
	protected List inheritedNames;
	protected List procedures;
	protected List processes;
}
