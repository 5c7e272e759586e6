/*
 * Makes TextChatChannelProviderInterface usable as a remote object by adding the remote text chat
 * interface and the java.rmi.Remote marker.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.IRemoteTextChatChannelProviderInterface;

import java.rmi.Remote;

public class RemoteTextChatChannelProviderInterface
	extends TextChatChannelProviderInterface
	implements IRemoteTextChatChannelProviderInterface, Remote
{
	private static final long serialVersionUID = -5267837386009122140L;

	/**
	 * @param channelProviderController
	 * @param textChatChannelProviderClass
	 */
	public RemoteTextChatChannelProviderInterface(IChannelProviderController channelProviderController, String textChatChannelProviderClass) {
		// Passes controller and class name straight through; the superclass does all setup.
		super(channelProviderController, textChatChannelProviderClass);
	}

}
