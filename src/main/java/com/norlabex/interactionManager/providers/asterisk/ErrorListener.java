package com.norlabex.interactionManager.providers.asterisk;

/**
 * Interface used by the {@link AsteriskActionSender} to report errors.
 */
public interface ErrorListener {
    /**
     * Report an error that the implementing class doesn't handle
     * @param e the cause of the error
     */
    public void errorOccurred( Exception e );
}
