package com.norlabex.interactionManager.diallerInteraction;

/**
 * Implemented by objects that wrap a DiallerInteraction.
 * 
 */
public interface IDiallerInteractionWrapper {

	/**
	 * @return The DiallerInteraction object wrapped by this object.
	 */
	public DiallerInteraction getInteraction();

	/**
	 * @return The string representation of the interaction being wrapped.
	 */
	public String toString();

}
