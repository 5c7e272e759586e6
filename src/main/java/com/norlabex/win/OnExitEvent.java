package com.norlabex.win;

import com.norlabex.j2ee.comms.mux.BasicInputEvent;

/**
 * The event that is raised for exit events on the client.
 */
public class OnExitEvent extends BasicInputEvent
{

}
