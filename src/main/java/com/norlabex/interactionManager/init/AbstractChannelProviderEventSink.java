/*
 * Holds what a reader thread needs to take events from a channel provider connection: the
 * connection, its provider and the stream, wrapped as a DataInputStream for typed reads.
 * Subclasses supply run().
 */
package com.norlabex.interactionManager.init;

import java.io.DataInputStream;
import java.io.InputStream;

public abstract class AbstractChannelProviderEventSink implements Runnable{

  private IChannelProviderConnection connection;
  private AbstractChannelProvider channelProvider;
  private DataInputStream inputStream;
  /**
   * Volatile, so that when shutDown is called from another thread, the reading loop sees the
   * cleared flag on its next check.
   */
  private volatile boolean isAlive = true;
  
  public AbstractChannelProviderEventSink(IChannelProviderConnection cpConnection
                                        , AbstractChannelProvider channelProvider
                                        , InputStream inputStream) {
    this.connection = cpConnection;
    this.channelProvider = channelProvider;
    this.inputStream = new DataInputStream(inputStream);
  }
  
  /**
   * This method should be called to stop the EventSink
   */
  public void shutDown() {
    isAlive = false;
  }
  
  protected AbstractChannelProvider getChannelProvider() {
    return channelProvider;
  }
  
  public IChannelProviderConnection getConnection() {
    return connection;
  }

  public DataInputStream getInputStream() {
    return inputStream;
  }

  public boolean isAlive() {
    return isAlive;
  }
}
