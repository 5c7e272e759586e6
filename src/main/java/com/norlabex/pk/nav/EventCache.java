package com.norlabex.pk.nav;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.MonitoredPrototype;

import java.io.Serializable;

/**
 * records events that have yet to be processed.
 */
public class EventCache implements ModificationListener, Serializable
{
	/**
	 * Serialization id
	 */
	private static final long serialVersionUID = 907440219761607486L;
	/**
	 * Fixed-capacity array kept packed: the first numberOfEvents slots hold events oldest first,
	 * and the remaining slots are null.
	 */
	private IEcmascriptEvent[] cache;
	private boolean isModified;
	private int numberOfEvents;
   
   public int getSize()
   {
   	return numberOfEvents;
   }
   
   public IEcmascriptEvent peek(int i)
   {
   	// No check against numberOfEvents: indexes past it return null, and indexes past the capacity
   	// throw.
   	return cache[i];
   }
	
	private IEcmascriptInterpreter interpreter = null;
	
	/**
	 * Constructor
	 */
	EventCache(int size, IEcmascriptInterpreter interpreter)
	{
		this.interpreter = interpreter;
		cache = new IEcmascriptEvent[size];
		resetModified();
		numberOfEvents = 0;
	}

	/**
	 * Adds a new [IEcmascriptEvent] to the event cache
	 */
	void add(IEcmascriptEvent event)
	{
		// A cache created with size 0 fails here, because there is no oldest event to remove.
		if (numberOfEvents == cache.length)
		{
			// cache is full: drop the oldest event to make room
		   IEcmascriptEvent removedEvent = remove(0);
			ShipsLog.out.asError("EC000",removedEvent,"Event cache overflow. Event {0} removed from event cache");
		}
      cache[numberOfEvents++] = event;
      if (event instanceof MonitoredPrototype)
      {
      	((MonitoredPrototype) event).addModificationListener(this);
      }
      ShipsLog.out.asDebug("EC100",event,Integer.valueOf(numberOfEvents),"Event {0} added to event cache. Events in cache: {1}");
      // remove() does not set this flag; only add and addToFront do.
      isModified = true;
	}
	
	/**
	 * Removes the event currently stored at 'i', and returns it. Updates the EventCache
	 */
	IEcmascriptEvent remove(int i)
	{
		// i must be below numberOfEvents, otherwise the copy length goes negative and arraycopy
		// throws.
		IEcmascriptEvent retval = cache[i];
		// Shifts later events left by one. With 4 events and i=1, slots 2 and 3 move to 1 and 2,
		// and then slot 3 is cleared.
		System.arraycopy(cache,i+1,cache,i,numberOfEvents - (i+1));
		cache[--numberOfEvents] = null;
      return retval;
	}

	/**
	 * Indicates that the EventCache has been modified
	 */
	void addToFront()
	{
		// This adds no event; it only marks the cache as modified.
		isModified = true;
	}

	/**
	 * Clears the event cache
	 */
	void clear()
	{
		// Keeps the same capacity. Listeners already registered on earlier events are not removed.
		cache = new IEcmascriptEvent[cache.length];
		resetModified();
		numberOfEvents = 0;
	}

	/**
	 * Returns the number of events in the event cache
	 */
	int numberOfEvents()
	{
		return numberOfEvents;
	}

	/**
	 * Returns true if the event cache has been modified, otherwise false
	 */
	boolean isModified()
	{
		return isModified;
	}

	/**
	 * Resets the modified state of the event cache, so that the modified flag is false
	 */
	void resetModified()
	{
		isModified = false;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.ModificationListener#updateModificationNumber(java.lang.Object)
	 */
	public void updateModificationNumber(Object modifiedObject)
	{
	}
	
	public IEcmascriptInterpreter getGtEvaluator()
	{
		return interpreter;
	}
}
