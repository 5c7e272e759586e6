/*
 * Event whose only added member reports a boolean through result().
 */
package com.norlabex.pk.ecmas.common;

public interface IAffirmationResponseEvent extends IEvent
{
    public boolean result();

}
