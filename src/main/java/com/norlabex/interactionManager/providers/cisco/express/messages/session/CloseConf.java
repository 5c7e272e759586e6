package com.norlabex.interactionManager.providers.cisco.express.messages.session;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

/*
 * 	SessionTypeID=CLOSE_CONF
 */
public class CloseConf extends UCCXRawMessage
{

	/**
	 * unpack() is not overridden, so any data beyond what the base class reads is left unparsed.
	 */
	public CloseConf(byte[] message)
	{
		super(message);
	}
	
	/**
	 * The CloseConf is not suppose to contain any data other than the UCCX version number,
	 * but we have observed the Tcl Board application to send additional data. As CloseConf
	 * is received after a CloseReq and we do not do versioning in a CloseReq, there should
	 * be no need to unpack this data.
	 */ 
	@Override
	public String log()
	{
		return "**CLOSE_CONF**";
	}

}
