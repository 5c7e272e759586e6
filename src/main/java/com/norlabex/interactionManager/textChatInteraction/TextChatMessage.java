package com.norlabex.interactionManager.textChatInteraction;

import java.util.Date;

/**
 * A simple implementation of the {@link ITextChatMessage} interface. Instances
 * of this class are immutable, once created.
 * <p>
 * Use the following example to create a default message:
 * 
 * <code>
 * ITextChatMessage message = new TextChatMessage.TextChatMessageBuilder("Hello!").sender("Agent").createMessage();
 * </code>
 * <p>
 * You can add more details to this message, if required:
 * 
 * <code>
 * ITextChatMessage message = new TextChatMessage.TextChatMessageBuilder("Hello!").sender("Agent").senderType(<i>someType</i>).createMessage();
 * </code>
 * 
 */
public class TextChatMessage implements ITextChatMessage {

	/**
	 * A builder for {@link TextChatMessage}. This builder creates instances of
	 * {@link TextChatMessage}, using default values, if no additional details
	 * are set.
	 * 
	 * @see TextChatMessage
	 */
	public static class TextChatMessageBuilder {

		// mandatory attributes
		private final String message;
		// optional attributes
		private long timestamp = 0L;
		/**
		 * The empty-string defaults mean an unset sender or sender type never reaches the message
		 * as null. toString then shows "" instead of "null".
		 */
		private String sender = "";
		private String senderType = "";

		/**
		 * Creates a builder with the specified text and timestamp.
		 * 
		 * @param msg
		 *            the text to set
		 * @param ts
		 *            the timestamp to set
		 */
		public TextChatMessageBuilder(String msg, long ts) {
			message = msg;
			// Both constructors set this, so the 0L initializer never survives into a built
			// message.
			timestamp = ts;
		}

		/**
		 * Creates a builder with the specified text and the current time as
		 * timestamp.
		 * 
		 * @param text
		 *            the text to set
		 */
		public TextChatMessageBuilder(String text) {
			// The timestamp is milliseconds since the epoch at the moment the builder is created,
			// not when createMessage is called.
			this(text, (new Date()).getTime());
		}

		/**
		 * Adds the sender to the message to create.
		 * 
		 * @param sender
		 *            the sender
		 * @return the current builder
		 */
		public TextChatMessageBuilder sender(String sender) {
			// Null is accepted and passed through as the sender.
			this.sender = sender;
			return this;
		}

		/**
		 * Adds the sender type to the message to create.
		 * 
		 * @param senderType
		 *            the sender type
		 * @return the current builder
		 */
		public TextChatMessageBuilder senderType(String senderType) {
			this.senderType = senderType;
			return this;
		}

		/**
		 * Creates an instance a type {@link TextChatMessage}.
		 * 
		 * @return a {@link TextChatMessage} instance
		 */
		public TextChatMessage createMessage() {
			// Each call takes a snapshot of the builder's current values. One builder can
			// therefore produce several messages, and later setter calls do not change messages
			// already built.
			return new TextChatMessage(this);
		}
	}

	private long timestamp;
	private String sender = null;
	private String message = null;
	private String senderType = "";

	/*
	 * Sole constructor, which gets the values from a builder
	 */
	private TextChatMessage(TextChatMessageBuilder builder) {
		// There are no setters, so these values are fixed once copied from the builder.
		this.message = builder.message;
		this.sender = builder.sender;
		this.senderType = builder.senderType;
		this.timestamp = builder.timestamp;

	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String getSender() {
		return sender;
	}

	@Override
	public String getSenderType() {
		return senderType;
	}

	@Override
	public String toString() {
		// For example, timestamp 42, sender "Agent" and message "Hi" give "[42] Agent: Hi". A null
		// message prints as "null".
		return "[" + timestamp + "] " + sender + ": " + message;
	}

}
