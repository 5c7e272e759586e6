package com.norlabex.common.client.soap;

public interface ISoapMessage
{
	String getEnvelopeString();

	String getSoapAction();
}
