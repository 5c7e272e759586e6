/*
 * Base for polling loops that run on their own thread under an InteractionManager, with subclasses
 * supplying run(). Control calls from other threads only flip the volatile flags isRunning,
 * isPaused, shouldReset and isSleeping, so the loop sees changes without locking, and wakeUp
 * interrupts a timed sleep. start launches the thread but does not set isRunning; setRunning does
 * that separately, and stop only clears the flag without interrupting.
 */
package com.norlabex.interactionManager;

import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import java.util.List;
import java.util.Map;

public abstract class AbstractPollingThread implements IPollingThread, Runnable {
	protected InteractionManager interactionManager;
	protected GtEvaluator evaluator;
	protected int interChannelsPollingDelay;
	protected int interWorkListPollingDelay;
    protected List<String> channelOrderList;
	protected Map<String, Float> channelWeightingMap;
	protected volatile boolean isRunning = false;
	protected volatile boolean isPaused = false;
	protected volatile boolean shouldReset = false;
	/**
	 * Nothing in this class sets it true; wakeUp interrupts only while it is.
	 */
	protected volatile boolean isSleeping = false;
	protected Thread thread;
	
	/*
	 * (non-Javadoc)
	 * @see com.norlabex.interactionManager.IPollingThread#isRunning()
	 */
	@Override
	public boolean isRunning() {
		return isRunning;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.norlabex.interactionManager.IPollingThread#isPaused()
	 */
	@Override
	public boolean isPaused() {
		return isPaused;
	}

	/*
	 * (non-Javadoc)
	 * @see com.norlabex.interactionManager.IPollingThread#getInterWorkListPollingDelay()
	 */
	@Override
	public int getInterWorkListPollingDelay() {
		return interWorkListPollingDelay;
	}

	/*
	 * (non-Javadoc)
	 * @see com.norlabex.interactionManager.IPollingThread#getInterChannelsPollingDelay()
	 */
	@Override
	public int getInterChannelsPollingDelay() {
		return interChannelsPollingDelay;
	}

	/*
	 * (non-Javadoc)
	 * @see com.norlabex.interactionManager.IPollingThread#getChannelWeightingMap()
	 */
	@Override
	public Map<String, Float> getChannelWeightingMap() {
		return channelWeightingMap;
	}

	/*
	 * (non-Javadoc)
	 * @see com.norlabex.interactionManager.IPollingThread#getChannelOrderList()
	 */
	@Override
	public List<String> getChannelOrderList() {
		return this.channelOrderList;
	}
	
	/*
	 * (non-Javadoc) 
	 * @see com.norlabex.interactionManager.IPollingThread#start()
	 */
	@Override
	public void start() {
		startThread();
	}

	protected void startThread() {
		// A new Thread is made per call, so calling start twice runs two loops on this same
		// object.
		thread = new Thread(this);
		thread.start();
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.norlabex.interactionManager.IPollingThread#stop()
	 */
	@Override
	public void stop() {
		isRunning = false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.norlabex.interactionManager.IPollingThread#pause()
	 */
	@Override
	public void pause() {
		isPaused = true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.norlabex.interactionManager.IPollingThread#resume()
	 */
	@Override
	public void resume() {
		isPaused = false;
	}
	
	public void setRunning() {
		isRunning = true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.norlabex.interactionManager.IPollingThread#resume(boolean)
	 */
	@Override
	public void resume(boolean shouldReset) {
		resume();
		// Unpauses first, then records whether the loop should reset.
		this.shouldReset = shouldReset;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.interactionManager.IPollingThread#wakeUp()
	 */
	@Override
	public void wakeUp() {
		// Interrupts only a thread that is in a timed wait with isSleeping set, clearing the flag
		// first so a second wakeUp does nothing; an interrupt during a timed wait ends it with
		// InterruptedException.
		if (thread != null && thread.getState() == Thread.State.TIMED_WAITING && isSleeping) {
			isSleeping = false;
			thread.interrupt();
		}
	}

	/*
	 * Methods needed to hook into the interaction manager
	 */
	protected boolean activeAsynchronousChannelExists() {
		// These hooks delegate to interactionManager, which must be set before the loop calls
		// them.
		return interactionManager.activeAsynchronousChannelExists();
	}

	protected boolean isSynchronousInteractionInProgress() {
		return interactionManager.isSynchronousInteractionInProgress();
	}
	
	protected boolean isAsynchronousInteractionInProgress() {
		return interactionManager.isAsynchronousInteractionInProgress();
	}
}
