/*
 * Turns the request's cookies into a single send command for the client controller.
 * getDescriptorList converts each cookie through CookieTransportableFactory into one array and
 * wraps it in a SendCommandDescriptor. getClientController resolves the controller through the
 * request processor's universal controller, and createResponse wraps returned descriptors in an
 * AJAXEventResponse. When these hooks run is decided by TransportableEventProcessor.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.j2ee.comms.TransportableEventProcessor;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

public class CookieEventProcessor extends TransportableEventProcessor {
    private final IAJAXRequestProcessor requestProcessor;
    private final Cookie[] cookies;

    public CookieEventProcessor(IAJAXRequestProcessor requestProcessor, Cookie[] cookies) {
        this.requestProcessor = requestProcessor;
        this.cookies = cookies;
    }

    protected IClientController getClientController() {
        IUniversalController universalController = requestProcessor.getUniversalController();
        return universalController.getClientController();
    }

    protected java.util.List getDescriptorList(IEvent event) throws EventProcessorException {
        // The list always holds exactly one descriptor; with a zero-length cookie array that
        // descriptor carries an empty transportable array.
        List descriptors = new ArrayList();

        Transportable[] transportables = createCookieTransportables();
        // 155 is the command id for sending the client's cookies
        SendCommandDescriptor sentDescriptor =
            new SendCommandDescriptor(155, transportables);

        descriptors.add(sentDescriptor);

        return descriptors;
    }

    private Transportable[] createCookieTransportables() {
        // Cookie order is kept, so transportable i is built from cookie i.
        Transportable[] transportables = new Transportable[cookies.length];

        for (int i = 0; i < cookies.length; i++) {
            transportables[i] = CookieTransportableFactory.createCookieTransportable(cookies[i]);
        }
        return transportables;
    }

    public IEventResponse createResponse(List returnedDescriptors) {
        return new AJAXEventResponse(returnedDescriptors);
    }
}
