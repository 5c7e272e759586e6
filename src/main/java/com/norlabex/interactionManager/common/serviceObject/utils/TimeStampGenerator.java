/*
 * Hands out the current time in milliseconds and remembers it; the previous timestamp is null
 * before the first call.
 */
package com.norlabex.interactionManager.common.serviceObject.utils;

public class TimeStampGenerator {

    private Long prevTimeStamp = null;
    public Long getTimestamp() {
        prevTimeStamp = System.currentTimeMillis();
        return prevTimeStamp;
    }
    public Long getPreviousTimestamp() {
        return prevTimeStamp;
    }
}
