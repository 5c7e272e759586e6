package com.norlabex.pk.ecmas.extensions.mux.command;

/**
 * <p>
 * Creates mux command states. Factory class is to be used
 * to create the next state of the active mux command.
 */
public interface IMuxConnectionCommandStateFactory {

    /**
     * CREATE_AND_CONNECT starts a new remote session through the session popper. CONNECT_ONLY
     * attaches to a session whose ID is given through setRemoteSessionID.
     */
    public static final int MODE_CREATE_AND_CONNECT = 1;
    public static final int MODE_CONNECT_ONLY = 2;

    /**
     * Returns null when the sequence has finished.
     */
    public IMuxConnectionCommandState getNextConnectState(LocalSessionData localSessionData,
            IMuxConnectionCommandState currentState);
    

    public IMuxConnectionCommandState getNextDisconnectState(IMuxConnectionCommandState currentState);
    
    public void setRemoteSessionID(String remoteSessionID);
}
