package com.norlabex.httpClient.comms;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * <p>
 * The <code>LogicalHttpSessionMapper</code> class is a simple mapper which
 * stores and retrieves LogicalHttpSession objects based on a process key. The
 * process key is simply in the path section of the url.
 * </p>
 */
public class LogicalHttpSessionMapper implements HttpSessionBindingListener {

    private final Map<String, LogicalHttpSession> processpath_session_mapper = new HashMap<>();

    LogicalHttpSession getLogicalSessionBasedOnProcess(final String process) {
        return processpath_session_mapper.get(process);
    }
    
    public int numberOfStoredSessions() {
        return processpath_session_mapper.size();
    }

    void store(final LogicalHttpSession session) {
        processpath_session_mapper.put(session.getLogicalSessionID(), session);
    }

    boolean remove(final LogicalHttpSession logicalHttpSession) {
        processpath_session_mapper.remove(logicalHttpSession.getLogicalSessionID());
        return processpath_session_mapper.size() == 0; // True === No more
        // sessions.
    }

    public void valueBound(final HttpSessionBindingEvent event) {
        // Do Nothing
    }

    @Override
    public void valueUnbound(final HttpSessionBindingEvent event) {

        LogicalHttpSession logicalHttpSession;

        // Get All Logical Session Objects
        final Iterator<LogicalHttpSession> iterator = processpath_session_mapper.values().iterator();
        while (iterator.hasNext()) {
            logicalHttpSession = iterator.next();
            logicalHttpSession.valueUnbound(event);
        }
        
        processpath_session_mapper.clear();
        
    }

}
