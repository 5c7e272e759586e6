package com.norlabex.interactionManager.textChatInteraction;

/**
 * Thrown if there is an error making a TextChat connection, for example, the
 * provider reports an error. This will wrap the actual causing error.
 *
 */
public class TextChatInteractionException extends Exception {


	/* A reason, if given, specified when calling the chat method */
	private String reason = "";

	private static final long serialVersionUID = -1050677848357688995L;

	/**
	 * Constructor of this class
	 */
	public TextChatInteractionException() {
		super();
	}

	/**
	 * Constructor of this class
	 * 
	 * @param message
	 */
	public TextChatInteractionException(String message) {
		super(message);
	}

	/**
	 * Constructor of this class
	 * 
	 * @param cause
	 */
	public TextChatInteractionException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor of this class
	 * 
	 * @param cause
	 * @param reason
	 */
	public TextChatInteractionException(Throwable cause, String reason) {
		super(cause);
		// A null reason is ignored, so getReason never returns null. Constructors without a reason
		// leave it "".
		if (reason != null)
			this.reason = reason;
	}

	/**
	 * Constructor of this class
	 * 
	 * @param message
	 * @param cause
	 */
	public TextChatInteractionException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor of this class
	 * 
	 * @param message
	 * @param cause
	 * @param reason
	 */
	public TextChatInteractionException(String message, Throwable cause,
			String reason) {
		super(message, cause);
		// Same null rule as in the (Throwable, String) constructor.
		if (reason != null)
			this.reason = reason;
	}

	/**
	 * @return the reason
	 */
	public String getReason() {
		return reason;
	}

}
