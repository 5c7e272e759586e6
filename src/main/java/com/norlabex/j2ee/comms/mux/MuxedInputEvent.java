package com.norlabex.j2ee.comms.mux;

/**
 * this is a muxable input event
 */
public class MuxedInputEvent extends BasicInputEvent
{

/**
 * Adds no state or behaviour to BasicInputEvent.
 */
public MuxedInputEvent()
{
  super();
}

}
