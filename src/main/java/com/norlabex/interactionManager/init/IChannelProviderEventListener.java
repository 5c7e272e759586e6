package com.norlabex.interactionManager.init;

/**
 * Returning false from onMessageReceived gets this listener removed from the connection's listener
 * list.
 */
public interface IChannelProviderEventListener<M extends IChannelMessage>
{
  /**
   * @param message  new message
   * @return  true if this listener processed the message -
   *          in which case it should remain on the eventListeners list of the connection,
   *          false if the message was not processed -
   *          in which case it should be removed from the eventListeners list.
   */
  boolean onMessageReceived(M message);

  /**
   * Indicates that connection to the Channel Provider has been lost
   */
  void onConnectionFailed();

  boolean shouldProcessMessage(M message);
}
