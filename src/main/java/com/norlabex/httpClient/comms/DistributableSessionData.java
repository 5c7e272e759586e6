package com.norlabex.httpClient.comms;

import java.util.HashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * <p>
 * The <code>DistributableSessionData</code> class is a {@link HashMap}
 * implementation of the valueUnbound method. When one of it's values are
 * unbound it will be passed onto the logical session to deal with.
 * </p>
 */
public class DistributableSessionData extends HashMap<String, Object> implements HttpSessionBindingListener {

    /** Random Serial Number */
    private static final long serialVersionUID = -1483488868746742737L;
    
    public void valueBound(HttpSessionBindingEvent event) {
        // Do Nothing
    }

    @Override
    public void valueUnbound(HttpSessionBindingEvent event) {
        
        final HttpSession session = event.getSession();
        
        // Get The Process HttpSession Mapper.
        final LogicalHttpSessionMapper httpSessionMapper = UnifiedAcceptorSessionMap.get(session.getId());
        if (httpSessionMapper != null) {
            
            // Now Get The Logical Session
            final LogicalHttpSession logicalHttpSession = httpSessionMapper.getLogicalSessionBasedOnProcess(event.getName());
            if (logicalHttpSession != null) {
                logicalHttpSession.valueUnbound(event);
            }
            
        }
        
    }
    
}
