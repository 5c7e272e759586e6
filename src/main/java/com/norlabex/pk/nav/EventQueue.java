package com.norlabex.pk.nav;

import com.norlabex.pk.ecmas.common.IEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventQueue implements Serializable
{
	/**
	 * serial version id
	 */
	private static final long serialVersionUID = -3818726232292114240L;
	/**
	 * This is only the initial list capacity; the queue itself grows without limit.
	 */
	private int highWaterMark = 10; 
	private List queue;

   /**
    * Creates an event queue with an initial capacity of 'queueSize'
    * 
    * @param queueSize
    */
   public EventQueue(int queueSize)
   {
      this.highWaterMark = queueSize;
      queue = new ArrayList(queueSize);
   }

   public EventQueue()
   {
      queue = new ArrayList(highWaterMark);
   }

   /**
    * Add an event to the queue, wake any waiting threads.
    * 
    * @param event
    */
   public synchronized void postEvent(IEvent event)
   {
      queue.add(event);
      notifyAll();
   }

   /**
    * Events posted here are taken before all earlier ones, so repeated calls come out newest
    * first.
    */
   public synchronized void postEventToFront(IEvent event)
   {
      queue.add(0,event);
      notifyAll();
   }

   /**
    * Get the next event on the queue, suspend thread until there is one.
    * 
    * @return the next event.
    */
   public synchronized IEvent getNextEvent()
   {
      while (queue.isEmpty())
      {
         try
         {
            // Interrupts are swallowed and the wait resumes, so this returns only once an event is
            // available.
            wait();
         }
         catch (InterruptedException ie)
         {
         }
      }
      notifyAll();
      return (IEvent) queue.remove(0);
   }
   
   /**
    * Not synchronized, unlike the other methods. Callers reading while other threads post must
    * hold the queue's lock themselves.
    */
   public IEvent peek(int i)
   {
   	return (IEvent) queue.get(i);
   }
   
   public int getSize()
   {
   	return queue.size();
   }
   
   /**
    * Clear the queue.
    */
   public synchronized void clear()
   {
      // Replaces the list instead of emptying it. Threads blocked in getNextEvent stay waiting
      // until the next post.
      queue = new ArrayList(highWaterMark);
   }

   /**
    * true if there are no events on the queue
    */
   public synchronized boolean isEmpty()
   {
      return queue.size() == 0;
   }
}
