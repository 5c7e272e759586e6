package com.norlabex.interactionManager;

/**
 * Channel provider whose in-progress state can be asked remotely.
 */
public interface ISynchronousChannelProvider
  extends IChannelProviderInterface
{
  /** Returns true if an interaction is currently in progress. */
  public boolean isInteractionInProgress() throws java.rmi.RemoteException;
}
