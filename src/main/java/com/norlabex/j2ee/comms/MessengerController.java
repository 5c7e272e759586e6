package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.IMessengerController;
import com.norlabex.j2ee.comms.messenger.event.MessengerEvent;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

/**
 * This is an implementaion of the communications MessengerController
 * interface for J2EE. Its role is to provide method calls for individual
 * sessions.
 * <p>
 * Note that, if any exceptions are to be thrown back, they should be created
 * based upon Exceptions, NOT RuntimeExceptions, as the remote calling client
 * will not be able to call getMessage on a RuntimeException.
 */
public class MessengerController extends PortableRemoteObject implements IMessengerController, Serializable {

  /**
   * Version Id for Serialisation.
   */
  private static final long serialVersionUID = -3618361563030314863L;


  /** Store our universal controller object */
  private UniversalController universalController;
  /**
   * Handle on the processEngine
   */
  private GTProcessEngine processEngineEJB;

  /**
   * Constructor that sets the class fields.
   * @param universalController the Universal Controller bean
   * @param processEngineEJB the Process Engine bean
   * @throws RemoteException
   */
  public MessengerController(UniversalController universalController, GTProcessEngine processEngineEJB) throws RemoteException {
    this.universalController = universalController;
    this.processEngineEJB = processEngineEJB;
  }

  /**
   * A message was sent - broadcast it to the messenger events framework
   *
   * @param senderSessionID the sender of the message to broadcast.
   * @param message the message to broadcast
   */
  public void sendMessage(String senderSessionID, String message) {
    // Local variant with no kernel ID. It is not an interface override, and it throws
    // NullPointerException if called after clear().
    universalController.handleMessengerEvent( new MessengerEvent(processEngineEJB, senderSessionID, message));
  }

  /**
   * A message was sent from a session on a remote kernel - broadcast it to
   * the messanger events framework
   * <p>
   * Implements the method in the IMessengerController interface.
   *
   * @param senderKernelID the sender's kernel ID
   * @param senderSessionID the sender of the message to broadcast.
   * @param message the message to broadcast
   * @throws RemoteException
   */
  @Override
  public void sendMessage( String senderKernelID,
                           String senderSessionID,
                           String message) throws RemoteException {
    // Same path as the local variant, but the event also carries the sender's kernel ID.
    universalController.handleMessengerEvent( new MessengerEvent(processEngineEJB,
                                                                senderKernelID,
                                                                senderSessionID,
                                                                message));
  }

  /**
   * asserts that there are no more valid reference to this class
   * performs all clean up actions
   */
  @Override
  public void clear() {
    // After this, both send methods throw NullPointerException. The controller is not meant to be
    // reused.
    processEngineEJB = null;
    universalController = null;
  }
}
