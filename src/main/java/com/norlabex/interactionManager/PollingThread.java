/*
 * Runs a background loop that polls asynchronous workflow channels for new interactions in the
 * weighted order a QueueSelector builds from the AsyncChannelPriority login parameter. Each pass
 * reuses the previous selector and rebuilds it when it is used up or when a reset was requested.
 * It then polls channels with a pause between each and pauses again before the next pass. A pass
 * ends early once shouldPoll turns false, a reset is requested or a channel reports an interaction
 * in progress.
 */
package com.norlabex.interactionManager;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PollingThread extends AbstractPollingThread
{
	public PollingThread(InteractionManager interactionManager, GtEvaluator evaluator, LoginParameters loginParams) {
		this.interactionManager = interactionManager;
		this.evaluator = evaluator;
		parseChannelOrderAndWeighting(loginParams);
		interChannelsPollingDelay = parseDelay("InterChannelsPollingDelay", loginParams); 
		interWorkListPollingDelay = parseDelay("InterWorkListPollingDelay", loginParams);
	}

	public void run() {
		isRunning = true;
		QueueSelector selector = createQueueSelector();
		while (isRunning()) {
			// The returned selector carries into the next pass, so its slot order resumes where it
			// stopped.
			selector = this.run(selector);
		}
	}

	/**
	 * Exceptions are passed to the handler and swallowed so the thread keeps looping. After an
	 * exception the thread still waits one work list interval before the next iteration.
	 */
	protected QueueSelector run(QueueSelector selector)
	{
		QueueSelector selectorToUse = selector;
		try
		{
			if (shouldPoll())
			{
				selectorToUse = getSelectorToUse(selector);
				poll(selectorToUse);
			}
			ShipsLog.out.asDebug("InterWorkListSleepStart");
			Thread.sleep(getInterWorkListPollingDelay());
			ShipsLog.out.asDebug("InterWorkListSleepEnd");
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e, e.getMessage(), "An exception occurred inside the polling thread.", evaluator);
			try
			{
				Thread.sleep(getInterWorkListPollingDelay());
			}
			catch (InterruptedException ie)
			{
				ShipsLog.out.asDebug("InterWorkListSleepInterrupted");
			}
		}
		return selectorToUse;
	}

	private QueueSelector getSelectorToUse(QueueSelector selector)
	{
		QueueSelector selectorToUse = selector;
		//reset selector if a reset was requested, or if it's used fully
		if (shouldReset)
		{
			selectorToUse = createQueueSelector();
			shouldReset = false;
		}
		else
		{
			// Rebuilding also picks up channels that became active or inactive since the last
			// build.
			if (!selector.hasNext())
			{
				selectorToUse = createQueueSelector();				
			}
		}
		return selectorToUse;
	}
	
	private void poll(QueueSelector selector) throws RemoteException, InterruptedException {
		// Checked before each channel, so a pause, stop or reset request ends the pass early.
		while (selector.hasNext() && shouldPoll() && !shouldReset)
		{
		    IWorkflowChannelProviderInterface wfChannelProvider = interactionManager.getAsynchronousChannelProvider(selector.next());

			wfChannelProvider.getNextInteraction();

			// A channel that yields an interaction has its remaining slots moved behind all
			// others, and the pass ends; e.g. [email, email, chat] after the first email becomes
			// [chat, email].
			if (wfChannelProvider.isInteractionInProgress())
			{
				selector.remove();
				return;
			}
			ShipsLog.out.asDebug("InterChannelsSleepStart");
			Thread.sleep(getInterChannelsPollingDelay());
			ShipsLog.out.asDebug("InterChannelsSleepEnd");
		}
	}

	public void start() {
		startThread();
	}

	protected void startThread() {
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Only clears the flag; the loop exits after its current pass and sleep.
	 */
	public void stop() {
		isRunning = false;
	}

	public void pause() {
		isPaused = true;
	}

	public void resume() {
		isPaused = false;
	}
	
	/**
	 * getSelectorToUse builds a fresh selector on the next pass and clears the flag; a pass
	 * already under way stops at its next channel check.
	 */
	public void resume(boolean shouldReset) {
		resume();
		this.shouldReset = shouldReset;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * The last two conditions hold polling back while an interaction of either kind is already in
	 * progress.
	 */
	public boolean shouldPoll() {
		return isRunning() && !isPaused() && 
			   activeAsynchronousChannelExists() &&  
			   !isSynchronousInteractionInProgress() &&
			   !isAsynchronousInteractionInProgress(); 
	}

	/**
	 * The value is whole seconds, stored as milliseconds: "3" gives 3000. A missing or non-integer
	 * value such as "2.5" gives 10000 ms.
	 */
	private int parseDelay(String paramName, LoginParameters loginParams) {
		int defaultValue = 10000;
		if (loginParams.getAdditionalParameter(paramName) == null)
		{
			ShipsLog.out.asError("InteractionManager: Delay " + paramName + " is not set, default value is used (" +
									defaultValue / 1000 + " second)");
			return defaultValue;
		}
		try
		{
			return 1000 * Integer.parseInt(loginParams.getAdditionalParameter(paramName));
		}
		catch (NumberFormatException e)
		{
			ShipsLog.out.asError("InteractionManager: Delay " + paramName + " is badly formatted, default value is used (" +
									defaultValue / 1000 + " second)");
			return defaultValue;
		}
	}
	
	/**
	 * Parses comma-separated name:weight pairs, e.g. "email:3,chat:1" gives order [email, chat]
	 * and weights {email=3.0, chat=1.0}. Pairs without exactly one colon are skipped; a name whose
	 * weight is not a number still enters the order, without a weight.
	 */
	private Map<String,Float> parseChannelOrderAndWeighting(LoginParameters loginParams)
	{
		channelWeightingMap = new HashMap<String,Float>();
		channelOrderList = new ArrayList<String>();
		String priorityValues = loginParams.getAdditionalParameter("AsyncChannelPriority");
		if (priorityValues == null)
		{
			ShipsLog.out.asError("InteractionManager: No channels priority specified");
			return channelWeightingMap; 
		}
		
		String[] prioirtyArray = priorityValues.split(",");
		if (prioirtyArray.length == 0)
		{
			ShipsLog.out.asError("InteractionManager: No channels priority specified");
			return channelWeightingMap;			
		}
		
		for (String channelPriorityString : prioirtyArray)
		{
			String[] values = channelPriorityString.split(":");
			if (values.length != 2)
			{
				ShipsLog.out.asError("InteractionManager: Error in parseChannelsPriority: Invalid Channels priority parameter");
				continue;
			}
			try
			{
				channelOrderList.add(values[0]);
				channelWeightingMap.put(values[0], Float.parseFloat(values[1]));
			}
			catch (NumberFormatException nex)
			{
				ShipsLog.out.asError("InteractionManager: Error in parseChannelsPriority" + nex.getMessage());				
			}
		}
		return channelWeightingMap;
	}

	/**
	 * Keeps only the names of workflow providers in the active set; with weights email:3 and
	 * chat:1 both active, QueueSelector yields [email, email, email, chat].
	 */
	private QueueSelector createQueueSelector() {
		Set<String> activeWorkflowChannelNames = new HashSet<String>();			

		Iterator workflowInterfaces = this.interactionManager.getWorkflowProviderInterfaces().entrySet().iterator();
		while(workflowInterfaces.hasNext())
		{
			Map.Entry<String,IWorkflowChannelProviderInterface> entry = (Map.Entry<String,IWorkflowChannelProviderInterface>)workflowInterfaces.next();
			IWorkflowChannelProviderInterface workflowInterface = entry.getValue();

			if (interactionManager.getActiveChannelProviders().contains(workflowInterface))
			{
				activeWorkflowChannelNames.add(entry.getKey());				
			}
		}
		
		return new QueueSelector(activeWorkflowChannelNames, getChannelWeightingMap(), getChannelOrderList());
	}
}
