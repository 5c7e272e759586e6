/*
 * Cycles endlessly through a copy of the given channel names, restarting at the first once the
 * last is returned; hasNext is always true and remove does nothing.
 */
package com.norlabex.interactionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Simple Work Selector that endlessly cycles through the given channels
 */
public class SimpleWorkSelector implements Iterator<String> 
{
	ArrayList<String> channelsList = new ArrayList<String>();
	Iterator<String> channelsListIterator;

	public SimpleWorkSelector(List<String> channelsList) 
	{
		this.channelsList.addAll(channelsList);
		channelsListIterator = this.channelsList.iterator();
	}
	
	public boolean hasNext() 
	{
		return true;
	}

	public String next() 
	{
		// With an empty list the fresh iterator is also empty, so next throws
		// NoSuchElementException.
		if (!channelsListIterator.hasNext())
		{
			channelsListIterator = channelsList.iterator();
		}
		
		return channelsListIterator.next();
	}

	public void remove() {}
}
