/*
 * Hands out sequential ids per instance, starting at 0; each getNextId call returns the current
 * value, then increments it.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages;

public class InvokeIdService {

    private int invokeId = 0;

    public int getNextId() {
        return invokeId++;
    }

}
