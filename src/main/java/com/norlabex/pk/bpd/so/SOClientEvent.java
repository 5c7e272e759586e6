/*
 * Wraps a client's GtServerRequest as an event, with an event translator that can be given at
 * construction or replaced later through setEventTranslator.
 */
package com.norlabex.pk.bpd.so;

import com.norlabex.api.so.GtServerRequest;
import com.norlabex.pk.bpd.base.BaseEvent;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;

/**
 * An event wrapping a server request from a client.
 */
public class SOClientEvent extends BaseEvent implements IEvent
{
    private GtServerRequest request;
    private int fromOid;
    private IEventTranslator translator;
    public GtServerRequest getRequest()
    {
        return this.request;
    }
    public int getFromOid()
    {
        return this.fromOid;
    }
    /**
     * Delegates with a null translator, so getEventTranslator returns null until
     * setEventTranslator is called.
     */
    public SOClientEvent(GtServerRequest request)
    {
    	this(request, null);

    }

    public SOClientEvent(GtServerRequest request, IEventTranslator translator)
    {
        this.request = request;
        this.translator = translator;
    }
    public IEventTranslator getEventTranslator()
    {
        return translator;
    }
    public void setEventTranslator(IEventTranslator value)
    {
        this.translator = value;
    }
    /**
     * Returns a string representation of the SOClientEvent object.
     *
     * @return SOClientEvent string.
     */
    public String toString()
    {
        // Returns a fixed label that includes no request details.
        return "SOClientEvent";
    }
}
