package com.norlabex.common.client.soap;

/**
 * The reply a process makes to a SOAP request: the contents of its body, or an error.
 */
public interface ISoapMessageResponse
{
	void setBodyContents(String bodyContents);

	void setErrorString(String errorString);

	boolean hasErrorString();

	void setFaultActor(String faultActor);

	/**
	 * @return whether the reply holds no error
	 */
	boolean getSuccess();

	/**
	 * @return the reply as the client receives it when it succeeded
	 */
	String getResult();

	/**
	 * @return the reply as the client receives it when it failed
	 */
	String getErrorString();
}
