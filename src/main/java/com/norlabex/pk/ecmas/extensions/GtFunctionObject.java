package com.norlabex.pk.ecmas.extensions;

import FESI.AST.ASTStatementList;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.EvaluationSource;

import com.norlabex.common.bpd.base.ExceptionHandler;
import com.norlabex.pk.ecmas.common.GTXError;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IExecutable;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.kdi.stack.IStackFrame;
import com.norlabex.pk.kdi.stack.ProcedureStackFrame;
import com.norlabex.pk.nav.IDebugNode;
import com.norlabex.pk.nav.ProcessTreeNode;
import com.norlabex.pk.nav.SimpleDebugNode;
import com.norlabex.systemProperties.SystemProperties;

import java.util.Map;
import java.util.Vector;

/**
 * Function object that allows arguments to be passed to the
 * AST during function invocation.
 */
public class GtFunctionObject
	extends ESObject
	implements IExecutable {
	private static final long serialVersionUID = -2347731522878950892L;

	/**
     * Arguments for this iteration of the function
     */
    private ArgsAndThis currentArgsAndThis = null;

    /**
     * The names of the formal arguments, an empty array if there are none.
     */
    private final String[] argumentNames;

    /**
     * The name of the function.
     */
    private final String functionName;

    /**
     * The file that contains the function.
     */
    private final String functionClass;

    /** 
     * The source of evaluation (for debugging).
     */
    private final EvaluationSource evaluationSource;

    /**
     * The names of local variables
     * declared in the function, empty
     * if there are none.
     */
    private final Vector localVariableNames;

    /**
     * Abstract syntax tree that represents the function statement list.
     */
    private final ASTStatementList theFunctionAST;

    /**
     * The type checker for the return value, or null.
     */
    private final TypeChecker returnSubtype;

    /**
     * The exception handlers for this function, or an empty array.
     */
    private final ExceptionHandler[] exceptionHandlers;

    /**
     * This function's error strategy.
     */
    private int exceptionStrategy = 0;

    /**
     * The type checkers for the arguments, looked up by argument name.
     */
    private final Map<String, TypeChecker> subtypeLookupMap;

    /**
     * A constructor that will be used for named ECMAScript functions.
     * @param eval
     *            The evaluator.
     * @param functionName
     * @param functionClass
     *            The file that contains the function.
     * @param evaluationSource
     *            Evaluation source (for debugging).
     * @param argumentNames
     *            An array of the names of the arguments, an empty array if
     *            there are none.
     * @param localVariableNames
     *            The names of local variables declared in the
     *            function, empty if there are none.
     * @param theFunctionAST
     *            Abstract syntax tree for the function body.
     * @param returnSubtype
     *            The subtype of the return value.
     * @param exceptionHandlers
     *            The exception handlers for this function.
     * @param exceptionStrategy
     *            This function's exception strategy.
     * @param argSubtypeLookupMap
     *            The type checkers for the arguments, keyed by argument name.
     */
    public GtFunctionObject(
        GtEvaluator eval,
        String functionName,
        String functionClass,
        EvaluationSource evaluationSource,
        String[] argumentNames,
        Vector localVariableNames,
        ASTStatementList theFunctionAST,
        TypeChecker returnSubtype,
        ExceptionHandler[] exceptionHandlers,
        int exceptionStrategy,
        Map<String, TypeChecker> argSubtypeLookupMap) {
            // eval must be non-null; its object prototype becomes this function's prototype.
            super(eval.getObjectPrototype(), eval);
            this.exceptionStrategy = exceptionStrategy;

            this.argumentNames = argumentNames;
            this.localVariableNames = localVariableNames;
            this.theFunctionAST = theFunctionAST;
            this.evaluationSource = evaluationSource;
            this.functionName = functionName;
            this.functionClass = functionClass;
            this.returnSubtype = returnSubtype;
            this.exceptionHandlers = exceptionHandlers;
            this.subtypeLookupMap = argSubtypeLookupMap;
    }

    /**
     * @see ESObject#callFunction(ESObject, ESValue[])
     */
    @Override
    public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
            throws EcmaScriptException {

        // We need to make the args once instead of per execution, because
        // otherwise, "arguments.callee" does not work if a recursive call
        // changes it.
        ArgsAndThis Args =
            ArgsAndThis.makeArguments(
                getEvaluator(),
                argumentNames,
                arguments,
                thisObject,
                functionName,
                subtypeLookupMap);

		// save the previous Args object
		ArgsAndThis OldArgs = currentArgsAndThis;
		// currentArgsAndThis is per function object, so a recursive call overwrites it. The
		// previous value is restored in finally, so the outer call sees its own arguments again.
		currentArgsAndThis = Args;

        ESValue result = null;
        try {
            // execute reads currentArgsAndThis, so it must be set before evaluation starts.
            result = getGtEvaluator().evaluateExecutable(this, thisObject, arguments);
            // A Java null result becomes script null before the return type check.
            if (result == null) {
            	result = ESNull.theNull;
            }
        } catch (NavigationRequestInterrupt nri) {
        	// Navigation interrupts propagate untouched and are never wrapped by the clauses
        	// below.
        	throw nri;
        } catch (GTXError gtxe) {
        	// Errors are never handled here. Each frame appends "class.function (file)", so the
        	// error carries the call chain.
        	gtxe.addProcedure(thisObject.getESClassName() +"."+ functionName +" ("+ functionClass+")");
        	throw gtxe;
        } catch (GTXException gtxe) {
			// The handler's value, or the strategy's, becomes the function result and skips
			// checkReturnValue.
			return handleGTXExceptionForFunction(gtxe, thisObject);
        } catch (EcmaScriptException ese) {
        	// If backward compatibility mode is
        	// turned on, we just rethrow the exception
        	if ( SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling") ) {
        		// The property is read on every exception, so changing it affects the next
        		// failure.
        		throw ese;
        	}
        	
        	// Check if it came from a GTXException
        	GTXException gtxException = GTXException.getOriginatingGTXException(ese);
        	// A script error with no originating GTXException is wrapped in one named "Exception"
        	// whose message names the procedure; the original error is kept.
        	if (gtxException==null) {
        		gtxException = ExceptionService.createException(
        				"Exception", 
        				"Exception in procedure \""+ functionName + "\":\n"+ ese.getLocalizedMessage(),
        				(GtEvaluator)getEvaluator(), 
        				ese
        		);
        	} 
			return handleGTXExceptionForFunction(gtxException, thisObject);
		} catch (Throwable t) {
        	// Any other Throwable becomes a GTXError, which bypasses handlers and strategies.
        	// Unlike the GTXError clause above, no class name prefix is added.
        	GTXError gtxe = new GTXError(t);
        	gtxe.addProcedure(functionName+" ("+ functionClass+")");

        	throw gtxe;        	
        } finally { 
        	// Runs on every exit path, including a handler's return.
        	currentArgsAndThis = OldArgs;
        }

        // Only normal completion is checked against the return subtype.
        return checkReturnValue(result);
    }
    
    private GtEvaluator getGtEvaluator() {
    	return (GtEvaluator) getEvaluator();
    }

	/**
	 * Handle the GTXException that occurred during execution of this function,
	 * if there are any handlers for it.
	 * @param rtxe the GTXException to handle
	 * @param thisObject the ESObject that this function was called on
	 * @return the return value of the handler if there was one,
	 * otherwise the result of the error strategy
	 */
	private ESValue handleGTXExceptionForFunction(GTXException rtxe, ESObject thisObject) {
        // The procedure is recorded before handler lookup, so a handler sees it in the exception.
        rtxe.addProcedure(functionName+" ("+ functionClass+") " +thisObject);

		// Evaluate all handlers in order, invoking if matching
		ExceptionHandler eh = ExceptionService.findExceptionHandler(rtxe, thisObject, exceptionHandlers);
		// The first matching handler wins, and its result is returned instead of rethrowing.
		if (eh!=null) {
			return ExceptionService.invokeExceptionHandler(rtxe, thisObject, eh, getGtEvaluator());
		}

		// No handler found, now use error strategy
		IGtEvaluatorClient gsc = getGtEvaluator().getKernelSession();
		if (gsc == null) {
			throw rtxe;
		}

		// The top stack frame's strategy decides: 2 ignores the exception and returns undefined; 1
		// or any other value rethrows.
		IStackFrame sf = gsc.peekStackFrame();
		if (sf!=null) {
		    switch (sf.getExceptionStrategy()) {
		        case 1 :
		            throw rtxe;
		        case 2 :
		            gsc.ignoreException(rtxe);
		            return ESUndefined.theUndefined;
		        default :
		            throw rtxe;
		    }
		} else {
		    // Execution has branched from its originating function stack frame
		    ProcessTreeNode p = gsc.getBranchingNode();
		    // With neither a stack frame nor a branching node, nothing can absorb the exception.
		    if (p==null) {
	            throw rtxe;
		    }
		    switch (p.getExceptionStrategy()) {
		    	case 1 :
		    		// Beam up onto the "stack" at the branching point
		    		throw rtxe;
		    	// On the branching path an ignored exception yields null, not undefined as on the
		    	// stack frame path.
		    	case 2 :
		    		gsc.ignoreException(rtxe);
		    		return ESNull.theNull;
		    	default :
		    		throw rtxe;
		    }
		}
	}

    /**
     * @param result
     *            The value to check against the return subtype.
     * @return The value.
     * @throws EcmaScriptException
     *             Thrown if there is a runtime error.
     */
    private ESValue checkReturnValue(ESValue result)
        throws EcmaScriptException {
        // With no checker, or a checker without a subtype, the result is returned unchecked.
        if (returnSubtype == null
            || returnSubtype.getSubtype() == null) {
            return result;
        }
        return returnSubtype.checkSubtype(
            "return",
            result,
            getEvaluator());
    }

    /* @see IExecutable#execute(IEcmascriptInterpreter, ESObject, ESValue[]) */
    @Override
    public ESValue execute(
        IEcmascriptInterpreter evaluator,
        ESObject thisObject,
        ESValue[] arguments)
        throws EcmaScriptException {
        return evaluator.evaluateFunction(
            theFunctionAST,
            evaluationSource,
            currentArgsAndThis,
            localVariableNames,
            thisObject);
    }

    /* @see IExecutable#getName() */
	@Override
	public String getName() {
		return functionName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norlabex.pk.ecmas.common.IExecutable#createStackFrame(FESI.Data.ESObject
	 * )
	 */
	@Override
	public IStackFrame createStackFrame(ESObject evaluationScope) {
		IExecutionScope parentScope = getGtEvaluator().getExecutionScope();
		return ProcedureStackFrame.createProcedureStackFrame(functionName,
				null, null,
				evaluationScope, null, exceptionStrategy, null /* ownerNode */,
				parentScope);
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.common.IExecutable#createDebugStackFrame(FESI.Data.ESObject)
	 */
	@Override
	public IStackFrame createDebugStackFrame(ESObject evaluationScope) {
		IDebugNode debugNode = new SimpleDebugNode();

		// Always null here, so debug frames have no owner node.
		ProcessTreeNode parentProcessNode = null;

		IExecutionScope parentScope = getGtEvaluator().getExecutionScope(); 
		// Accessor functions named with the %Getter or %Setter suffix get no parent scope on the
		// debug stack.
		if (functionName != null && (functionName.endsWith("%Getter") || functionName.endsWith("%Setter"))) {
			// don't put this functions parent scope on the stack
			parentScope = null;
		}
		return ProcedureStackFrame.createProcedureStackFrame(
							functionName,
							currentArgsAndThis,
							localVariableNames,
							evaluationScope,
							debugNode,
							exceptionStrategy,
							parentProcessNode,
							parentScope);
	}

	/* @see ESObject#freeze() */
	@Override
	public void freeze() throws TypeError {
		// It doesn't make sense to freeze a function
		ExceptionService.throwCannotBeFrozen();
	}

}
