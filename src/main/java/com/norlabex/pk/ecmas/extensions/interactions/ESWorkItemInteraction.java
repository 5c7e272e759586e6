/*
 * Exposes a queued work item interaction to scripts. The full constructor caches script wrappers
 * for the item's workflow message and content, which getPropertyIfAvailable returns as the
 * workflowMessage and workItemContent properties. The evaluator-only constructor, used by
 * initializeConstructor and doConstruct, creates an instance with no interaction.
 * doIndirectCallImpl maps lifecycle names such as accept, pend, reassign and submit to
 * WorkItemInteraction calls, checks arguments in small helpers, and wraps each lifecycle result in
 * an ESInteractionReturnValue. Unknown names fall through to the ESInteraction dispatch.
 */
package com.norlabex.pk.ecmas.extensions.interactions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ESWrapper;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTWorkItemInteraction;
import com.norlabex.interactionManager.WorkItemInteraction;
import com.norlabex.interactionManager.init.IReturnValue;
import com.norlabex.interactionManager.workItemContent.IWorkItemContent;
import com.norlabex.pk.ecmas.extensions.IDataGraphCallable;
import com.norlabex.pk.ecmas.extensions.workflow.GTWorkflowMessageObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;

public class ESWorkItemInteraction 
	extends ESInteraction 
    implements IDataGraphCallable
{
	
	private static final long serialVersionUID = -1958437335360477726L;
	
	/**
	 * Null when the interaction had no workflow message at construction. It is never rebuilt
	 * afterwards, so it reflects only the message present at that time.
	 */
	GTWorkflowMessageObject gtWorkflowMsg = null;
	/**
	 * Null until content exists. callSetWorkItemContent replaces it, so the workItemContent
	 * property follows the latest content set through scripts.
	 */
	ESWrapper workItemContentWrapper = null;

	
	
	public ESWorkItemInteraction(Evaluator ev, WorkItemInteraction interaction)
    {
        super(ev, interaction);
        // Stores the WorkItemInteraction in the inherited field, which the handlers below cast
        // back to that type.
        this.interaction = interaction;
        if(interaction.getWorkflowMessage() != null){
        	gtWorkflowMsg = new GTWorkflowMessageObject(ev, interaction.getWorkflowMessage());
        }
        if(interaction.getWorkItemContent() != null){
        	workItemContentWrapper = new ESWrapper (interaction.getWorkItemContent(), ev);
        }
    }

    /**
     * Holds no interaction and no cached wrappers. It serves as the constructor object and as the
     * result of doConstruct.
     */
    public ESWorkItemInteraction(Evaluator ev)
    {
        super(ev, null);
    }

    public static boolean matchesTypename(String typename, int typenameHash)
    {
        // Compares the hash first and confirms with equals, so a different name with a colliding
        // hash is not matched.
        return (typenameHash == GTWorkItemInteraction.getESClassname().hashCode() &&
                GTWorkItemInteraction.getESClassname().equals(typename));
    }

    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        // Arguments are ignored, and scripts get an instance with no interaction behind it.
        return new ESWorkItemInteraction(getEvaluator());
    }

    public static ESObject initializeConstructor(Evaluator evaluator)
    {
        return new ESWorkItemInteraction(evaluator);
    }
    
    @Override
	public String getESClassName() {
		return GTWorkItemInteraction.getESClassname();
    }
	
	public static String getTypeName() {
		return GTWorkItemInteraction.getESClassname();
	}
    
	@Override
	public ESValue getPropertyIfAvailable(String propertyName, int hash)
			throws EcmaScriptException {
		// These two properties return the cached wrappers, which may be null, instead of asking
		// the interaction again.
		if ( hash==GTWorkItemInteraction.esIFworkflowMessageHash && propertyName.equals("workflowMessage") ){
			return gtWorkflowMsg;
		} else if (hash==GTWorkItemInteraction.esIFworkItemContentHash && propertyName.equals("workItemContent") ){
			return workItemContentWrapper;
		} else {
			return super.getPropertyIfAvailable(propertyName, hash);
		}
	}

	@Override
	protected ESValue doIndirectCallImpl(Evaluator evaluator, ESObject target,
			String functionName, ESValue[] arguments)
			throws EcmaScriptException, NoSuchMethodException {
		
		// methods on the WorkItemInteraction
		int hash=functionName.hashCode();
		// Each lifecycle operation's IReturnValue is wrapped for scripts. setQueueName and
		// setWorkItemContent instead return null once their argument checks pass.
		if ( hash==GTWorkItemInteraction.esIMacceptHash && functionName.equals("accept") ) {
			return new ESInteractionReturnValue(evaluator, ((WorkItemInteraction)interaction).accept());
		} else if ( hash==GTWorkItemInteraction.esIMgetQueueNameHash && functionName.equals("getQueueName") ){
			return ESString.valueOf(((WorkItemInteraction)interaction).getQueueName());
		} else if ( hash== GTWorkItemInteraction.esIMsetQueueNameHash && functionName.equals("setQueueName")){
			callSetQueueName(arguments);
			return ESNull.theNull;
		} else if ( hash==GTWorkItemInteraction.esIMpendHash && functionName.equals("pend") )	{
			return new ESInteractionReturnValue(evaluator, ((WorkItemInteraction)interaction).pend());
		} else if ( hash==GTWorkItemInteraction.esIMreassignHash && functionName.equals("reassign") ) {
			return new ESInteractionReturnValue(evaluator, callReassign(arguments));
		} else if ( hash==GTWorkItemInteraction.esIMremoveHash && functionName.equals("remove") ){
			return new ESInteractionReturnValue(evaluator, ((WorkItemInteraction)interaction).remove());
		} else if ( hash==GTWorkItemInteraction.esIMrescheduleHash && functionName.equals("reschedule") ){
			return new ESInteractionReturnValue(evaluator, callReschedule(arguments));
		} else if ( hash==GTWorkItemInteraction.esIMrestoreHash && functionName.equals("restore") ){
			return new ESInteractionReturnValue(evaluator, ((WorkItemInteraction)interaction).restore());
		} else if ( hash==GTWorkItemInteraction.esIMsendHash && functionName.equals("send") ){
			return new ESInteractionReturnValue(evaluator, ((WorkItemInteraction)interaction).send());
		} else if ( hash==GTWorkItemInteraction.esIMsuspendHash && functionName.equals("suspend")){
			return new ESInteractionReturnValue(evaluator, ((WorkItemInteraction)interaction).suspend());
		} else if ( hash==GTWorkItemInteraction.esIMsetWorkItemContentHash && functionName.equals("setWorkItemContent")){
			callSetWorkItemContent(arguments);
			return ESNull.theNull;
		} else if ( hash==GTWorkItemInteraction.esIMsubmitHash && functionName.equals("submit") ){
			return new ESInteractionReturnValue(evaluator, ((WorkItemInteraction)interaction).submit());
		} 
		
		return super.doIndirectCallImpl(evaluator, target, functionName, arguments);
	}

	/**
	 * Requires exactly one argument, and it must be an ESString. Checking the count first keeps
	 * arguments[0] in range for the type test.
	 */
	private void callSetQueueName(ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length != 1) {
			throw new EcmaScriptException("setQueueName() requires 1 parameter : [String queueName]");
		}
		if ( ! ESString.class.isInstance( arguments[0] ) ){
			throw new EcmaScriptException("setQueueName() requires first parameter should be : [String queueName]");
		}
		((WorkItemInteraction)interaction).setQueueName(arguments[0].toString() );
		
	}

	/**
	 * Requires exactly one argument, whose Java form is cast to IWorkItemContent. After the
	 * content is set, the wrapper is rebuilt from the interaction's getter, so later reads of
	 * workItemContent show what the interaction now holds.
	 */
	private void callSetWorkItemContent(ESValue[] arguments)
			throws EcmaScriptException {
		if ( arguments.length != 1){
			throw new EcmaScriptException("setWorkItemContent() requires 1 parameter : [IWorkItemContent content]");
		}
		((WorkItemInteraction)interaction).setWorkItemContent((IWorkItemContent)(arguments[0].toJavaObject()));
		workItemContentWrapper = new ESWrapper(((WorkItemInteraction)interaction).getWorkItemContent(), getEvaluator());
	}

	/**
	 * Requires exactly two arguments, queue name then agent id. Either one may be script null,
	 * which is passed on as Java null. Any other non-string, including script undefined, throws.
	 * For example, reassign(null, "a1") calls reassign with a null queue name and agent id a1.
	 */
	private IReturnValue callReassign(ESValue[] arguments)
			throws EcmaScriptException {
		IReturnValue rv;
		if (arguments.length != 2) {
			throw new EcmaScriptException("reassign() requires 2 parameters : [String queueName] [String agentId]");
		}
		if (arguments[0] != ESNull.theNull){
			if ( ! ESString.class.isInstance( arguments[0] ) ){
				throw new EcmaScriptException("reassign() requires first parameter should be : [String queueName]");
			}
		}
		if (arguments[1] != ESNull.theNull){
			if ( ! ESString.class.isInstance( arguments[1] ) ){
				throw new EcmaScriptException("reassign() requires first parameter should be : [String agentId]");
			}
		}
		
		
		rv = ((WorkItemInteraction)interaction).reassign( arguments[0] == ESNull.theNull ? null : arguments[0].toString(),
				arguments[1] == ESNull.theNull ? null : arguments[1].toString());
		return rv;
	}

	/**
	 * Requires exactly one argument whose Java form is non-null. That value is then cast to Date
	 * and passed to the interaction's reschedule.
	 */
	private IReturnValue callReschedule(ESValue[] arguments)
			throws EcmaScriptException {
		
		if (arguments.length != 1) {
			throw new EcmaScriptException("reschedule() requires 1 parameter : [long rescheduleTime]");
		}
		if (arguments[0].toJavaObject() == null){
			throw new EcmaScriptException("reschedule() requires first parameter should be : [Date rescheduleTime]");
		}
		
		return ((WorkItemInteraction)interaction).reschedule((Date)arguments[0].toJavaObject());
	}
	
    @Override
    public String getIdentifiableName()
    {
        return getESClassName();
    }

    /**
     * Only the default field restore runs, and no wrappers are rebuilt here.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }
    

	@Override
	public ESValue callUserDefinedMethodWithInheritance(Evaluator evaluator,
			ESObject target, String functionName, int hash, ESValue[] arguments)
			throws EcmaScriptException {
		return null;
	}
}
