/*
 * First step of the create-and-connect sequence. It takes the parent node id, process and locale
 * from the local session data and asks a session popper caller to start a remote session. It keeps
 * both the returned session id and the caller, which the factory reads afterwards to build the JMS
 * connection step.
 */
package com.norlabex.pk.ecmas.extensions.mux.command;

import com.norlabex.pk.comms.sessionPopper.ISessionPopperCaller;
import com.norlabex.pk.comms.sessionPopper.ISessionPopperCallerFactory;
import com.norlabex.pk.comms.sessionPopper.SessionPopperCallerFactory;

/**
 * <p>
 * Creates a new remote session and returns the sessionID.
 */
public class CreateRemoteSession implements IMuxConnectionCommandState {
    
    private String parentNodeID;
    private String processToRun;
    private ISessionPopperCallerFactory sessionPopperCallerFactory;
    private String sessionID;
    private ISessionPopperCaller caller;
    private String locale = null;
    
    /**
     * Constructor.
     */
    public CreateRemoteSession(LocalSessionData localSessionData) {
        // Appending an empty string turns the int id into its decimal text, so 42 becomes "42".
        parentNodeID = localSessionData.getParentNodeID() + "";
        processToRun = localSessionData.getProcessToRun(); 
        sessionID = null;
        sessionPopperCallerFactory = new SessionPopperCallerFactory();
        caller = null;
        locale = localSessionData.getLocale();
    }

    /**
     * @see com.norlabex.pk.ecmas.extensions.mux.command.IMuxConnectionCommandState#executeState()
     */
    public void executeState() throws CommandFailureException {
        // A new caller is made from the current factory on every execution, so
        // setSessionPopperCallerFactory only takes effect if it is called before executeState.
        caller = sessionPopperCallerFactory.createSessionPopperCaller();
        sessionID = caller.callSessionPopper(parentNodeID, processToRun, locale);
        
        // A null id means no remote session was created, and getSessionID then stays null.
        if (sessionID == null) {
            throw  new CommandFailureException("CRS 24: Failed to create a new Remote Session");
        }
    }
    
    /**
     * Sets the factory used to create the SessionPopper Caller.
     * @param sessionPopperCallerFactory
     */
    public void setSessionPopperCallerFactory(ISessionPopperCallerFactory sessionPopperCallerFactory) {
        this.sessionPopperCallerFactory = sessionPopperCallerFactory;
    }
    
    public String getSessionID() {
        return sessionID;
    }

    /**
     * @see com.norlabex.pk.ecmas.extensions.mux.command.IMuxConnectionCommandState#getSessionPopper()
     */
    public ISessionPopperCaller getSessionPopper() {
        return caller;
    }
}
