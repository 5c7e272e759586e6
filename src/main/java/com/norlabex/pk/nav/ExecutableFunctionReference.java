/*
 * Runs a function node from a process definition when the node enters the process tree.
 * enteringTree collects the node's plain parameter names, switches the evaluator's execution scope
 * to the owning process and builds a FunctionNode model. It then copies the node's field values
 * into the model's parameters and instance and executes the model. Afterwards it writes .result
 * and every parameter except .instance back into the node's fields. The previous execution scope
 * is restored in a finally block, so it is reset even when execution throws, and script errors are
 * handed to handleEcmaException.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Util.IAppendable;

import com.norlabex.common.bpd.base.Definition;
import com.norlabex.common.bpd.base.ExecutableFunctionNode;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.IExecutionScope;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.FunctionNode;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.IDataNodeModel;

public class ExecutableFunctionReference extends ExecutableReference
{
   private static final long serialVersionUID = -7265367573799336568L;
   protected ExecutableFunctionNode executableFunctionNode;

   /**
    * This constructor leaves executableFunctionNode null, and enteringTree needs it set before it
    * runs.
    */
   public ExecutableFunctionReference()
   {
   }

   public ExecutableFunctionReference(ExecutableFunctionNode executableFunctionNode,
         IEcmascriptProcess ownerProcess, IEcmascriptInterpreter interpreter)
   {
      super(executableFunctionNode, ownerProcess, interpreter);
      this.executableFunctionNode = executableFunctionNode;
   }
   
   public ExecutableFunctionNode getExecutableFunctionNode()
   {
   	return executableFunctionNode;
   }

   public void enteringTree(boolean enterStartNode) throws SecurityViolationException
   {
      ShipsLog.out.asTrace("CR003", getName(), "Attempting to call enteringTree for ExecutableFunctionNode[{0}]");

      // if the field definitions associated with this process exist, surface them to the
      // prototype. These fields are defined in the process definition, and have specific
      // types and names
      initialiseDataFlows();
      logNodeIn();

      RecordDefinitionReference recordDefinitionReference = executableFunctionNode.getRecordDef();
      String methodName = executableFunctionNode.getMethodName();
      boolean classMethod = executableFunctionNode.getClassMethod();
      boolean iterating = false;
      String listParameterName = "";
      boolean builtIn = executableFunctionNode.getBuiltIn();
      int sector = 0;
      String separator = "";
      FieldDefinition[] parameters = executableFunctionNode.getParameterNames();
      IAppendable parameterNames = AppendableFactory.createAppendable(parameters.length*2,100);
      for (int i = 0; i < parameters.length; i++)
      {
      	// Names containing a dot are left out of the list, so parameters a, .instance and b give
      	// the string "a, b".
      	if( parameters[i].getName().indexOf(".") == -1 )
      	{
             parameterNames.append(separator).append(parameters[i].getName());
             // The separator is empty until the first name is kept, so the list never starts with
             // a comma.
             separator = ", ";
      	}
      }
      // The node's hash code is used as the model id.
      int nodeId = executableFunctionNode.hashCode();
      
      // The current scope is saved so the finally block can put it back and the caller's scope
      // survives this node's execution.
      IExecutionScope previousScope = evaluator.getExecutionScope();
      
      try
		{
      	// The function runs in the owning process's scope; the cast assumes the process also
      	// implements IExecutionScope.
      	evaluator.setExecutionScope((IExecutionScope)ownerProcess);
				
	      FunctionNode model = new FunctionNode(nodeId, evaluator, recordDefinitionReference, methodName,
	            classMethod, iterating, listParameterName, parameterNames.toString(), builtIn,
	            sector, "", null);
	
	      // for all the parameters defined, assign the data associated with the parameter to the model
	      addParametersToModel(model);
	      // This runs after addParametersToModel, so when it sets an instance, that instance
	      // replaces any .instance value set there.
	      setModelInstance(recordDefinitionReference, classMethod, model);
	
	      // execute the model and populate the output parameters based on the results from this function call
	      model.execute();
	      // Results are copied back only after execute succeeds; an exception skips this step and
	      // leaves the node's fields unchanged.
	      populateResults(model);
		}
		catch (EcmaScriptException ese)
		{
			handleEcmaException(ese);
		} 
		finally
		{
			evaluator.setExecutionScope(previousScope);
		}
   }

   protected void populateResults(FunctionNode model) throws EcmaScriptException
   {
   	// .result is written back before any of the parameters.
   	setFieldValue(".result", model.getField(".result"));
   	
      // for all the parameters defined, assign the data associated with the parameter from the evaluated model

      Definition function = model.loadFunction();
      FieldDefinition[] fields = model.getParameters(function);
      // When the loaded function yields no parameter list, the node's own parameter definitions
      // are used instead.
      if (fields == null)
      {
         fields = executableFunctionNode.getParameterNames();
      }
      if (fields != null)
      {
         for (int i = 0; i < fields.length; i++)
         {
         	String parameterName = fields[i].getName();
         	// .instance is already associated with this scope and shouldn't be reset here
         	if( !parameterName.equals(".instance") )
         	{
            	// Every other parameter, including other dotted names, is copied back from the
            	// model, so the function's changes to its parameters show up in the node's fields.
            	setFieldValue(parameterName, model.getField(parameterName));
         	}
         }
      }
   }

   private void setModelInstance(RecordDefinitionReference recordDefinitionReference,
         boolean classMethod, IDataNodeModel model)
   {
      // For an instance method with no .instance value, the owning process becomes the instance
      // when the record definition's name equals the process definition's name, for example a
      // method on record Order run inside process Order. If neither branch applies, the model's
      // instance is left as it was.
      ESValue instance = getFieldValue(".instance");
      if ((instance == null) && (!classMethod)
            && (recordDefinitionReference.getName().equals(ownerProcess.getProcessDefinition().getName())))
      {
         model.setInstance((ESValue)ownerProcess);
      }
      else if (instance != null)
      {
         // A non-null .instance value always takes precedence over the owning process.
         model.setInstance(instance);
      }
   }

   /**
    * The parameter list comes from the loaded function when available and otherwise from the node,
    * the same fallback populateResults uses. .instance goes to setInstance, and every other name
    * goes to setField with this node's value of the same name.
    */
   protected void addParametersToModel(FunctionNode model) throws EcmaScriptException
   {
      // for all the parameters defined, assign the data associated with the parameter to the model
      Definition function = model.loadFunction();
      FieldDefinition[] fields = model.getParameters(function);
      if (fields == null)
      {
         fields = executableFunctionNode.getParameterNames();
      }
      if (fields != null)
      {
         for (int i = 0; i < fields.length; i++)
         {
         	String parameterName = fields[i].getName();
         	if( parameterName.equals(".instance") )
         	{
         		model.setInstance(getFieldValue(".instance"));
         	}
         	else
         	{
            	model.setField(parameterName, getFieldValue(parameterName));
         	}
         }
      }
   }
}
