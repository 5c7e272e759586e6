package com.norlabex.interactionManager;

import java.rmi.RemoteException;

/**
 * ITelephonyChannelProviderInterface uniformly defines the functionality that must be implemented
 * by all telephony- based Integration Channel Modules.
 */
public interface ITelephonyChannelProviderInterface
  extends ISynchronousChannelProvider
{

  /**
   * Returns the concrete telephony provider type, not the ChannelProvider base type the workflow
   * interface returns.
   */
  public com.norlabex.interactionManager.TelephonyChannelProvider
      getChannelProvider() throws java.rmi.RemoteException;

  /**
   * Like every method here, this may throw RemoteException, since the remote interface extends
   * this one.
   */
  public boolean isLoggedIn() throws RemoteException;

  /**
   * This defines a connect method for the interface. The implementation for this
   * method will internally invoke the appropriate API on the interface.
   * Implementation classes are required to provide the actual implementing code.
   */
  public void connect(
     InteractionInterface iface
  ) throws java.rmi.RemoteException;

  /**
   * This defines a hold method for the interface. The implementation for this
   * method will internally invoke the appropriate API on the interface.
   * Implementation classes are required to provide the actual implementing code.
   */
  public void hold(
     InteractionInterface iface
  ) throws java.rmi.RemoteException;


  /**
   * This defines a retrieve method for the interface. The implementation for this
   * method will internally invoke the appropriate API on the interface.
   * Implementation classes are required to provide the actual implepementing code.
   */
  public void retrieve(
     InteractionInterface iface
  ) throws java.rmi.RemoteException;


  /**
   * This defines a single step transfer method for the interface.
   */
  public void singleStepTransfer(
     InteractionInterface iface
  ) throws java.rmi.RemoteException;


  /**
   * This defines two methods which collectively implemented the consult transfer sequence-
   *    ConsultTransferStart and ConsultTransferExecute.
   */
  public void consultTransferStart(
    InteractionInterface iface
  ) throws java.rmi.RemoteException;


  /**
   * Second half of the consult transfer sequence; only meaningful after consultTransferStart on
   * the same interaction.
   */
  public void consultTransferExecute(
    InteractionInterface iface
  ) throws java.rmi.RemoteException;




  /**
   * Takes no destination argument, unlike InteractionInterface.singleStepConference, so any target
   * must be carried by iface.
   */
  public void singleStepConference(
    InteractionInterface iface
  ) throws java.rmi.RemoteException;


  /**
   * Opens the consultation leg of a conference; finish it with consultConferenceExecute or drop it
   * with releaseConsult.
   */
  public void consultConferenceStart(
    InteractionInterface iface
  ) throws java.rmi.RemoteException;


  /**
   * Completes a conference started with consultConferenceStart on the same interaction.
   */
  public void consultConferenceExecute(
    InteractionInterface iface
   ) throws java.rmi.RemoteException;


  /**
  * Releases the consultation leg of the interaction.
  */
  public void releaseConsult(
    InteractionInterface iface
   ) throws java.rmi.RemoteException;



  /**
   * Like the other call controls, takes the whole interaction rather than a single call leg.
   */
  public void alternate(
    InteractionInterface iface
  ) throws java.rmi.RemoteException;


  /**
   * This defines a generic purpose GetProperty method for the interface.
   */
  public java.lang.Object getProperty(
     InteractionInterface iface
     , java.util.List args) throws java.rmi.RemoteException;
}
