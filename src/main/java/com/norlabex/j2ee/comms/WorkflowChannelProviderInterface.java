/*
 * Wraps an AbstractWorkItemChannelProvider that is created by reflection from a class name, and
 * exposes it through the IWorkflowChannelProviderInterface operations. The constructor loads the
 * class, initialises the new provider with the work type, links it to this wrapper and to the
 * controller, and keeps the controller for one later use. initialiseLogFile uses that controller
 * to hand over the provider's log and then forgets it, so only its first call after construction
 * does anything. Each work-item operation and status query casts the inherited channelProvider
 * field to IWorkflowChannelProvider and forwards the call unchanged, while clear cleans up the
 * provider and drops it.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.ChannelProvider;
import com.norlabex.interactionManager.ChannelProviderInterface;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.IWorkflowChannelProvider;
import com.norlabex.interactionManager.IWorkflowChannelProviderInterface;
import com.norlabex.interactionManager.init.AbstractWorkItemChannelProvider;
import com.norlabex.interactionManager.init.IReturnValue;
import com.norlabex.interactionManager.workItemContent.IWorkItemContent;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WorkflowChannelProviderInterface
    extends ChannelProviderInterface
    implements IWorkflowChannelProviderInterface
{
    private static final long serialVersionUID = 3138703013214876818L;

    private IChannelProviderController channelProviderController = null;

    public WorkflowChannelProviderInterface(IChannelProviderController controller, String implementingClass, String workType)
    {
        // channelProvider is the field inherited from ChannelProviderInterface; it stays null when
        // the class cannot be created, and later forwarding calls then throw NullPointerException.
        channelProvider = instantiateChannelProvider(controller, implementingClass, workType);
    }

    /**
     * Needs an accessible no-argument constructor; any failure, including a class that is not an
     * AbstractWorkItemChannelProvider, is caught and logged, and null is returned instead of
     * thrown.
     */
    AbstractWorkItemChannelProvider createChannelProvider(String className)
    {
        AbstractWorkItemChannelProvider createdChannelProvider = null;
        try
        {
            Class classDefinition = Class.forName(className);
            createdChannelProvider = (AbstractWorkItemChannelProvider) classDefinition.newInstance();
        }
        catch (Exception e)
        {
            ShipsLog.out.asError("Failed to create WorkflowChannelProvider interface", e.getLocalizedMessage());
        }
        return createdChannelProvider;
    }

    private AbstractWorkItemChannelProvider instantiateChannelProvider(IChannelProviderController controller, String implementingClass,
                                                                       String workType)
    {
        AbstractWorkItemChannelProvider createdChannelProvider = createChannelProvider(implementingClass);
        if (createdChannelProvider != null)
        {
            createdChannelProvider.init(workType);
            createdChannelProvider.setWorkflowChannelProviderInterface(this);
            createdChannelProvider.setController(controller);
            // The controller is kept only when a provider exists, so initialiseLogFile does
            // nothing after a failed creation.
            channelProviderController = controller;
        }
        return createdChannelProvider;
    }

    public void clear()
    {
        // cleanup runs before the reference is dropped; a second clear throws NullPointerException
        // because the field is already null.
        channelProvider.cleanup();
        channelProvider = null;
    }

    public void initialiseLogFile()
    {
        // Null after a failed creation or after this method has run once; setting it to null below
        // limits the log setup to a single call.
        if (channelProviderController != null)
        {
            Map logFileParams = new HashMap();
            // The log parameters hold one entry, the provider's work type under WORK_TYPE, while
            // the log setting name is the same for all workflow providers.
            logFileParams.put("WORK_TYPE", ((AbstractWorkItemChannelProvider) channelProvider).getWorkType());
            (((AbstractWorkItemChannelProvider) channelProvider)).initialiseLogFile("interactionManager.providers.workflow.log", logFileParams,
                     ((AbstractWorkItemChannelProvider) channelProvider).getLogIdentifierSuffix());
            // The controller receives the log only after the provider has initialised it.
            channelProviderController.setLog(((AbstractWorkItemChannelProvider) channelProvider).getLog());
            channelProviderController = null;
        }
    }

    public boolean getNextInteraction()
    {
        // This and every forwarding method below require the provider to also implement
        // IWorkflowChannelProvider; otherwise the cast throws ClassCastException.
        return ((IWorkflowChannelProvider) channelProvider).getNextInteraction();
    }

    public boolean isInteractionInProgress()
        throws RemoteException
    {
        return ((IWorkflowChannelProvider) channelProvider).isInteractionInProgress();
    }

    public boolean isAtMaxCapacity()
        throws RemoteException
    {
        return ((IWorkflowChannelProvider) channelProvider).isAtMaxCapacity();
    }

    /**
     * Returns null after clear or after a failed creation.
     */
    public ChannelProvider getChannelProvider()
    {
        return channelProvider;
    }

    public boolean requiresPolling()
    {
        return ((IWorkflowChannelProvider) channelProvider).requiresPolling();
    }

    public IReturnValue send(IWorkItemContent workItemContent)
        throws RemoteException
    {
        return ((IWorkflowChannelProvider) channelProvider).send(workItemContent);
    }

    public IReturnValue reassign(IWorkItemContent workItemContent, String queueName, String agentId)
        throws RemoteException
    {
        return ((IWorkflowChannelProvider) channelProvider).reassign(workItemContent, queueName, agentId);
    }

    public IReturnValue accept(IWorkItemContent workItemContent)
        throws RemoteException
    {
        return ((IWorkflowChannelProvider) channelProvider).accept(workItemContent);
    }

    public IReturnValue restore(IWorkItemContent workItemContent)
        throws RemoteException
    {
        return ((IWorkflowChannelProvider) channelProvider).restore(workItemContent);
    }

    public IReturnValue reschedule(IWorkItemContent workItemContent, Date scheduledTime)
        throws RemoteException
    {
        return ((IWorkflowChannelProvider) channelProvider).reschedule(workItemContent, scheduledTime);
    }

    public IReturnValue remove(IWorkItemContent workItemContent)
        throws RemoteException
    {
        return ((IWorkflowChannelProvider) channelProvider).remove(workItemContent);
    }

    public IReturnValue suspend(IWorkItemContent workItemContent)
        throws RemoteException
    {
        return ((IWorkflowChannelProvider) channelProvider).suspend(workItemContent);
    }

    public IReturnValue submit(IWorkItemContent workItemContent)
        throws RemoteException
    {
        return ((IWorkflowChannelProvider) channelProvider).submit(workItemContent);
    }

    public IReturnValue pend(IWorkItemContent workItemContent)
        throws RemoteException
    {
        return ((IWorkflowChannelProvider) channelProvider).pend(workItemContent);
    }
}
