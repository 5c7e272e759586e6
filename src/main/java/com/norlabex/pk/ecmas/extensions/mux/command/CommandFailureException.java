package com.norlabex.pk.ecmas.extensions.mux.command;

/**
 * <p>
 * Exception class to be thrown during error in command state execution
 * class
 */
public class CommandFailureException extends Exception {

    private static final long serialVersionUID = -4056713986252170277L;
    
    public CommandFailureException(String s) {
        super(s);
    }
    
    /**
     * Wraps the cause, such as a RemoteException from the mux, and keeps its stack trace.
     */
    public CommandFailureException(Exception e) {
        super(e);
    }
}
