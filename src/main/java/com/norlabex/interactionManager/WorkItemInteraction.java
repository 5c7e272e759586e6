package com.norlabex.interactionManager;

import FESI.Interpreter.Evaluator;

import com.norlabex.interactionManager.init.AbstractWorkItemChannelProvider;
import com.norlabex.interactionManager.init.IReturnValue;
import com.norlabex.interactionManager.init.InteractionReturnValue;
import com.norlabex.interactionManager.workItemContent.IWorkItemContent;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.interactions.ESInteraction;
import com.norlabex.pk.ecmas.extensions.interactions.ESWorkItemInteraction;
import com.norlabex.workflow.common.interfaces.IWorkflowMessage;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

/**
 * This interaction class handles workflow work items. Work items can be created from a message received from
 * the workflow engine, or from work item content, so that the details of the 
 * work item can be established before it is sent to the workflow engine.
 * Other actions that can occur are re-assigning a work item, accepting a work item, restoring an item,
 * submitting, suspending, pending, rescheduling and removal of a work item.
 *
 */
public class WorkItemInteraction implements InteractionInterface, Serializable 
{
	
	/**
	 * Changing this value stops previously serialised instances from deserialising into this
	 * class.
	 */
	private static final long serialVersionUID = -743760976471635496L;
	/**
	 * The workflow message
	 */
	private IWorkflowMessage workflowMessage;
	/**
	 * The provider interface, which implements IWorkflowChannelProviderInterface
	 */
	public IWorkflowChannelProviderInterface providerInterface;
	/**
	 * Connection data
	 */
	private IConnectionData data;
	/**
	 * Used for workflow events
	 */
	private IWorkItemContent workItemContent;
	/**
	 * Current queue name
	 */
	private String queueName;
	/**
	 * Work item reference
	 */
	private String workItemReference;
        
	/**
	 * Constructor
	 */
	public WorkItemInteraction()
	{
	}
	
	/**
	 * Constructor
	 * @param channelProvider Channel provider that created this interaction
	 * @param workflowMessage Workflow message
	 */
	public WorkItemInteraction(AbstractWorkItemChannelProvider channelProvider, IWorkflowMessage workflowMessage)
	{
		// channelProvider must not be null. workItemContent stays null here, so the IReturnValue
		// operations pass null content until setWorkItemContent is called.
		providerInterface = channelProvider.getWorkflowChannelProviderInterface();
		this.workflowMessage = workflowMessage;
	}
	
	/**
	 * Constructor
	 * @param channelProvider Channel provider that created this interaction
	 * @param workItemContent Workflow Content message
	 */
	public WorkItemInteraction(AbstractWorkItemChannelProvider channelProvider, IWorkItemContent workItemContent)
	{
		// workflowMessage stays null with this constructor, so getWorkflowMessage returns null.
		providerInterface = channelProvider.getWorkflowChannelProviderInterface();
		this.workItemContent = workItemContent;
	}

	/**
	 * Constructor
	 * @param provider Channel provider interface
	 */
	public WorkItemInteraction(IChannelProviderInterface provider)
	{
        // Throws ClassCastException if the provider does not also implement
        // IWorkflowChannelProviderInterface. Both the message and the content start as null.
        this.providerInterface = (IWorkflowChannelProviderInterface)provider;
	}
        
	/**
	 * Returns the workflow message
	 * @return Workflow message
	 */
	public IWorkflowMessage getWorkflowMessage()
	{
		return workflowMessage;
	}
        
	/**
	 * Get the WorkItem content
	 * 
	 * @return WorkItem content object
	 */
	public IWorkItemContent getWorkItemContent()
	{
		return workItemContent;
	}

	/**
	 * Allows the developer to get the the queue name for this interaction
	 */
	public String getQueueName()
	{
		return queueName;
	}

	/**
	 * Allows the developer to set the the queue name for this interaction
	 */
	public void setQueueName(String queueName)
	{
		this.queueName = queueName;
	}
	
	/**
	 * Allows the developer to get the the workItem reference for this interaction
	 */
	public String getWorkItemReference()
	{
		return workItemReference;
	}
	
	/**
	 * Allows the developer to set the the WorkItem reference for this interaction
	 */
	public void setWorkItemReference(String workItemReference)
	{
		this.workItemReference = workItemReference;
	}

    /**
     * Answers the interaction
     */
    public void answer()
    {
    	try
    	{
			// This passes the interaction itself, whereas accept() below passes the work item
			// content.
			providerInterface.accept(this);
    	}
	    catch(Exception re)
	    {
	    	// Failures are not rethrown. They go to the ExceptionHandler with a new GtEvaluator,
	    	// so the caller cannot tell that the call failed. The message may be null.
	    	ExceptionHandler.handleException(re, re.getMessage(), "CommandException", new GtEvaluator(false));
	    }
    }

    /**
     * Marks the work on this interaction as done
     */
    public void markWorkDone()
    {
    	try
    	{
    		providerInterface.markWorkDone(this);
    	}
	    catch(Exception re)
	    {
	    	ExceptionHandler.handleException(re, re.getMessage(), "CommandException", new GtEvaluator(false));
	    }
    }

    /**
     * Marks the work on this interaction as done; the argument is ignored
     */
    public void markWorkDone(String taskName)
    {
    	// taskName is ignored, so every overload behaves the same.
    	markWorkDone();
    }

    /**
     * Release the interaction
     */
    public void dropConnection()
    {
    	try
    	{
    		providerInterface.release(this);
    	}
	    catch(Exception re)
	    {
	    	ExceptionHandler.handleException(re, re.getMessage(), "CommandException", new GtEvaluator(false));
	    }
    }

    /**
     * Release the interaction
     */
    public void dropConnection(String state)
    {
        // state is ignored; this releases exactly like dropConnection().
        dropConnection();
    }
    
    /**
     * Execute the method in the interaction.
     * @param method Method name
     * @param parameters Method parameters
     */
	public void execute(String method, List parameters)
	{
    	try
    	{
    		providerInterface.execute(this, method, parameters);
    	}
	    catch(Exception re)
	    {
	    	ExceptionHandler.handleException(re, re.getMessage(), "CommandException", new GtEvaluator(false));
	    }
	}
	
    /**
    * Get user data from the media - this cannot be set by the developer.
    * @param key The key for the information required
    * @return User data - null on error
    */
	public List getUserData(String key)
	{
    	try
    	{
            return providerInterface.getUserData(this, key);
    	}
	    catch(Exception re)
	    {
	    	ExceptionHandler.handleException(re, re.getMessage(), "CommandException", new GtEvaluator(false));
            // A failure returns null, which callers cannot tell apart from a provider that
            // returned null.
            return null;
	    }
	}
	
    /**
     * Get of a named property from a specified Interaction
     * @param interaction The InteractionInterface instance to use.
     * @param parameters List of parameters
     * @return Object
     */
	public Object getProperty(InteractionInterface interaction, List parameters)
	{
    	try
    	{
            // Queries the interaction passed in, which need not be this one.
            return providerInterface.getProperty(interaction, parameters);
    	}
	    catch(Exception re)
	    {
	    	ExceptionHandler.handleException(re, re.getMessage(), "CommandException", new GtEvaluator(false));
            return null;
	    }
	}

	/**************************************************************************
	 *************************UNSUPPORTED**************************************
	 **************************************************************************/
    public void consultConferenceExecute(){}
    public void consultConferenceStart(String consultURL){}
    public void consultTransferExecute(){}
    public void consultTransferStart(String consultURL){}
    public boolean isConsultCall(){return false;}
    public String getConferenceURL(){return null;}
    /**
     * Connection data is stored and returned even though the surrounding operations do nothing.
     */
    public IConnectionData getConnectionData(){return data;}
    public void setConnectionData(IConnectionData data){this.data = data;}
    public String getConnectionURL(){return null;}
    public String getTransferURL(){return null;}
    public void hold(){}
    public void makeConnection(String targetURL){}
    public void releaseConsult(){}
    public void retrieve(){}
	public void setUserData(List nameValuePairList) {}
    public void singleStepConference(String destinationURL){}
    public void singleStepTransfer(String destinationURL){}

	/**
	 * Unsupported
	 */
    public Object getProperty(List parameters)
	{
		// Always returns null, whatever the parameters.
		return null;
	}
    
    /**
     * Creates an instance of the ESInteraction(ESWorkItemInteraction) 
     * @param evaluator FESI interpreter
     * @see com.norlabex.pk.ecmas.extensions.interactions.ESInteraction
     * @see com.norlabex.pk.ecmas.extensions.interactions.ESWorkItemInteraction
     */
    public ESInteraction createESInteraction(Evaluator evaluator)
	{
    	// The script wrapper holds this instance, so changes made from script act on this object.
    	return new ESWorkItemInteraction(evaluator, this);
	}

	/**
	 * Only RemoteException is caught here. Any other exception, such as one from a null
	 * providerInterface, reaches the caller, unlike in the operations below.
	 */
	public IReturnValue send()
	{
		try
    	{
			return providerInterface.send(workItemContent);
    	}
    	catch(RemoteException re)
    	{
    		ExceptionHandler.handleException(re, re.getMessage(), "CommandException", new GtEvaluator(false));
    		// On failure, a return value with code 1 and the exception message is returned instead
    		// of an exception.
    		return new InteractionReturnValue(1, re.getMessage()); 
    	}
	}
	
	/**
	 * The queueName parameter shadows the field, so the field is not updated by a reassign.
	 */
	public IReturnValue reassign(String queueName, String agentId)
	{
		try
		{
			return providerInterface.reassign(workItemContent, queueName, agentId);
		}
    	catch(Exception re)
    	{
    		ExceptionHandler.handleException(re, re.getMessage(), "CommandException", new GtEvaluator(false));
    		return new InteractionReturnValue(1, re.getMessage()); 
    	}
	}
	
	public IReturnValue accept()
	{
		try
		{
			return providerInterface.accept(workItemContent);
		}
    	catch(Exception re)
    	{
    		ExceptionHandler.handleException(re, re.getMessage(), "CommandException", new GtEvaluator(false));
    		return new InteractionReturnValue(1, re.getMessage()); 
    	}
	}
	
	public IReturnValue restore()
	{
		try
		{
			return providerInterface.restore(workItemContent);
		}
    	catch(Exception re)
    	{
    		ExceptionHandler.handleException(re, re.getMessage(), "CommandException", new GtEvaluator(false));
    		return new InteractionReturnValue(1, re.getMessage()); 
    	}
	}
	
	public IReturnValue submit()
	{
		try
		{
			return providerInterface.submit(workItemContent);
		}
    	catch(Exception re)
    	{
    		ExceptionHandler.handleException(re, re.getMessage(), "CommandException", new GtEvaluator(false));
    		return new InteractionReturnValue(1, re.getMessage()); 
    	}
	}
	
	public IReturnValue remove()
	{
		try
		{
			return providerInterface.remove(workItemContent);
		}
    	catch(Exception re)
    	{
    		ExceptionHandler.handleException(re, re.getMessage(), "CommandException", new GtEvaluator(false));
    		return new InteractionReturnValue(1, re.getMessage()); 
    	}
	}
	
	public IReturnValue suspend()
	{
		try
		{
			return providerInterface.suspend(workItemContent);
		}
    	catch(Exception re)
    	{
    		ExceptionHandler.handleException(re, re.getMessage(), "CommandException", new GtEvaluator(false));
    		return new InteractionReturnValue(1, re.getMessage()); 
    	}
	}
	
	public IReturnValue pend()
	{
		try
		{
			return providerInterface.pend(workItemContent);
		}
    	catch(Exception re)
    	{
    		ExceptionHandler.handleException(re, re.getMessage(), "CommandException", new GtEvaluator(false));
    		return new InteractionReturnValue(1, re.getMessage()); 
    	}
	}
	
	/**
	 * scheduledTime is passed through unchecked, and a null value reaches the provider as is.
	 */
	public IReturnValue reschedule(Date scheduledTime)
	{
		try
		{
			return providerInterface.reschedule(workItemContent, scheduledTime);
		}
    	catch(Exception re)
    	{
    		ExceptionHandler.handleException(re, re.getMessage(), "CommandException", new GtEvaluator(false));
    		return new InteractionReturnValue(1, re.getMessage()); 
    	}
	}

	/**
	 * Allows the accessing of the WorkItem content object
	 * 
	 * @param workItemContent WorkItem content object that exposes WorkItem methods and
	 * 					properties
	 */
	public void setWorkItemContent(IWorkItemContent workItemContent)
	{
		// Every IReturnValue operation reads this field when it is called, so setting it here
		// changes the target of later calls.
		this.workItemContent = workItemContent;
	}

}
