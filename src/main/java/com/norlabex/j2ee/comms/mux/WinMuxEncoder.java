/*
 * Mux encoder that hands encoded command descriptors to the client through an IClientLink.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.win.IClientLink;

import java.io.IOException;
import java.util.List;

public class WinMuxEncoder extends MuxEncoder {
	private IClientLink clientLink;

	public WinMuxEncoder(IClientLink clientLink) {
		this.clientLink = clientLink;
	}

	
	@Override
	protected boolean sendOutput(List encodedCommandDescriptors)  {
		boolean sent = false;
		
		try {
		System.out.println("MuxEncoder: sending encoded output to client");
		clientLink.processSendCommands(encodedCommandDescriptors);
		sent=true;
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		return sent;
	}
}
