package com.norlabex.common.client.soap;

public interface ISoapMessageResponse
{
	String getErrorString();

	String getResult();

	boolean getSuccess();

	boolean hasErrorString();

	void setBodyContents(String arg0);

	void setErrorString(String arg0);

	void setFaultActor(String arg0);
}
