/*
 * Decodes a failure confirmation: after the base header it reads a status and, if a tag-7 field
 * follows, its text; log prints invokeID, status and text.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.session;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class FailureConf extends UCCXRawMessage
{	
	private long status;
	private String text;
	
	public FailureConf(byte[] message)
	{
		super(message);
	}
	
	@Override
	public void unpack()
	{
		super.unpack();
		status = parseUInt();
		// Only the first tagged field is checked; when it is absent or carries another tag, text
		// stays null and getText returns null.
		if (hasMore()) 
		{
			int fieldTypeID = parseUChar();
			// Text field
			if (fieldTypeID == 7)
			{
				this.text = parseString();  //string text
			}
		}
	}
	
	public long getStatus() {
		return this.status;
	}
	
	public String getText() {
		return this.text;		
	}
	
	@Override
	public String log()
	{
		String logMsg = "**FAILURE_CONF**";
		logMsg += '\n';
		logMsg += "InvokeID: ";
		logMsg += invokeID;
		logMsg += '\n';
		logMsg += "Status: ";
		logMsg += status;
		logMsg += '\n';
		logMsg += "Text: ";
		logMsg += text;
		logMsg += '\n';
		return logMsg;				
	}
}
