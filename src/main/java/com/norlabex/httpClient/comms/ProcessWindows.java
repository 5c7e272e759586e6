/*
 * Holds the process windows of one session, keyed by window address, and tears them down. When
 * this object is unbound from an HTTP session, valueUnbound cleans up every window and then drops
 * the session ID from PortletSessionStore. Each window's teardown sends a CleanUpEvent to its
 * controller and waits for it, falling back to a forced cleanUp if that throws. It then clears the
 * window's session state and destroys its expiry service. Removing a single window by name takes
 * it out of the table before tearing it down.
 */
package com.norlabex.httpClient.comms;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.comms.ConnectedClient;
import com.norlabex.common.comms.ConnectedClientIdentifier;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.cache.IPageUnloadExpiryService;
import com.norlabex.httpClient.cache.IProcessWindow;
import com.norlabex.j2ee.comms.event.CleanUpEvent;

import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Contains a map of process windows and encapsulates all cleanup operations required when
 * a process is destroyed or all processes are cleared when a session has expired. 
 */
public class ProcessWindows implements HttpSessionBindingListener
{
    /**
     * Only stored and returned here; no cleanup path in this class reads it.
     */
    private boolean isPortletWindow = false;
    /**
     * Hashtable rejects null keys and values, so put, get and remove throw NullPointerException on
     * a null address or window.
     */
    private Hashtable<String, IProcessWindow> hashtable;

    public ProcessWindows()
    {
        hashtable = new Hashtable<String, IProcessWindow>();
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpSessionBindingListener#valueBound(javax.servlet.http.HttpSessionBindingEvent)
     */
    @Override
    public void valueBound(HttpSessionBindingEvent event)
    {
        // NO-OP
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpSessionBindingListener#valueUnbound(javax.servlet.http.HttpSessionBindingEvent)
     */
    @Override
    public void valueUnbound(HttpSessionBindingEvent event)
    {
        HttpSession httpSession = event.getSession();
        // Windows are torn down first; unregister only drops the store's map entry and does not
        // invalidate the session.
        clearProcessWindows();
        PortletSessionStore.unregister(httpSession.getId());
    }

    public void clearProcessWindows()
    {
        // Removing through the iterator is the only way to drop entries during this loop without a
        // ConcurrentModificationException; each entry leaves the table before its own teardown
        // runs.
        Iterator iterator = hashtable.values().iterator();
        while (iterator.hasNext())
        {
            IProcessWindow ipw = (IProcessWindow) iterator.next();
            iterator.remove();
            removeProcessWindow(ipw);
        }
    }

    /**
     * Performs any cleanups required which pertain to the state of the process window.
     * 
     * @param ipw the process window to operate on.
     */
    public void removeProcessWindow(IProcessWindow ipw)
    {
        if (ipw != null)
        {
            IUniversalController iuc = ipw.getKernelProxy();
            if (iuc != null)
            {
                // A controller with no session ID or that is no longer alive gets no event, but
                // session state and expiry service are still cleaned below.
                if (iuc.getSessionID() == null || !iuc.isAlive())
                {
                    ShipsLog.out.asDebug("UniversalController for process [" + ipw.getTiedProcess() + "] is null. Cannot clear.");
                }
                else
                {
                    ShipsLog.out.asDebug("UniversalController request for destruction for process [" + ipw.getTiedProcess() + "]");
                    // With no session state the client identifier carries a null agent.
                    ConnectedClient client = getConnectedClient(iuc.getSessionID(), ipw.getSessionState() == null ? null : ipw.getSessionState().getConnectingAgent());
                    CleanUpEvent cleanUpEvent = new CleanUpEvent(iuc, client);
                    try
                    {
                        iuc.handleClientEvent(cleanUpEvent);
                        // Blocks until the controller has handled the event; an exception from
                        // sending or waiting falls through to the forced cleanUp(true).
                        cleanUpEvent.waitUntilProcessed();
                    }
                    catch (Exception e)
                    {
                        ShipsLog.out.asDebug("UniversalController exception during destruction for process [" + ipw.getTiedProcess() + "]:");
                        ShipsLog.out.asDebug(e);
                        ShipsLog.out.asDebug("Forcing UniversalController cleanup");
                        iuc.cleanUp(true);
                    }
    
                }
            }
            // Runs whatever happened with the controller, including when getKernelProxy returned
            // null.
            ISessionState sessionState = ipw.getSessionState();
            if (sessionState != null)
            {
                sessionState.clear();
                ShipsLog.out.asDebug("SessionState for process [" + ipw.getTiedProcess() + "] DESTROYED");
            }
    
            IPageUnloadExpiryService expiryService = ipw.getExpiryService();
            if (expiryService != null)
            {
                expiryService.destroy();
                ShipsLog.out.asDebug("Expiry service  for process [" + ipw.getTiedProcess() + "] DESTROYED");
            }
            else
            {
                ShipsLog.out.asDebug("Expiry service  for process [" + ipw.getTiedProcess() + "] was null and it was NOT DESTROYED");
            }
    
            ShipsLog.out.asDebug("ProcessWindow complete cleanup for process [" + ipw.getTiedProcess() + "] COMPLETED");
        }
    }

    /**
     * Convenience method to create a connected client
     * @param sessionID
     * @param connectingAgent
     * @return the connected client for the given session and agent
     */
    private ConnectedClient getConnectedClient(String sessionID, IAgent connectingAgent)
    {
        return new ConnectedClient(new ConnectedClientIdentifier(sessionID, connectingAgent));
    }

    /**
     * Convenience method to remove a process from this session.
     * 
     * @param processName the name of the process to remove.
     * @return the removed process window, or null if none was registered
     */
    public IProcessWindow removeProcessWindow(String processName)
    {
        // An unknown name yields null, which the overload ignores, so nothing is cleaned up and
        // null is returned.
        IProcessWindow ipw = hashtable.remove(processName);
        removeProcessWindow(ipw);
        return ipw;
    }

    public boolean isPortletWindow()
    {
        return isPortletWindow;
    }

    public void setPortletWindow(boolean isPortletMode)
    {
        isPortletWindow = isPortletMode;
    }

    public IProcessWindow get(String windowAddress)
    {
        return hashtable.get(windowAddress);
    }

    public int size()
    {
        return hashtable.size();
    }

    /**
     * An existing window at the same address is replaced without being cleaned up.
     */
    public void put(String windowAddress, IProcessWindow processWindow)
    {
        hashtable.put(windowAddress, processWindow);
    }
}
