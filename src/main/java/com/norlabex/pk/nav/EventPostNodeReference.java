/*
 * Executes an event-post node when it enters the process tree. After setting up data flows and
 * logging entry, it takes the event from the node's .instance field. When that field is empty, it
 * builds the event by running a class-method FunctionNode named after the node's event type. The
 * event is then passed as the single argument to the owning process's built-in postEvent method,
 * and script errors go to handleEcmaException instead of propagating.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.EventPost;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.FunctionNode;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.IDataNodeModel;

public class EventPostNodeReference extends ExecutableReference
{
   private static final long serialVersionUID = -955948107850937660L;
   protected EventPost eventPostNode;
   /**
    * This is the name of the built-in method invoked on the owning process, and its hashCode is
    * passed along with it.
    */
   public static final String POSTEVENTMETHOD = "postEvent"; //$NON-NLS-1$

   public EventPostNodeReference(EventPost eventPostNode, IEcmascriptProcess ownerProcess, IEcmascriptInterpreter interpreter)
   {
      super(eventPostNode, ownerProcess, interpreter);
      this.eventPostNode = eventPostNode;
   }

   public void enteringTree(boolean enterStartNode) throws SecurityViolationException
   {
      ShipsLog.out.asTrace("CR003", getName(), "Attempting to call enteringTree for EventPostNode[{0}]");

      // if the field definitions associated with this process exist, surface them to the
      // prototype. These fields are defined in the process definition, and have specific
      // types and names
      initialiseDataFlows();
      logNodeIn();

      try
      {
      	IEcmascriptEvent eventInstance = (IEcmascriptEvent) getFieldValue(".instance");

      	// No event instance is set on the node, so one is constructed from the event type.
      	if( eventInstance == null )
      	{
	         EventDefinitionReference eventType = eventPostNode.getEventType();
	         // The event type serves both as the record definition and, through its name, as the
	         // method to call, so the model runs that type's class method.
	         RecordDefinitionReference recordDefinitionReference = eventType;
	         boolean builtIn = false;
	         boolean classMethod = true;
	         String methodName = eventType.getName();
	         boolean iterating = false;
	         String listParameterName = "";
	         String parameterNames = "";
	         int sector = 0;
	         // The node's hash code is the model id, so every entry of the same node uses the same
	         // id.
	         int nodeId = eventPostNode.hashCode();
	
	         IDataNodeModel model = new FunctionNode(nodeId, evaluator, recordDefinitionReference, methodName,
	               classMethod, iterating, listParameterName, parameterNames, builtIn, sector, "", null);
	
	         model.execute();
	         
	         // The cast assumes the constructed instance is an IEcmascriptEvent.
	         eventInstance = (IEcmascriptEvent)model.getInstance();
      	}
      	
      	ESValue[] arguments = new ESValue[1];
      	
      	// The instance is cast to ESValue to pass it as a script argument, so the event must be
      	// both an IEcmascriptEvent and an ESValue.
      	arguments[0] = (ESValue)eventInstance;
      	
         ((ProcessDefinitionPrototype) ownerProcess).callInstanceBuildInMethod(POSTEVENTMETHOD, POSTEVENTMETHOD.hashCode(), arguments);

      }
      catch (EcmaScriptException ese)
      {
         // Script failures from building or posting the event end here, so no EcmaScriptException
         // leaves enteringTree.
         handleEcmaException(ese);
      }
   }

}
