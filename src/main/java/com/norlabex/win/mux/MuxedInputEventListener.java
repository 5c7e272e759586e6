package com.norlabex.win.mux;

import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.j2ee.comms.mux.SessionStateEventResponse;

import java.util.List;

/**
 * A MuxedInputEventListener is a special listener of control string output for
 * use with multiplexed (MUX) sessions. A MuxedInputEventListener instance
 * services a single multiplex channel and its associated V6 control session.
 * When input to a channel is processed in response to user input, the output is
 * sent to the MuxedInputEventListener. This listener then uses the mux to send
 * the output back to the client only on that channel.
 * 
 *
 */
public class MuxedInputEventListener implements IEventListener {

	private IMux mux;
	private int channelID;
	private String eventID;

	public MuxedInputEventListener(IMux mux, int channelID, String eventId) {
		this.mux = mux;
		this.channelID = channelID;
		this.eventID = eventId;
	}

	
	public void eventProcessed(IEvent event, IEventResponse response) {

		if (response instanceof SessionStateEventResponse) {

			mux.handleChannelOutput(channelID,
					(List) response.getReturnValue(), eventID);
		}

	}

	public void eventProcessed(IEvent event, EventProcessorException epe) {

	}

	public String getEventID() {
		return eventID;
	}

}
