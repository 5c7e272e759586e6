/*
 * Gives each logical session its own attribute space on top of one real HttpSession, which it
 * delegates to for identity, timing and lifetime. Most attributes live only in this object's local
 * map, but the pass-through names are stored in a DistributableSessionData map bound on the real
 * session under the logical session ID. Every change to that map rebinds it through
 * setDataOnSession, which sets ignoreUnbind so the resulting unbind callback does not tear this
 * session down. invalidate removes the session from UnifiedAcceptorSessionMap and invalidates the
 * real session only when that removal reports no remaining logical sessions.
 */
package com.norlabex.httpClient.comms;

import com.norlabex.common.util.logging.ShipsLog;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

/**
 * <p>
 * The <code>LogicalHttpSession</code> implements the HttpSession interface and
 * keeps track of a Real HttpSession. One LogicalHttpSession exists per process
 * and one and only one Real HttpSession exists per browser session.
 * </p>
 */
public class LogicalHttpSession implements HttpSession, HttpSessionBindingListener {

    /**
     * Local attributes are held only by this object and are never put on the real session.
     */
    private final Map<String, Object> attributeMap = new HashMap<>();
    /**
     * Only these two names are routed through the DistributableSessionData map on the real
     * session. All other names stay local.
     */
    private static final Set<String> passThroughValues = Collections
            .unmodifiableSet(new HashSet<String>() {
                
                /** Random Serial Number */
                private static final long serialVersionUID = 2268211833770296511L;

                {
					add("Authorisations");
					add("DSV");
				}});

    private final HttpSession session;
    private final String logicalSessionID;
    private boolean newSession = true;
    private boolean ignoreUnbind;

    /**
     * "LogicalSessionID" is not a pass-through name, so it goes into attributeMap. The binding
     * below reuses any map already stored under this ID, so pass-through values from an earlier
     * logical session with the same ID are kept.
     */
    LogicalHttpSession(final HttpSession session, final String logicalSessionID) {
        this.session = session;
        this.logicalSessionID = logicalSessionID;
        this.setAttribute("LogicalSessionID", logicalSessionID);
        // Following code will keep the LogicalHttpSession alive as long
        // as there is a HttpSession object
        session.setAttribute(logicalSessionID, getDistributableSessionData());
    }

    /**
     * True when the real session already holds a pass-through map under this ID, even if no
     * LogicalHttpSession object currently wraps it.
     */
    public static boolean isDataAvailableForLogicalSession(final String logicalSessionID,
            final HttpSession session) {

        return session.getAttribute(logicalSessionID) != null;
    }

    @Override
    public Object getAttribute(final String name) {
        // For example, getAttribute("Authorisations") reads from the map on the real session and
        // returns null if that map has not been bound.
        if (passThroughValues.contains(name)) {
            final DistributableSessionData map = (DistributableSessionData) session
                    .getAttribute(logicalSessionID);
            if (map == null) {
                return null;
            }
            return map.get(name);
        }
        return attributeMap.get(name);
    }

    public Object getValue(final String name) {
        return getAttribute(name);
    }

    @Override
    public void invalidate() {
        
        final boolean shouldInvalidateRealSession = UnifiedAcceptorSessionMap.remove(this);
        // Dropping this attribute discards the pass-through data stored for this logical ID.
        session.removeAttribute(logicalSessionID);

        // The real HttpSession is only invalidated once no other
        // LogicalSession remains on it.
        if (shouldInvalidateRealSession) {
            session.invalidate();
        }
        
    }

    /**
     * Each event uses the real session and the attribute name. A listener that throws is logged
     * and skipped so the remaining listeners are still notified. attributeMap itself is not
     * cleared.
     */
    private void invalidateLocalAttributes() {
        // Call valueUnbound on LogicalSession local objects.

        final Iterator iterator = attributeMap.keySet().iterator();

        while (iterator.hasNext()) {

            final Object key = iterator.next();
            final Object attributeValue = attributeMap.get(key);

            // Notify attributes that listen for being unbound.
            if (attributeValue instanceof HttpSessionBindingListener) {

                try {

                    final HttpSessionBindingEvent bindingEvent = new HttpSessionBindingEvent(session,
                            (String) key);
                    final HttpSessionBindingListener bindingListener = (HttpSessionBindingListener) attributeValue;
                    bindingListener.valueUnbound(bindingEvent);

                } catch (final Throwable t) {
                    ShipsLog.kernel.asError("Could not unbind session attribute " + key);
                    ShipsLog.kernel.asDebug(t);
                }

            }
        }
    }

    public void putValue(final String name, final Object value) {
        setAttribute(name, value);
    }

    @Override
    public void removeAttribute(final String name) {
        if (passThroughValues.contains(name)) {
            final DistributableSessionData map = (DistributableSessionData) session
                    .getAttribute(logicalSessionID);
            if (map != null) {
                // The map is rebound only when a value was actually present, so removing an absent
                // name causes no session write.
                if (map.remove(name) != null) {
                    setDataOnSession(map);
                }
            }
        } else {
            attributeMap.remove(name);
        }
    }

    /**
     * Rebinding can trigger valueUnbound on the previously bound map, and DistributableSessionData
     * forwards that call to this object. Without the flag, that callback would unbind all local
     * attributes and remove this session from UnifiedAcceptorSessionMap. The finally block clears
     * the flag even if setAttribute throws.
     */
    private void setDataOnSession(final DistributableSessionData map) {
        ignoreUnbind = true;
        try {
            session.setAttribute(logicalSessionID, map);
        } finally {
            ignoreUnbind = false;
        }
    }

    public void removeValue(final String name) {
        removeAttribute(name);
    }

    @Override
    public void setAttribute(final String name, final Object value) {

        if (passThroughValues.contains(name)) {

            // On first use this is a new, unbound map, and setDataOnSession is what puts it on the
            // real session.
            final DistributableSessionData map = getDistributableSessionData();
            map.put(name, value);
            setDataOnSession(map);

        } else {
            attributeMap.put(name, value);
        }

    }

    private DistributableSessionData getDistributableSessionData() {

        DistributableSessionData map = (DistributableSessionData) session.getAttribute(logicalSessionID);
        if (map == null) {
            map = new DistributableSessionData();
        }
        return map;

    }

    HttpSession getRealSession() {
        return session;
    }

    public String getLogicalSessionID() {
        return logicalSessionID;
    }

    @Override
    public Enumeration getAttributeNames() {
        // Combines the local names with only those pass-through names that currently have a
        // non-null value.
        final Set<String> names = new HashSet<>(attributeMap.keySet());
        for (final String name : passThroughValues) {
            if (getAttribute(name) != null) {
                names.add(name);
            }
        }
        return Collections.enumeration(names);
    }

    @Override
    public long getCreationTime() {
        return session.getCreationTime();
    }

    @Override
    public String getId() {
        return session.getId();
    }

    @Override
    public long getLastAccessedTime() {
        return session.getLastAccessedTime();
    }

    @Override
    public int getMaxInactiveInterval() {
        return session.getMaxInactiveInterval();
    }

    @Override
    public ServletContext getServletContext() {
        return session.getServletContext();
    }

    /** @deprecated **/
    @Override
    public HttpSessionContext getSessionContext() {
        return session.getSessionContext();
    }

    /** @deprecated **/
    @Override
    public String[] getValueNames() {
        return (String[]) Collections.list(getAttributeNames()).toArray(new String[0]);
    }

    @Override
    public void setMaxInactiveInterval(final int interval) {
        session.setMaxInactiveInterval(interval);
    }

    @Override
    public boolean isNew() {
        // This flag is independent of the real session's isNew: it stays true until join is
        // called.
        return newSession;
    }

    public void join() {
        newSession = false;
    }

    public void valueBound(final HttpSessionBindingEvent event) {
        // Do Nothing
    }

    @Override
    public void valueUnbound(final HttpSessionBindingEvent event) {
        // When the flag is not set, this is a real unbind: local listeners are notified and the
        // session is dropped from UnifiedAcceptorSessionMap.
        if (!ignoreUnbind) {
            invalidateLocalAttributes();
            UnifiedAcceptorSessionMap.remove(this);
        }
    }

}
