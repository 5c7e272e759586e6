/*
 * Delivers one held notification asynchronously: the constructor captures the call, both phones
 * and the controller, and run passes them unchanged to postHeldEvent.
 */
package com.norlabex.pbx.simulator.threads;

import com.norlabex.common.comms.IPBXController;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;

/**
 * Posts a call-held event to the PBX controller on a separate thread.
 */
public class CallHeldEventThread extends Thread
{
	private GTPhoneCall call;
	private GTPhone heldPhone;
	private GTPhone holdingPhone;
	private IPBXController controller;
	
	public CallHeldEventThread(GTPhoneCall call, GTPhone heldPhone, GTPhone holdingPhone, IPBXController controller)
    {
		this.call = call;
		this.heldPhone = heldPhone;
		this.holdingPhone = holdingPhone;
		this.controller = controller;
    }
	
	public void run()
	{
		// Runs once per start; a null controller throws NullPointerException on this thread rather
		// than in the caller's.
		controller.postHeldEvent(call, heldPhone, holdingPhone);
	}
}
