package com.norlabex.httpClient.events;

import javax.servlet.http.HttpSession;

/**
 * Defines a method for creating session context
 */
public interface ISessionFactory {
    /**
     * May return null, which CobrowseRequestProcessor treats as a failed session lookup.
     */
    HttpSession createSessionContext();
}
