package com.norlabex.j2ee.comms.mux;

/**
 * Multi Session configuration
 */
public class MultiSessionConfig
{
    /**
     * The name of the System Property that denotes whether or not multi-sessions
     * is enabled.
     */
    public static final String MULTI_SESSION_ENABLED_PROPERTY = "multiSession.enabled";
}
