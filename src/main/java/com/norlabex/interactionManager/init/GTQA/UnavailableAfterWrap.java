/*
 * Variant of CallThenHangup whose isAvailable returns false on every call; all other behaviour
 * comes from the superclass.
 */
package com.norlabex.interactionManager.init.GTQA;

import com.norlabex.interactionManager.IChannelProviderController;

public class UnavailableAfterWrap extends CallThenHangup {
	private static final long serialVersionUID = 2521598579302930541L;

	public UnavailableAfterWrap(IChannelProviderController channelProviderController) {
		super(channelProviderController);
	}

	public boolean isAvailable()
	{
		return false;
	}
}
