package com.norlabex.interactionManager.init;

/**
 * A message to or from the channel server. marshal() fills the state that getBytes(),
 * isErrorMessage() and getReturnValue() report, so it runs before them. The type parameter ties
 * each message to the listener type that may accept it.
 */
public interface IChannelMessage<V extends IChannelProviderEventListener>
{
  /**
   * Give the channel event listener the opportunity to process any information in the message - for example by
   * adding a listener to an interaction controller or posting an event about the interaction. Any interaction or other
   * data associated with the message should be in the same state than it had when <code>marshal()</code> was called.
   *
   * @param channelProviderEventListener the listener to give the message to
   * @return true if the event was processed, false otherwise.
   */
  boolean accept(V channelProviderEventListener);

  /**
   * Indicates if the message returned from a prior <code>marshal()</code> call was as a result of an error - see
   * {@link #marshal()}).
   *
   * @return true if the message was as a result of an error
   */
  boolean isErrorMessage();

  /**
   * Returns any text returned from the remote server, supplied as a result of the last call to <code>marshal()</code>.
   *
   * @return text returned from server
   */
  String getReturnValue();

  /**
   * Return the message packet produced from the supplied <code>MessageInfo</code> object for sending to the server.
   *
   * @return the binary packet for sending to the server
   */
  byte[] getBytes();

  /**
   * Generate a series of byte objects from the message information supplied in the constructor and store them for
   * access by <code>getBytes()</code>.
   * <p/>
   * It would also be expected to supply a Long value that can be used to reference this message to the
   * <code>event.setStreamNumber()</code> method.
   */
  void marshal();
}
