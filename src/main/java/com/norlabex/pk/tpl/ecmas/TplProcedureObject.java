package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IExecutable;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ITplScopingContext;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.kdi.stack.IStackFrame;
import com.norlabex.pk.kdi.stack.ProcedureStackFrame;
import com.norlabex.pk.nav.IDebugNode;
import com.norlabex.pk.nav.ProcessTreeNode;
import com.norlabex.pk.nav.SimpleDebugNode;
import com.norlabex.pk.tpl.dictionary.InternalRecordTable;
import com.norlabex.pk.tpl.functions.SystemEventGenerator;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.interfaces.ITplProcedure;
import com.norlabex.pk.tpl.types.TplException;

import java.util.List;
import java.util.Vector;

/**
 * An {@link ESObject} that wraps an {@link ITplProcedure} so that the
 * tiger lang procedure can be called from ecmascript.
 */
public class TplProcedureObject extends ESObject implements IExecutable {
	
  private static final long serialVersionUID = 6713127686526282742L;

  /** The function that this object represents */
  private ITplProcedure m_procedure;

  /**
	 * Create a new {@link ESObject} that represents a tiger lang
	 * procedure. 
	 */
	public TplProcedureObject(GtEvaluator evaluator,
							  ITplProcedure function)
	{
		super(evaluator.getObjectPrototype(), evaluator);
		m_procedure = function;
	}

	/**
	 * Call the tiger lang procedure through the evaluator and return the
	 * resulting ESValue.
	 */
	public ESValue  callFunction( ESObject thisObject,
								  ESValue[] arguments ) throws EcmaScriptException
	{  
		IEcmascriptInterpreter evaluator = (IEcmascriptInterpreter)getEvaluator();
		// The call is routed through the interpreter, with this object passed as the executable,
		// rather than calling execute directly.
		return evaluator.evaluateExecutable(this, thisObject, arguments);
	}
	
	/**
	 * Inspect the tiger lang dictionary to determine the current question
	 * number of the procedure that is executing.
	 * 
	 * @param tplContext the context whose dictionary holds the <code>CURRENT_QUESTION</code>
	 * value.
	 * @return the current question number.
	 * @throws TplException if there is a problem looking up the question number.
	 */
    private int getCurrentQuestion( ITplContext tplContext )
    		throws TplException
    {
    	// Throws TplException if the item cannot be read. execute compares this value before and
    	// after the call.
    	return tplContext.getDictionary().getItem("SYSTEM", "CURRENT_QUESTION").getValueAsInteger(); 
    }

    /**
     * This is an abstract class that represents the differences in
     * handling the scope of a tiger lang procedure based on how it is 
     * called. If it is called directly from script, then we need to
     * setup the scopes of the variable tables and then later return the
     * scoping back to the original way it was. On the other hand if the
     * procedure is called from within the script of the same object
     * then we don't need to do any of this.  
     */
    abstract static class ExecutionScope {
		/** This is the null execution object used for functions that are called from within scripts. */
		private static final ExecutionScope nullScope = new NullExecutionScope();

		/**
		 * Restore the scoping based on the execution scope of the procedure.
		 * 
		 * @param thisObject the object on which the function was run (i.e. "this")
		 * @param tplContext the tiger lang context in which to change the scope
		 * @param oldScope the executionContext before the change was made 
		 * @param procedureObject the TplProcedureObject that holds the procedure 
		 */
		public abstract void restoreScope( ESObject thisObject,
						 				   ITplContext tplContext,
						 				   ITplScopingContext oldScope,
						 				   TplProcedureObject procedureObject );
	
		/**
		 * Create a new ExecutionScope object to handle the scoping changes
		 * for the procedure based on the object on which the procedure was
		 * run. If it is not the same object then we need to change a bunch of
		 * local variables in the dictionary to scope the procedure. If the
		 * function is not called on a different object then no action is needed.
		 * 
		 * @param thisObject the object on which the function was run (i.e. "this")
		 * @param tplContext the context in which to make the scope changes 
		 * @param thisScope the executionContext with which the change was made
		 * @throws EcmaScriptException if there was a problem looking up the SCRIPT_LOCAL
		 * record in the import table
		 */
		public static ExecutionScope  createScope( ESObject thisObject,
												   ITplContext tplContext,
												   ITplScopingContext thisScope )
				throws EcmaScriptException
		{
			ExecutionScope executionScope;
			// The scope changes only when "this" differs by reference from the current execution
			// context. The cast that follows needs thisObject to implement ITplScopingContext, or
			// it throws ClassCastException.
			if (isNotTheSameObject(thisObject, thisScope))
			{
				// This is built before the execution context is switched. If reading SCRIPT_LOCAL
				// throws here, the context is still unchanged.
				executionScope = new RestoreableExecutionScope(thisObject, tplContext);
				
				// Setup the new execution context for the procedure instance that will be
				// run.
				tplContext.setExecutionContext((ITplScopingContext)thisObject);
			}
			else
			{
				// One stateless instance is shared by every call made from within the same object.
				executionScope = nullScope;
			}
			return executionScope;
		}

		/**
		 * Determine if the procedure was called on a different object than the
		 * previous thisObject.
		 * 
		 * @param  thisObject the object on which the function was run (i.e. "this")
		 * @param  oldScope the executionContext with which the change was made
		 * @return <code>true</code> if the procedure was called on a different object,
		 * <code>false</code> otherwise.
		 */
		public static boolean isNotTheSameObject(ESObject thisObject, ITplScopingContext oldScope)	{
			// This is a reference comparison. A null thisObject against a null scope counts as the
			// same object.
			return thisObject != (ESObject)oldScope;
		}
    }
	
	/**
	 * An ExecutionScope instance when the procedure is called from within
	 * the script of the current object. In this case we do not need to do any
	 * changes to the procedure scoping (i.e. do a null-op).
	 */
    static class NullExecutionScope extends ExecutionScope {
		public void restoreScope( ESObject thisObject,
				  ITplContext tplContext,
				  ITplScopingContext oldScope,
			      TplProcedureObject procedureObject) {
			// Do nothing, since the scope didn't change
		}
    }
	
	/**
	 * An ExecutionScope instance when the procedure is called on a different
	 * object and not from within the thisObject's script. In this case we
	 * still have to push a new SCRIPT_LOCAL onto the dictionary unless there
	 * isn't such an object defined for the procedure. When the procedure is
	 * complete, we have to pop off the SCRIPT_LOCAL that was pushed before.
	 */
    static class RestoreableExecutionScope extends ExecutionScope {
		/**
		 * Kept so that restoreScope pops a table only when the constructor pushed one. Both use
		 * the same instanceof test.
		 */
		public ESValue scriptLocal;

		public RestoreableExecutionScope( ESObject thisObject,
										  ITplContext tplContext)
			throws EcmaScriptException
		{
			// Handle all the SCRIPT_LOCAL scoping changes for the procedure call
			scriptLocal = thisObject.getProperty("SCRIPT_LOCAL_record", "SCRIPT_LOCAL_record".hashCode());
			
			// If a SCRIPT_LOCAL has been defined for this object, then update the
			// import list to define it in accordance with tiger lang scoping rules.
			if (scriptLocal instanceof RecordDefinitionPrototype) {
				// Pushed only when the object holds a SCRIPT_LOCAL record. Any other value,
				// including none, leaves the dictionary untouched.
				tplContext.getDictionary().pushInternalTable(
					new InternalRecordTable((RecordDefinitionPrototype)scriptLocal,
										     tplContext.getDictionary()));
			}
		}

		public void restoreScope(ESObject thisObject,
								 ITplContext tplContext,
								 ITplScopingContext oldScope,
								 TplProcedureObject procedureObject) {
			if (scriptLocal instanceof RecordDefinitionPrototype) {
				// Must pair with the push in the constructor, or the dictionary's table stack
				// drifts across calls.
				tplContext.getDictionary().popInternalTable("SCRIPT_LOCAL");
			}
		}
    }

	/**
	 * Call the tiger lang procedure and return a new ESValue. We receive the context
	 * and the arguments from the interpreter runtime objects.
	 * 
	 * @param evaluator the interpreter calling the procedure, used to get
	 * access to the tiger lang context.
	 * @param thisObject the {@link ESObject} on which the procedure was to be executed,
	 * this may be different then the object this function was defined on.
	 * @param arguments the arguments from the call to the function from the script.
	 * @return the ESValue returned from the function or <code>ESNull.theNull</code>
	 * if there is no return value.
	 */
	public ESValue  execute(IEcmascriptInterpreter evaluator,
							ESObject thisObject,
							ESValue[] arguments) throws EcmaScriptException
	{
		// If the call throws, the exception propagates after the finally block and this initial
		// value is never returned.
		ESValue result = ESNull.theNull;  // Map to ESNull.theNull instead of returning null, which would bomb
		ITplContext tplContext = evaluator.getTplContext();
		ITplScopingContext thisScope = tplContext.getExecutionContext();
		// This is outside the try, so if scope creation throws, neither the restore nor the
		// context reset in the finally block runs.
		ExecutionScope executionScope = ExecutionScope.createScope(thisObject, tplContext, thisScope);
		
		// The question number is captured before the call, so only a change made while the
		// procedure runs raises the event.
		try {
			// Actually call the tiger lang procedure now
			int oldQuestionId = getCurrentQuestion(tplContext);
			String returnValue = m_procedure.callProcedure(tplContext,	arguments);
			if (returnValue == null) {
				result = ESNull.theNull;
			} else {
				result = new ESString(returnValue);
			}

			// The QuestionChangeEvent causes lanuage code to be executed
			// so we must make sure all the scopes get setup correctly first!
			int newQuestionId = getCurrentQuestion(tplContext);
			// The event carries the new number as a decimal string, for example 7 becomes "7". No
			// event is raised when the number is unchanged.
			if (oldQuestionId != newQuestionId) {				
				SystemEventGenerator.generate(tplContext, "TplQuestionChangeEvent",
				                              "questionIdentifier", Integer.toString(newQuestionId));
			}
		} finally {
			// Make sure that we restore the scope before throwing an exception back
			executionScope.restoreScope(thisObject, tplContext, thisScope, this);

			// Cleanup the scoping back to what it was before
			tplContext.setExecutionContext(thisScope);
		}
		
		return result;
	}

	/**
	 * Return the name of the function as defined in ht definition of the
	 * procedure.
	 * 
	 * @return the name of the procedure.
	 */
	public String getName() {
		return m_procedure.getName();
	}
	
    /**
     * Determines the strategy used for exception handling for a particular
     * procedure.
     * 
     * @return always returns 1
     */
    private int getExceptionStrategy() {
        // The same strategy value is passed to both the plain and the debug stack frame.
        return 1;
    }

    /**
     * This method creates a Stack Frame for the INSTANCE
     * when the call to the Procedure begins execution.
	 */
  public IStackFrame createStackFrame( ESObject thisObject )
  {
    // The plain frame carries no variable object, local names or debug node. Only the name and
    // "this" are supplied.
    return ProcedureStackFrame.createProcedureStackFrame(getName(),
                                                    null,
                                                    null,
                                                    thisObject,
                                                    null,
                                                    getExceptionStrategy(),
                                                    null,
                                                    null);
  }
	
    /**
     * This method creates a DEBUG Stack Frame for the INSTANCE
     * when the call to the Procedure begins execution.
     */
  public IStackFrame createDebugStackFrame( ESObject thisObject )
  {
    // Create a node that watches the function's execution
    IDebugNode exitableNode;
        exitableNode = new SimpleDebugNode();

    // Create a Procedure Stack Frame with a Breakpoint  
    ProcessTreeNode ownerNode = null;

    // The list is empty, so the debug frame lists no locals. Variables are exposed only through
    // thisObject.
    List localVariableNames = new Vector(0);

    ESObject variableObject = thisObject; // yes, always the this Object
    
    return ProcedureStackFrame.createProcedureStackFrame(getName(),
                                                    variableObject,
                                                    localVariableNames,
                                                    thisObject,
                                                    exitableNode,
                                                    getExceptionStrategy(),
                                                    ownerNode,
                                                    null);

  }
		
	/**
	 * Objects of this type cannot be frozen, so this always throws.
	 */
    public void  freeze() throws TypeError {
		// Any freeze attempt raises an error, so these objects cannot be made immutable.
		ExceptionService.throwCannotBeFrozen();
	}
}
