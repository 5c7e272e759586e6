/*
 * An event that is also its own processor. When processed, it builds the initialisation
 * transportables and hands them to the client controller given at construction. A controller
 * failure is logged and turned into an EventProcessorException. It reports a new passive client
 * listener and does nothing in either completion callback. SessionCreator sends one to the
 * universal controller right after a client has connected.
 */
package com.norlabex.pbx.asterisk.sessionPopper;

import com.norlabex.common.channel.http.requestTranslator.TransportableUtils;
import com.norlabex.common.comms.ClientControllerException;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.events.PassiveClientEventListener;

import java.io.Serializable;
import java.util.List;

class InitialisationEvent implements IEvent, IEventProcessor, IEventListener, Serializable
{
    private static final long serialVersionUID = 4079204728962991185L;
    private IClientController clientController;

    public InitialisationEvent(	IClientController clientController)
    {
        this.clientController = clientController;
    }
    
    public IEventResponse processEvent(IEvent event) throws EventProcessorException
    {
        try
        {
            List theBunch = TransportableUtils.createInitialisationTransportables("", "", "GT_WEB", "", -1);
            clientController.onInput(theBunch);
            // No response object is produced, so processEvent always returns null on success.
            return null;
        }
        catch(ClientControllerException cce)
        {
            ShipsLog.out.asError(cce);
            throw new EventProcessorException("Exception occured while processing the event!");
        }
    }

    public IEventListener getEventListener()
    {
        // A new listener is built on every call rather than kept in a field.
        return new PassiveClientEventListener();
    }

    public IEventProcessor getEventProcessor()
    {
        return this;
    }

    public void eventProcessed(IEvent event, EventProcessorException epe)
    { 
    }

    public void eventProcessed(IEvent event, IEventResponse response)
    {   
    }
        
}
