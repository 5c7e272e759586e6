/*
 * Adds two things to the universal controller for monitored sessions: activity tracking and an
 * unsubscribe on clean-up. Once addSessionTimeoutCheck has run, each client event first marks the
 * SessionTimeoutCheck active and then goes to the parent. The interface given to
 * setProcessEngineClientInterface is also kept here, so cleanUp can send a subscribe message with
 * Subscribe set to 0 before the parent's clean-up. Failures of that send are logged at debug level
 * and do not stop the clean-up. cleanUp expects setProcessEngineClientInterface to have been
 * called first, because the stored interface is used without a null check.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.client.grasp.SUBSCRIBE_Transportable;
import com.norlabex.common.comms.ClientInterfaceException;
import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.UniversalController;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a timeout mechanism for sessions.
 */
public class MonitoredUniversalController extends UniversalController
{

    private static final long serialVersionUID = -8707021453943581256L;

    private SessionTimeoutCheck sessionTimeoutCheck;
    private IClientInterface jmsGraspClientInterface;

    public MonitoredUniversalController(String suggestedSessionID, Handler handler) throws UniversalControllerException, ServerBusyException
    {
        // Passes null for the parent's last two arguments. No timeout check is created here; that
        // happens only in addSessionTimeoutCheck.
        super(suggestedSessionID, handler, null, null);
    }

    /*
     * *****************************************
     *
     * METHODS
     *
     * *****************************************
     */

    /**
     * Initialises the Session Timeout Check for this session.
     *
     */
    protected void addSessionTimeoutCheck()
    {
        ShipsLog.out.asDebug("MUC20: Setting timeout check on monitored session.");
        // The check is given this controller and stored, so that handleClientEvent can mark
        // activity on it.
        this.sessionTimeoutCheck = new SessionTimeoutCheck(this);
    }

    public void handleClientEvent(IEvent event)
    {
        // The check stays null until addSessionTimeoutCheck runs, so events arriving before then
        // skip the activity mark.
        if(this.getSessionTimeoutCheck() != null)
        {
            this.getSessionTimeoutCheck().markAsActive();
        }
        super.handleClientEvent(event);
    }

    protected SessionTimeoutCheck getSessionTimeoutCheck()
    {
        return this.sessionTimeoutCheck;
    }

    /**
     * Keeps the interface so an unsubscribe can be sent on clean up,
     * then defers to the parent.
     */
    public void setProcessEngineClientInterface(IClientInterface clientInterface)
    {
        this.jmsGraspClientInterface = clientInterface;
        super.setProcessEngineClientInterface(clientInterface);
    }

    public void cleanUp()
    {
        // The unsubscribe is sent before super.cleanUp, so it goes out ahead of the parent's
        // teardown.
        this.sendUnsubscribeTransportable();
        super.cleanUp();
    }

    private void sendUnsubscribeTransportable()
    {
        List commandDescriptors = this.createUnsubscribeTransportable();
        try
        {
            // Only ClientInterfaceException and RemoteException are caught and logged; after
            // either one, cleanUp goes on to the parent.
            this.jmsGraspClientInterface.update(commandDescriptors);
        }
        catch (ClientInterfaceException e)
        {
            ShipsLog.out.asDebug("MUC 61: Failed to send unsubscribe with ClientInterfaceException, Error message:" + e.getMessage());
        }
        catch (RemoteException e)
        {
            ShipsLog.out.asDebug("MUC 63: Failed to send unsubscribe with RemoteException, Error message:" + e.getMessage());
        }
    }

    private List createUnsubscribeTransportable()
    {
        List commandDescriptors = new ArrayList();
        SUBSCRIBE_Transportable transportable = new SUBSCRIBE_Transportable();
        // Setting Subscribe to 0 is what makes this an unsubscribe, and the returned list holds
        // only this one descriptor.
        transportable.Subscribe = 0;
        commandDescriptors.add(new SendCommandDescriptor(transportable));
        return commandDescriptors;
    }

}
