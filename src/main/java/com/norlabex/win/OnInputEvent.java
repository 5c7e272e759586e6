package com.norlabex.win;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.ITransportablesEvent;
import com.norlabex.common.j2ee.comms.mux.IMuxableEvent;
import com.norlabex.j2ee.comms.mux.BasicInputEvent;

/**
 * The event fired when an command is sent from the client.
 */
public class OnInputEvent extends BasicInputEvent implements ITransportablesEvent, IMuxableEvent
{
	/**
	 * The transportable id for the event.
	 */
	private int transportCode;
	
	/**
	 * An array of transportables for the event.
	 */
	private Transportable[] transports;
		
	/**
	 * Creates an input event from the passed in information.
	 * @param transportCode The transportable id for the event.
	 * @param transports The transports for the event.
	 */
	public OnInputEvent(int transportCode,Transportable[] transports)
	{
		this.transportCode = transportCode;
		this.transports = transports;
	}
	
	public int getTransportCode()
	{
		return transportCode;
	}
	
	public Transportable[] getTransports()
	{
		return transports;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder(64);
		sb.append("transportCode ["+transportCode+"] num transports ["+transports.length+"]\n");
		for(int i=0; i<transports.length; i++)
		{
			Transportable t = transports[i];
			sb.append("==Transportable [").append(i).append("]==");
			sb.append(t.toString()).append("\n");
		}			
		return sb.toString();
	}
	
	/**
	 *	Return true of the transport is of type ENVIRONMENT
	 */
	private boolean isENVIRONMENT()
	{
		if (transportCode == 16)
			return true;
		else
			return false;
	}
	
	/**
	 *	Return true of the transport is of type INITIALISE
	 */
	private boolean isINITIALISE()
	{
		boolean is = false;
		if (transportCode == 14)
		{
			COMMAND_Transportable t = (COMMAND_Transportable)transports[0];
			if (t.CommandID == 200)
			{
				is = true;
			}
		}
		return is;
	}
	
	
	public boolean isInitialisationEvent()
	{
		boolean isEnvironment = isENVIRONMENT();
		boolean isInitialise = isINITIALISE();
		return isEnvironment || isInitialise;
	}

	public SendCommandDescriptor[] getSendCommandDescriptors()
	{
		return new SendCommandDescriptor[] { new SendCommandDescriptor(getTransportCode(),getTransports()) };
	}
}
