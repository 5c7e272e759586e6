package com.norlabex.interactionManager;

import com.norlabex.common.util.logging.ShipsLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class generates the order of channels polling based on given channels weights
 * For each channel creates an amount of time slots equal to its weight
 */

public class QueueSelector implements Iterator<String>
{
	/**
	 * One entry per slot. For example, weights alpha=3 and beta=1 with the order [alpha, beta]
	 * give [alpha, alpha, alpha, beta].
	 */
	private ArrayList<String> workList = new ArrayList<String>();
	private Iterator<String> workIterator;
	private String currentWork;
	
	/**
	 * Generates order in which channels will be polled has one time slot
	 * @param activeChannels channels that are currently active
	 * @param channelWeightingMap weight = number of timeslots for current channel
	 * @param channelOrderList order of channels
	 */
	public QueueSelector(Set<String> activeChannels, Map<String, Float> channelWeightingMap, List<String> channelOrderList) 
	{
		generatePriority(activeChannels, channelWeightingMap, channelOrderList);
		workIterator = workList.iterator();
	}

	public boolean hasNext() {
		return workIterator.hasNext();
	}

	public String next() {
		currentWork = workIterator.next();
		return currentWork;
	}
	
	/**
	 * Moves the remaining time slots of the current channel to the end of the work list,
	 * so time slots from other channels are taken first
	 */
	public void remove() {
		// Calling remove before any next() does nothing.
		if(currentWork == null) return;
		ArrayList<String> toBottom = new ArrayList<String>();
		ArrayList<String> remainingWork = new ArrayList<String>();
		
		// Only slots not yet handed out are reordered, and relative order is kept. For example, a
		// remaining [a, b, a, c] with current a becomes [b, c, a, a].
		while(workIterator.hasNext()) 
		{
			String work = workIterator.next();
			if(work.equals(currentWork))
				toBottom.add(work);
			else
				remainingWork.add(work);
		}
		
		remainingWork.addAll(toBottom);
		workIterator = remainingWork.iterator();
	}
	
	/**
	 * Generates time slots for each channel by filling workList with channels name defined amount of times
	 * Weighting parameters are passed from PollingThread construct parameters 
	 */
	private void generatePriority(Set<String> activeChannels, Map<String, Float> channelWeightingMap, List<String> channelOrderList) 
	{
		Float sumOfPriority = 0f;
		
		for(Float priority : channelWeightingMap.values())
		{
			sumOfPriority += priority;
		}
		
		// When the weights sum to zero, every name in the order list first gets one slot, active
		// or not, and the weighted pass below still runs.
		if (sumOfPriority.equals(0f))
		{
			ShipsLog.out.asError("QueueSelector: No priority passed in");						
			generateDefaultPriority(channelOrderList);
		}
		
		for(String channel : channelOrderList)
		{ 
			if (!activeChannels.contains(channel)) continue;
			else
			{
				// The weight is truncated, so 2.7 gives 2 slots and any weight below 1 gives none.
				Float weight = channelWeightingMap.get(channel);
				int slots = (weight == null) ? 0 : weight.intValue(); 
				for(int i=0; i < slots; i++) {
					workList.add(channel);
				}
			}
		}
	}

	private void generateDefaultPriority(List<String> channelOrderList)
	{
		Float totalNumberOfChannels = (float)channelOrderList.size();
		
		if (totalNumberOfChannels.equals(0f))
		{
			ShipsLog.out.asError("QueueSelector: No activeAsynchronousChannels passed in");						
		}
		
		for(String channelName : channelOrderList)
		{ 
			workList.add(channelName);
			
		}
	}
}
