/*
 * Receives Asterisk manager events and turns the creation of a channel whose caller ID equals the
 * registered extension into a service-initiated event for the PBX controller. The originating
 * phone is found by looking the new channel up in the manager's call source map and reading the
 * caller ID of that source channel. The destination phone is the extension itself.
 */
package com.norlabex.pbx.asterisk;

import com.norlabex.common.comms.IPBXController;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;

import net.sf.asterisk.manager.Channel;
import net.sf.asterisk.manager.ManagerEventHandler;
import net.sf.asterisk.manager.event.ManagerEvent;
import net.sf.asterisk.manager.event.NewChannelEvent;

public class AsteriskEventHandler implements ManagerEventHandler 
{
	private IPBXController pbxController;
	private String extensionNumber;
	private GTAsteriskManager manager;
	
	public AsteriskEventHandler(IPBXController pbxController, String extensionNumber, GTAsteriskManager manager) 
	{
		this.pbxController = pbxController;
		this.extensionNumber = extensionNumber;
		this.manager = manager;
	}

	/* For simplicity, each event is handled by its own specific method */
	@Override
	public void handleEvent(ManagerEvent event) 
	{
		// Every other event type is ignored.
		if (event instanceof NewChannelEvent) 
			handleNewChannelEvent((NewChannelEvent) event);
	}
	
	protected void handleNewChannelEvent(NewChannelEvent event)
	{
		if (extensionNumber.equals(event.getCallerId())) 
		{
			String channel = event.getChannel();
			GTPhoneCall call = new GTPhoneCall(channel);
			// The source map is keyed by channel name, so the new channel's name yields the name
			// of the channel that started the call.
			String source = (String) manager.getCallSourceMap().get(channel);
			Channel sourceChannel = manager.getChannelByName(source);
			GTPhone originatingPhone = new GTPhone(GTPhone.getTypeName(), sourceChannel.getCallerId());
			GTPhone destinationPhone = new GTPhone(GTPhone.getTypeName(), event.getCallerId());
			pbxController.postServiceInitiatedEvent(call, originatingPhone, destinationPhone);
		}
	}
}
