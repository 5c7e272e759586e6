package com.norlabex.interactionManager.common.server;

/**
 * The servers interface
 */
public interface IServerFSM
{
    /** Indicates that the system is up */
    static final int UP = 1;
    /** Indicates that the system is down */
    static final int DOWN = 0;
    /**
     * Brings the system UP.
     */
    void goUp();
    /**
     * Brings the system DOWN.
     */
    void goDown();
    /**
     * Returns the current state of the FSM. Will be UP or DOWN.
     * @return The current state.
     */
    int getCurrentState();
}
