/*
 * Connect step that opens a mux channel for the local session's host node path, form holder, tree,
 * parent node and read-only flag under the given session id. The channel the mux returns is kept
 * so the factory can read it through getChannel once executeState has run. The session popper
 * passed in is not used here; it is only handed back to the factory.
 */
package com.norlabex.pk.ecmas.extensions.mux.command;

import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.j2ee.comms.mux.IMuxChannel;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.comms.sessionPopper.ISessionPopperCaller;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import java.rmi.RemoteException;

/**
 * <p>
 * Connects to JMS by adding a mux channel.
 */
public class ConnectToJMS implements IMuxConnectionCommandState {
    
    // JMS connection data.
    protected String sessionID;
    protected GtEvaluator evaluator;
    protected ISessionPopperCaller caller;
    protected LocalSessionData data;
    /**
     * Stays null until executeState succeeds, and later connect and disconnect states receive this
     * channel through the factory.
     */
    protected IMuxChannel channel;
    
    /**
     * Constructor.
     */
    public ConnectToJMS(String sessionID, LocalSessionData data, GtEvaluator evaluator, ISessionPopperCaller caller) {
        this.sessionID = sessionID;
        this.data = data;
        this.evaluator = evaluator;
        this.caller = caller;
    }
    
    public void executeState() throws CommandFailureException {
        try {
            IGtEvaluatorClient client = evaluator.getKernelSession();
            IMux mux = client.getMuxInterface();
            channel = mux.addChannel(data.getHostNodePath(),   data.getFormholderID(), data.getTreeID(), data.getParentNodeID(), data.isReadOnly(), sessionID);
        } catch (RemoteException re) {
            ShipsLog.out.asError("CTJMS 31: Failed to connection to JMS Topic with remote exception, with error message:" + re.getMessage());
            throw new CommandFailureException(re);
        }
    }
    
    public String getSessionID() {
        return sessionID;
    }
    /**
     * @see com.norlabex.pk.ecmas.extensions.mux.command.IMuxConnectionCommandState#getSessionPopper()
     */
    public ISessionPopperCaller getSessionPopper() {
        // In connect-only mode the factory passes null for the caller, so this can return null.
        return caller;
    }
    
    public IMuxChannel getChannel() {
        return channel;
    }
}
