/*
 * Lets a V6 server request be told that its reply has arrived.
 */
package com.norlabex.win.v6;

public interface IV6ServerRequest {
	void replyReceived();
}
