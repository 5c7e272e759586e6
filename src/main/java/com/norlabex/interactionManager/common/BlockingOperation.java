/*
 * Callback interface for one operation that takes no input and returns nothing.
 */
package com.norlabex.interactionManager.common;

public interface BlockingOperation {

	void performOperation();

}
