package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EventSignatureList</code> of the business process model.
 */
public class EventSignatureList extends Definition
{
	private EventSignature[] eventSignatures;

	public EventSignature getEventSignature(int index)
	{
		return eventSignatures[index];
	}

	public int getNumberEventSignatures()
	{
		return eventSignatures == null ? 0 : eventSignatures.length;
	}
}
