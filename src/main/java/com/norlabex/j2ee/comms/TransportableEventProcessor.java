package com.norlabex.j2ee.comms;

import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.json.JSONArray;
import com.norlabex.common.client.json.JSONUtil;
import com.norlabex.common.comms.ClientControllerException;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.event.IKernelEventProcessor;

import java.util.Iterator;
import java.util.List;

/**
 * Description: The Transportable event processor abstract class allows implementations to get a list of
 * SendCommandDescriptors from the event and then process the commands using the clientcontrollers 'onInput' method. It
 * allows for logging of incoming transportables.
 */
public abstract class TransportableEventProcessor implements IKernelEventProcessor
{

    /**
     * Implementations must create a list of SendCommandDescriptors from the incoming event.
     *
     * @param event The event to get the SendCommandDescriptors From
     * @return The List of SendCommandDescriptors
     * @throws EventProcessorException
     */
    protected abstract List getDescriptorList(IEvent event) throws EventProcessorException;

    /**
     * Implementations must implement this method to return the ClientController instance, the one whose 'onInput'
     * method is to be used.
     *
     * @return the client controller implementation.
     */
    protected abstract IClientController getClientController();

    /**
     * Every element must be a SendCommandDescriptor, otherwise the cast throws ClassCastException.
     * A single 128-character builder is cleared and reused for each logged descriptor.
     */
    private void logTransportables(List commandDescriptors)
    {
        StringBuilder sb = new StringBuilder(128);
        JSONArray jsonArray = new JSONArray();
        for (Iterator iterator = commandDescriptors.iterator(); iterator.hasNext(); )
        {
            SendCommandDescriptor commandDescriptor = (SendCommandDescriptor) iterator.next();
            switch (commandDescriptor.getTransportCode())
            {
                // descriptors with transport code 155 are not logged.
                case 155 : break;
                
                default:
                    Transportable[] transportables = commandDescriptor.getTransportables();
                    sb.setLength(0);
                    // For example, a descriptor carrying 3 transportables logs "3 Incoming
                    // transportables.".
                    sb.append(transportables.length).append(" Incoming transportables.");
                    ShipsLog.out.asInfo(sb.toString());
                    jsonArray = new JSONArray();
                    jsonArray.setTransportables(transportables);
                    JSONUtil.getInstance().toJSON(jsonArray);
                    break;
            }
        }
    }

    /* (non-Javadoc)
    * @see com.norlabex.j2ee.comms.event.IKernelEventProcessor#processEvent(com.norlabex.common.comms.event.IEvent)
    */
    public IEventResponse processEvent(IEvent event) throws EventProcessorException
    {
        try
        {
            // Exceptions thrown by getDescriptorList are not wrapped here. Only a
            // ClientControllerException from onInput is caught below.
            List commandDescriptors = getDescriptorList(event);
            // Logging happens only when verbose incoming logging is enabled, and always before
            // onInput is called.
            if (JSONUtil.isVerboseLoggingEnabledIncoming())logTransportables(commandDescriptors);
            List returnedCommandDescriptors = getClientController().onInput(commandDescriptors);
            return createResponse(returnedCommandDescriptors);
        }
        catch (ClientControllerException e)
        {
            ShipsLog.out.asError("Problem receiving a response from the Process Kernel bean");
            // The original exception is kept as the cause.
            throw new EventProcessorException(e);
        }
    }


}
