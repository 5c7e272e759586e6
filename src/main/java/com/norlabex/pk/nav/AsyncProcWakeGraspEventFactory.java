/*
 * Builds a wake event whose rebuilder and events processor both wrap the same transportable, so
 * both read from its one parameters map.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.client.grasp.ASYNC_PROC_Transportable;
import com.norlabex.pk.ecmas.common.IEvent;

/**
 * Creates wake events from asynchronous processing transportables.
 */
public class AsyncProcWakeGraspEventFactory {

  public static IEvent createEvent(ASYNC_PROC_Transportable async_proc_transportable){

    AsyncProcessRebuilder asyncProcessRebuilder =  new AsyncProcessRebuilder(async_proc_transportable);

    AsyncProcessEventsProcessor asyncProcessEventsProcessor = new AsyncProcessEventsProcessor(async_proc_transportable);

    return new AsyncProcWakeGraspEvent(asyncProcessRebuilder,asyncProcessEventsProcessor);
  }
}
