package com.norlabex.interactionManager;

import com.norlabex.interactionManager.init.IReturnValue;
import com.norlabex.interactionManager.workItemContent.IWorkItemContent;

import java.util.Date;

/**
 * IWorkflowChannelProviderInterface defines the functionality for the WorkflowChannelProvider,
 * which can be managed through a distributed interface.
 * As for all channel modules, this interface extends the IChannelProviderInterface.
 */
public interface IWorkflowChannelProviderInterface extends IChannelProviderInterface
{

  /**
   * This defines the method GetNextInteraction for the interface.
   *
   * @return      boolean
   * @exception   java.rmi.RemoteException
   */
  public boolean getNextInteraction() throws java.rmi.RemoteException;


  /**
   * This defines the method isInteractionInProgress for the interface.
   *
   * @return      boolean
   * @exception   java.rmi.RemoteException
   */
  public boolean isInteractionInProgress() throws java.rmi.RemoteException;

  /**
   * Declared with the ChannelProvider base type, whereas the telephony and text chat interfaces
   * return their own concrete provider classes. Callers that need workflow-specific members must
   * cast the result. Because IRemoteWorkflowChannelProviderInterface extends this interface, the
   * call may cross the network from a remote GUI, so every caller must handle RemoteException even
   * when the provider runs in the same process.
   */
  public com.norlabex.interactionManager.ChannelProvider getChannelProvider()
      throws java.rmi.RemoteException;


  /**
   * Asks the same question as IWorkflowChannelProvider.requiresPolling, but with RemoteException
   * added so it can be put through the remote interface. The local and remote interfaces are not
   * linked by inheritance, so a signature change made in one has to be repeated in the other by
   * hand. The same holds for isAtMaxCapacity and the send through submit workitem operations that
   * follow.
   */
  public boolean requiresPolling() throws java.rmi.RemoteException;

  /**
   * Returns true if current interactions has reached max capacity, false otherwise.
   *
   * @return      boolean
   * @exception   java.rmi.RemoteException
   */
  public boolean isAtMaxCapacity() throws java.rmi.RemoteException;

  /**
   * This defines the sequence of methods required to send a workitem
   * from its existing work queue.
   *
   * @param          IWorkItemContent workitem
   * @return         object of type IReturnValues, indicating the outcome of the way.
   * @exception      java.rmi.RemoteException
   */
  public IReturnValue send(
     IWorkItemContent workitem) throws java.rmi.RemoteException;


  /**
   * Reassigns a workitem.
   *
   * @param workitem IWorkItemContent
   * @param queueName
   * @param toInteractionId java.lang.String
   * @return      object of type IReturnValues, indicating the outcome of the way.
   * @exception   java.rmi.RemoteException
   */

  public IReturnValue reassign(
     IWorkItemContent workitem, java.lang.String queueName, java.lang.String toInteractionId) throws java.rmi.RemoteException;


  /**
   * Accepts a workitem.
   *
   * @param   IWorkItemContent workitem an IWorkItemContent Object
   * @return  object of type IReturnValues, indicating the outcome of the way.
   * @exception   java.rmi.RemoteException
   */
  public IReturnValue accept(
   IWorkItemContent workitem) throws java.rmi.RemoteException;


  /**
   * This defines a the resume method of the channelProvider.
   *
   * @param   IWorkItemContent workitem an IWorkItemContent Object
   * @return  object of type IReturnValues, indicating the outcome of the way.
   * @exception   java.rmi.RemoteException
   */
  public IReturnValue restore(
    IWorkItemContent workitem) throws java.rmi.RemoteException;


  /**
   * Reschedules a workitem to the given date.
   *
   * @param   IWorkItemContent workitem an IWorkItemContent Object
   * @param   java.util.Date date to reschedule the workitem.
   * @return   object of type IReturnValues, indicating the outcome of the way.
   * @exception   java.rmi.RemoteException
   */
public IReturnValue reschedule(
   IWorkItemContent workitem, Date date) throws java.rmi.RemoteException;


  /**
   * Removes a workitem.
   *
   * @param   IWorkItemContent workitem an IWorkItemContent Object
   * @return   object of type IReturnValues, indicating the outcome of the way.
   * @exception   java.rmi.RemoteException
   */
  public IReturnValue remove(
     IWorkItemContent workitem) throws java.rmi.RemoteException;


  /**
   * This defines a method to pause a workitem that has been accepted.
   *
   * @param   IWorkItemContent workitem an IWorkItemContent Object
   * @return   object of type IReturnValues, indicating the outcome of the way.
   * @exception   java.rmi.RemoteException
   */
  public IReturnValue suspend(
    IWorkItemContent workitem) throws java.rmi.RemoteException;


  /**
   * Pends a workitem.
   *
   * @param   IWorkItemContent workitem an IWorkItemContent Object
   * @return   object of type IReturnValues, indicating the outcome of the way.
   * @exception   java.rmi.RemoteException
   */
  public IReturnValue pend(
     IWorkItemContent workitem) throws java.rmi.RemoteException;


  /**
   * Submits a workitem that has been accepted.
   *
   * @param   IWorkItemContent workitem an IWorkItemContent Object
   * @return   object of type IReturnValues, indicating the outcome of the way.
   * @exception   java.rmi.RemoteException
   */
  public IReturnValue submit(
     IWorkItemContent workitem) throws java.rmi.RemoteException;


  /**
   * Initialises the log file of the channel provider.
   */
  public void initialiseLogFile() throws java.rmi.RemoteException;


}
