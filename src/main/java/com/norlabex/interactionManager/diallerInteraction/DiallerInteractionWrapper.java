/*
 * Holds one DiallerInteraction, which may be null, and returns it unchanged through the
 * IDiallerInteractionWrapper contract.
 */
package com.norlabex.interactionManager.diallerInteraction;

public class DiallerInteractionWrapper implements IDiallerInteractionWrapper {
	DiallerInteraction interaction;
	public DiallerInteractionWrapper(DiallerInteraction interaction) {
		this.interaction=interaction;
	}
	
	public DiallerInteraction getInteraction() {
		return this.interaction;
	}
	
	/**
	 * Returns fixed text when no interaction is held; otherwise embeds the interaction's own
	 * toString.
	 */
	public String toString() {
		return (this.interaction == null) ? "interaction is null" : "interaction: [" + this.interaction + "]";
	}
}
