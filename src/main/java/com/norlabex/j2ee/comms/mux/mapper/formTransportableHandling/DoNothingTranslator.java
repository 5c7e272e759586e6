/*
 * Lets commands pass through untouched: both map and unmap return the held command as is, and the
 * form ID accessors report that there is no ID.
 */
package com.norlabex.j2ee.comms.mux.mapper.formTransportableHandling;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.Transportable;

public class DoNothingTranslator implements ITransTranslator
{

	private COMMAND_Transportable transportable;
	
	public DoNothingTranslator(COMMAND_Transportable transportable)
	{
		this.transportable = transportable;
	}

	/**
	 * -1 is the value that means no form ID; setFormID below writes nothing.
	 */
	public int getFormID(Transportable t)
	{
		return -1;
	}

	public Transportable mapTransportable()
	{
		return transportable;
	}

	public boolean setFormID(Transportable t, int translatedID)
	{
		return false;
	}

	public Transportable unmapTansportable()
	{
		return transportable;
	}

}
