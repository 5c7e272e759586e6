package com.norlabex.j2ee.comms.jms;

import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.TimerTask;

public class NoResponseTimerTask extends TimerTask {
	private IMux mux;
	private int channelID;
	private String eventID;
	private String remoteSession;
	private SendCommandDescriptor[] descriptors;

	/**
	 * @param descriptors
	 *            - the descriptors that we failed to get a response for
	 * @param mux
	 *            - the mux - used to notify timeout
	 * @param channelID
	 *            - the id of the channel that timed out
	 * @param eventID
	 *            - the event ID
	 * @param remoteSession
	 *            - the session to which the descriptors were sent to
	 */
	public NoResponseTimerTask(SendCommandDescriptor[] descriptors, IMux mux, int channelID, String eventID, String remoteSession) {
		this.mux = mux;
		this.channelID = channelID;
		this.eventID = eventID;
		this.remoteSession = remoteSession;
		this.descriptors = descriptors;
	}

	@Override
	public void run() {
		String failureMsg = "channel [" + channelID + "] failed to send descriptors [length:" + descriptors.length + "] to remote session [" + remoteSession + "]";
		ShipsLog.out.asWarning("NoResponseTimerTask: timed out - message is: " + failureMsg);
		mux.handleChannelFailure(descriptors, eventID, channelID, failureMsg);
	}
}
