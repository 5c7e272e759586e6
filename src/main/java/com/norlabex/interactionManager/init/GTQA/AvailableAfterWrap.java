/*
 * Scripted telephony provider that behaves like CallThenHangup at login but reports itself
 * available; GTQAChannelProvider maps the AVAILAFTERWRAP username to it.
 */
package com.norlabex.interactionManager.init.GTQA;

import com.norlabex.interactionManager.IChannelProviderController;

public class AvailableAfterWrap extends CallThenHangup
{
    /**
     * serialVersionUID Declaration
     */
    private static final long serialVersionUID = -1262280088617154922L;


    /**
     * Constructs an AvailableAfterWrap object.
     *
     * @param controller controller
     */
    public AvailableAfterWrap(IChannelProviderController controller)
    {
        super(controller);
    }


    /**
     * The constant true replaces the inherited map lookup, which would return false here unless
     * setController had built this instance's own providers map.
     */
    @Override
    public boolean isAvailable()
    {
        return true;
    }      
}
