/*
 * Short codes for the connection identifier kind: none, static or dynamic.
 */
package com.norlabex.interactionManager.providers.cisco.express.constants;

public interface ConnectionDeviceTypes 
{
	/**
	 * A byte holding the bits 0xff reads as -1 and only matches this after masking with 0xff.
	 */
	public final static short CONNECTION_ID_NONE = 0xff;
	public final static short CONNECTION_ID_STATIC= 0x00;
	public final static short CONNECTION_ID_DYNAMIC	= 0x01;
}
