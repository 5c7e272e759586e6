/*
 * Failure end state. Only the inherited failed handler acts here, re-entering Failed.
 */
package com.norlabex.interactionManager.common.call;

public class Failed extends AbstractCallState {

    public Failed(String channelID) {
        super(channelID);
    }

    @Override
    public String getStateName() {
        return "Failed";
    }
}
