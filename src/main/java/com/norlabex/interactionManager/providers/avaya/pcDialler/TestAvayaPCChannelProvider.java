/*
 * Starts a provider with initialise, waits one second, then calls register, both with null
 * arguments. It prints the stack trace if connecting fails or the sleep is interrupted.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler;

import com.norlabex.interactionManager.ChannelProviderConnectFailureException;
import com.norlabex.interactionManager.init.AbstractDiallerChannelProvider;

public class TestAvayaPCChannelProvider 
{
	
	public static void main(String[] args) 
	{
		AbstractDiallerChannelProvider channelProvider = new AvayaPCChannelProvider();
		try 
		{
			channelProvider.initialise(null);
			
			Thread.sleep(1000);
			
			channelProvider.register(null);
		} 
		catch (ChannelProviderConnectFailureException e) 
		{
			e.printStackTrace();
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		} 
	}

}
