package com.norlabex.httpClient.common;

/**
 * This interface defines the designation string for this client
 * components set.
 */
public interface HttpClientDesignation
{
    /**
     * A compile-time constant, so it is inlined into the classes that use it. Those classes must
     * be recompiled when it changes.
     */
    public final static String VERSION = "GT-X7 1.8";
}
