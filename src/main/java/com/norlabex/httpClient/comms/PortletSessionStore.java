package com.norlabex.httpClient.comms;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * This class allows sessions from portlets to be registered, so that the session can later be
 * looked up, invalidated or unregistered by its ID.
 */
public class PortletSessionStore
{
    /*  K = ID, V = session  */
    private static final Map sessions = Collections.synchronizedMap(new HashMap());

    public static void register(HttpSession session)
    {
        sessions.put(session.getId(), session);
    }

    public static void invalidate(String id)
    {
        HttpSession session = (HttpSession)sessions.get(id);
        if (session != null)
        {
            session.invalidate();
        }
    }

    public static boolean isRegistered(String id)
    {
        return (sessions.containsKey(id));
    }

    public static void unregister(String id)
    {
        sessions.remove(id);
    }



}
