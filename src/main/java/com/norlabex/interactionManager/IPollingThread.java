package com.norlabex.interactionManager;

import java.util.List;
import java.util.Map;

/**
 This interface defines the behaviour that can be invoked on the IC_Manager
 to control the worker thread which polls for interactions from the WorkList
 server and other channel modules.
 */

public interface IPollingThread
{

  /**
   Starts the worker thread.
   */
  public abstract void start();

  /**
   Stops the worker thread.
   */
  public abstract void stop();

  /**
   Pauses the worker thread.
   */
  public abstract void pause();

  /**
   Resumes the worker thread.
   */
  public abstract void resume();


  /**
   * Resumes the polling thread.
   *
   * Set notify to true if the thread needs to notified
   * (i.e. a CallQueuedEvent).
   *
   * @param notify boolean
   */
  public abstract void resume(boolean notify);


  /**
   Wakes up the worker thread if it is sleeping
   but runnable.
   */
  public abstract void wakeUp();

  /**
   Returns true if the worker thread is currently running,
   otherwise returns false.

   @returns true if the worker thread is currently running,
   otherwise returns false.
   */
  public abstract boolean isRunning();

  /**
   Returns true if the worker thread is paused,
   otherwise returns false.

   @returns true if the worker thread is paused,
   otherwise returns false.
   */
  public abstract boolean isPaused();

  /**
   * Returns true if should poll, used for set capacity.
   *
   * @return boolean
   */
  public abstract boolean shouldPoll();


  /**
   * Returns the interval between interaction polling
   * on a single worklist.
   * @return int
   */
  public int getInterWorkListPollingDelay();


  /**
   * Returns the interval between interaction polling
   * on TelephonyChannel.
   *
   * @return int
   */
  public int getInterChannelsPollingDelay();


  /**
   * Returns the list of mounted channels and the
   * corresponding weighting on the each of the worklist.
   * This should include the TelephonyChannel if it's mounted.
   *
   * @return Map
   */
  public Map<String, Float> getChannelWeightingMap();



  /**
   * Returns the list of channels order.
   * This should include the TelephonyChannel.
   *
   * @return List
   */
  public List<String> getChannelOrderList();

}
