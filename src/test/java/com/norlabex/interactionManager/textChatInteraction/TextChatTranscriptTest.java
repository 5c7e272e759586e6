package com.norlabex.interactionManager.textChatInteraction;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A transcript holds and prints any chat message it is given, not only this package's own.
 */
public class TextChatTranscriptTest
{
	@Test
	public void messageOfAnotherKindIsKeptAndPrinted()
	{
		ITextChatMessage message = new ITextChatMessage()
		{
			public String getMessage() { return "Hello?"; }
			public long getTimestamp() { return 0; }
			public String getSender() { return "customer"; }
			public String getSenderType() { return "CLIENT"; }
			public String toString() { return "customer: Hello?"; }
		};
		TextChatTranscript transcript = new TextChatTranscript();
		transcript.addMessage(message);
		assertEquals("customer: Hello?\n", transcript.toString());
		assertEquals(message, transcript.getMessages().get(0));
	}
}
