package com.norlabex.interactionManager.init;

import com.norlabex.interactionManager.ChannelProvider;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

/**
 * A connection to a channel provider server, and the list of listeners it notifies. A listener
 * stays registered only while it keeps processing messages: one that returns false from
 * onMessageReceived is removed when notifyListenersOfNewMessage runs. unregisterAllEventListeners
 * removes every listener without telling them. The connection is Serializable, so implementations
 * carry their host, port and listener list through serialization unless they mark fields
 * transient.
 */
public interface IChannelProviderConnection extends Serializable
{
  /**
   * Connect to server and retrieve an input stream.
   */
  void initialize();

  /**
   * Send a given <code>IChannelMessage</code> to the server.
   *
   * @param message message to send to server
   */
  void sendMessage(IChannelMessage message);

  /**
   * Send a message packet to the server.
   *
   * @param msg message to send to server
   */
  void sendMsg(byte[] msg);

  /**
   * Close connection to the server.
   */
  void close();

  /**
   * Specifies whether the connection is live.
   *
   * @return <code>true</code> if connected, <code>false</code> if not
   */
  boolean isConnected();

  /**
   * Set Channel Provider host name.
   *
   * @param host the host name
   */
  void setHost(String host);

  /**
   * Get Channel Provider host name.
   *
   * @return the host name
   */
  String getHost();

  /**
   * Set Channel Provider port.
   *
   * @param port the port
   */
  void setPort(int port);

  /**
   * Get Channel Provider port
   *
   * @return the port
   */
  int getPort();

  /**
   * Get reference to inputStream connection.
   *
   * @return connection handle
   */
  InputStream getInputStream();

  /**
   * Gets instance of associated channel provider.
   *
   * @return channel provider
   */
  ChannelProvider getChannelProvider();

  /**
   * Returns the list of ChannelProviderEventListeners that have requested events.
   *
   * @return Returns list of registered event listeners.
   */
  List<IChannelProviderEventListener> getRegisteredEventListeners();

  /**
   * Registers an event listener with this connection so that it will be notified of new messages and connection problems.
   *
   * @param eventListener events to register.
   */
  void registerEventListener(IChannelProviderEventListener eventListener);

  /**
   * Unregisters an event listener from this connection so that it will no longer be notified of new messages and
   * connection problems.
   *
   * @param eventListener listener to unregister.
   */
  void unregisterEventListener(IChannelProviderEventListener eventListener);

  /**
   * Unregister all event listeners. All listeners are to be removed from the list
   * but need not be notified of this.
   */
  void unregisterAllEventListeners();

  /**
   * Notify all listeners added via <code>registerEventListener()</code> of a new message by calling their
   * <code>onMessageReceived()</code> methods. Any active event listener added via <code>registerEventListener()</code>
   * that returns false (message not processed) from the call should be removed from the list.
   *
   * @param message new message received
   */
  void notifyListenersOfNewMessage(IChannelMessage message);

  /**
   * Notify all listeners added via <code>registerEventListener()</code> when a connection failure is detected.
   */
  void notifyListenersOfConnectionFailed();
}
