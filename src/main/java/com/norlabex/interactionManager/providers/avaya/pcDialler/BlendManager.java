/*
 * Tracks an agent's blend state in three flags. offline() and pendingInbound() clear the
 * initial-outbound flag, and no method sets it back to true. isSwingingInbound() is true while
 * either offline or pending inbound. The two constants equal the S28971 and S28972 status codes.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler;

public class BlendManager {

	public static final String PENDING_OUTBOUND = "S28971";
	public static final String PENDING_INBOUND = "S28972";
	
	private boolean isOffline = false;
	private boolean isPendingInbound = false;
	private boolean isInitialOutboundEvent = true;
	
	public void pendingInbound()
	{
		isPendingInbound = true;
		isInitialOutboundEvent = false;
	}
	
	public void pendingOutbound()
	{
		isPendingInbound = false;
	}
	
	public void offline()
	{
		isOffline = true;
		isInitialOutboundEvent = false;
	}
	
	public void online()
	{
		isOffline = false;
	}
	
	public void abort()
	{
	}
	
	public boolean isSwingingInbound()
	{
		return isOffline || isPendingInbound;
	}
	
	public boolean isOnline()
	{
		return !isOffline;
	}
	
	public boolean isInitialOutboundEvent()
	{
		return isInitialOutboundEvent;
	}
}
