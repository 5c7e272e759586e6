/*
 * Unchecked exception that carries the IEvent behind a navigation request. Because it extends
 * RuntimeException, it can pass through methods without throws clauses, and getRequestedEvent
 * returns whatever event the constructor received.
 */
package com.norlabex.pk.ecmas.common;

public class NavigationRequestInterrupt extends RuntimeException
{
    private static final long serialVersionUID = 7774648430602712929L;
    private IEvent requestedEvent;

    public IEvent getRequestedEvent()
    {
        return requestedEvent;
    }

    public NavigationRequestInterrupt(String message, IEvent event)
    {
        super(message);
        requestedEvent = event;
    }
}
