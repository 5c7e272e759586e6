/*
 * Declares the text chat operations a channel provider exposes for remote use; every method here
 * throws RemoteException, so each caller must handle a failed remote call. Most operations act on
 * a given TextChatInteraction, while monitoring, group assignment and co-browse calls identify
 * their target by plain String ids or addresses instead. Through ISynchronousChannelProvider it
 * also carries isInteractionInProgress.
 */
package com.norlabex.interactionManager;

import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;

/**
 * ITextChatChannelProviderInterface defines the functionality for the TextChatChannelProvider,
 * which can be managed through a distributed interface.
 */
public interface ITextChatChannelProviderInterface
  extends ISynchronousChannelProvider
{

  /**
   * The return type is the concrete TextChatChannelProvider class, not an interface, so callers of
   * this method depend on that class.
   */
  public com.norlabex.interactionManager.TextChatChannelProvider
      getChannelProvider() throws java.rmi.RemoteException;

  /**
   * This defines how one can send a message for the interface.
   * The interfaces are required to provide the actual implementing code.
   */
  public void sendMessage(
    com.norlabex.interactionManager.textChatInteraction.TextChatInteraction textChat
    , com.norlabex.interactionManager.textChatInteraction.ITextChatMessage textChatMsg
  ) throws java.rmi.RemoteException;

  /**
   * Takes exactly the same arguments as sendMessage; any difference between the two lies in the
   * implementation.
   */
  public void sendDropMessage(
    com.norlabex.interactionManager.textChatInteraction.TextChatInteraction textChat
    , com.norlabex.interactionManager.textChatInteraction.ITextChatMessage textChatMsg
  ) throws java.rmi.RemoteException;


  /**
   * Looks up a transcript by session id alone, without needing the TextChatInteraction.
   */
  public com.norlabex.interactionManager.textChatInteraction.TextChatTranscript
      getTranscriptById(String sessionId) throws java.rmi.RemoteException;

  /**
   * Starts a consult transfer towards the given route point; consultTransferExecute finishes it.
   */
  public void consultTransferStart(
    com.norlabex.interactionManager.textChatInteraction.TextChatInteraction tchat
    , java.lang.String routePoint
  ) throws java.rmi.RemoteException;

  public void singleStepTransfer(
    com.norlabex.interactionManager.textChatInteraction.TextChatInteraction tchat
    , java.lang.String routePoint
  ) throws java.rmi.RemoteException;

  /**
   * Takes no route point, so the destination given to consultTransferStart is not supplied again
   * here.
   */
  public void consultTransferExecute(
    com.norlabex.interactionManager.textChatInteraction.TextChatInteraction tchat
   ) throws java.rmi.RemoteException;


  public void makeConnection(
     TextChatInteraction tchat, String address) throws java.rmi.RemoteException;


  /** Signals that the agent is composing a message in the chat. */
  public void composing(
    TextChatInteraction tchat
  ) throws java.rmi.RemoteException;

  /**
   * Both addresses are plain Strings; no interaction object is involved.
   */
  public void startMonitoring(
    java.lang.String deviceAddress
    , java.lang.String channelAddress
  ) throws java.rmi.RemoteException;

  public void singleStepConference(
    com.norlabex.interactionManager.textChatInteraction.TextChatInteraction textChat
    , String routePoint
  ) throws java.rmi.RemoteException;

  /** Sets the status of the named interaction channel. */
  public void setIChannelStatus(
    java.lang.String channelName
    , boolean status
  ) throws java.rmi.RemoteException;

  /**
   * Returns void, so the requested assignment is not handed back through this call.
   */
  public void sendGetAgentToGroupAssignmentRequest(
    String id
  ) throws java.rmi.RemoteException;

  /**
   * Takes no arguments and returns void, so any result is not delivered through this call.
   */
  public void getAgentsToMonitor(
  ) throws java.rmi.RemoteException;

  /**
   * Pairs with stopSessionMonitoring, which takes the same session id plus a boolean.
   */
  public void startSessionMonitoring(
    String sessionId
  ) throws java.rmi.RemoteException;

  /** Updates which agent groups are assigned to the given interaction channel. */
  public boolean updateIChannelToAgentGroupAssignment(
    String channelName
    , java.util.List firstList
    , java.util.List secondList
  ) throws java.rmi.RemoteException;

  /**
   * Unlike the matching get request, this set request returns a boolean.
   */
  public boolean sendSetAgentToGroupAssignmentRequest(
    java.util.List agents
    , String id
  ) throws java.rmi.RemoteException;

  public void sendGetAgentGroupToIChannelAssignmentRequest(
    String id
  ) throws java.rmi.RemoteException;

  /**
   * Takes two lists and an id, like updateIChannelToAgentGroupAssignment, but also returns a
   * boolean.
   */
  public boolean sendSetAgentGroupToIChannelAssignmentRequest(
    java.util.List firstList
    , java.util.List secondList
    , String id
  ) throws java.rmi.RemoteException;

  public void stopSessionMonitoring(
    String sessionId
    , boolean flag
  ) throws java.rmi.RemoteException;

  /**
   * Takes the chat plus two Strings, whose roles are not shown here.
   */
  public void whisper(
     TextChatInteraction tchat, String first
    , String second
  ) throws java.rmi.RemoteException;

  public void bargeIn(
     TextChatInteraction tchat
  ) throws java.rmi.RemoteException;

  /**
   * Pairs with consultConferenceExecute, which takes only the chat.
   */
  public void consultConferenceStart(
    com.norlabex.interactionManager.textChatInteraction.TextChatInteraction tchat
    , java.lang.String routePoint
   ) throws java.rmi.RemoteException;


  public void consultConferenceExecute(
    com.norlabex.interactionManager.textChatInteraction.TextChatInteraction tchat
   ) throws java.rmi.RemoteException;




  /**
   * Builds a TextChatData from a single String.
   */
  public com.norlabex.interactionManager.textChatInteraction.TextChatData
        createTextChatData(String value) throws java.rmi.RemoteException;

  public void startCoBrowse(String value) throws java.rmi.RemoteException;

  /**
   * Takes the whole interaction, whereas startCoBrowse takes only a String.
   */
  public void escalateToCobrowse(com.norlabex.interactionManager.textChatInteraction.TextChatInteraction interaction) throws java.rmi.RemoteException;
}
