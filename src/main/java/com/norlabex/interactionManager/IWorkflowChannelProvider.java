package com.norlabex.interactionManager;

import com.norlabex.interactionManager.init.IReturnValue;
import com.norlabex.interactionManager.workItemContent.IWorkItemContent;

import java.util.Date;

/**
 * IWorkflowChannelProvider defines the functionality for WorkflowChannelProvider.
 * This interface defines the methods required for a channel provider to
 * communicate with the WorkList Server in order to retrieve workitems.
 */
public interface IWorkflowChannelProvider
{

  /**
   * This defines the method GetNextInteraction for the interface.
   *
   * @return      boolean
   */
  public boolean getNextInteraction();


  /**
   * This defines the method isInteractionInProgress for the interface.
   *
   * @return      boolean
   */
  public boolean isInteractionInProgress();

  /**
   * Checks to see whether the agent has reached maximium capacity.
   *
   * @return      boolean
   */
  public boolean isAtMaxCapacity();


  /**
   * Returns true if this channel provider requires polling.
   *
   * @return      boolean
   */
  public boolean requiresPolling();


  /**
   * This defines the sequence of methods required to send a workitem
   * from its existing work queue.
   *
   * @param          IWorkItemContent workitem
   * @return         object of type IReturnValues, indicating the outcome of the way.
   */
  public IReturnValue send(IWorkItemContent workitem);


  /**
   * This defines a the provision to get a workitem stored on WorkList server.
   *
   * @param   java.lang.String reference, a unique reference to the workitem
   * @return  com.norlabex.interactionManager.workItemContent.IWorkItemContent, IWorkItemContent object
   */
  public IWorkItemContent load(String reference);



  /**
   * Reassigns a workitem.
   *
   * @param workitem IWorkItemContent
   * @param queueName
   * @param interid java.lang.String
   * @return      object of type IReturnValues, indicating the outcome of the way.
   */
  public IReturnValue reassign(IWorkItemContent workitem
    , String queueName, String interid);


  /**
   * Accepts a workitem.
   *
   * @param   IWorkItemContent workitem an IWorkItemContent Object
   * @return      object of type IReturnValues, indicating the outcome of the way.
   */
  public IReturnValue accept(IWorkItemContent workitem);


  /**
   * This defines a the resume method of the channelProvider.
   *
   * @param   IWorkItemContent workitem an IWorkItemContent Object
   * @return      object of type IReturnValues, indicating the outcome of the way.
   */
  public IReturnValue restore(IWorkItemContent workitem);


  /**
   * Reschedules a workitem to the given date.
   *
   * @param   IWorkItemContent workitem an IWorkItemContent Object
   * @param   java.util.Date date to reschedule the workitem.
   * @return      object of type IReturnValues, indicating the outcome of the way.
   */
  public IReturnValue reschedule(
    IWorkItemContent workitem
    , java.util.Date date);


  /**
   * Removes a workitem.
   *
   * @param   IWorkItemContent workitem an IWorkItemContent Object
   * @return      object of type IReturnValues, indicating the outcome of the way.
   */
  public IReturnValue remove(IWorkItemContent workitem);


  /**
   * This defines a method to pause a workitem that has been accepted.
   *
   * @param   IWorkItemContent workitem an IWorkItemContent Object
   * @return      object of type IReturnValues, indicating the outcome of the way.
   */
  public IReturnValue suspend(IWorkItemContent workitem);


  /**
   * Pends a workitem.
   *
   * @param   IWorkItemContent workitem an IWorkItemContent Object
   * @return      object of type IReturnValues, indicating the outcome of the way.
   */
  public IReturnValue pend(IWorkItemContent workitem);


  /**
   * Submits a workitem that has been accepted.
   *
   * @param   IWorkItemContent workitem an IWorkItemContent Object
   * @return      object of type IReturnValues, indicating the outcome of the way.
   */
  public IReturnValue submit(IWorkItemContent workitem);


}
