/*
 * Builds a request-URI string from a lazily created shared instance that setInstance can replace.
 */
package com.norlabex.httpClient.utils;

import com.norlabex.common.channel.web.properties.WebClientProperties;

import javax.servlet.http.HttpServletRequest;

public class HttpServletRequestInfo {

    private static HttpServletRequestInfo instance;

    public static HttpServletRequestInfo getInstance() {
        if (instance == null) {
            instance = new HttpServletRequestInfo();
        }
        return instance;
    }

    /**
     * 
     * @param newInstance
     */
    public static void setInstance(HttpServletRequestInfo newInstance) {
        // Passing null makes the next getInstance call create a fresh default instance.
        instance = newInstance;
    }

    /**
     * @param request
     * @return String
     */
    public String getRichRequestURI(HttpServletRequest request) {
        
        final StringBuilder buffer = new StringBuilder();
        // With the debug property on, /app/ajax with cppSessionID=abc and attempt=2 yields
        // /app/ajax?cppSessionID=abc&attempt=2; a missing parameter is appended as the text null.
        boolean debugRequestURIs = WebClientProperties.debugAJAXRequestURIs();
        if (debugRequestURIs) {
            String cppSessionID = request.getParameter("cppSessionID");
            String attempt = request.getParameter("attempt");
            
            buffer.append(request.getRequestURI())
                  .append("?")
                  .append("cppSessionID")
                  .append("=")
                  .append(cppSessionID)
                  .append("&")
                  .append("attempt")
                  .append("=")
                  .append(attempt);
        } else {
            buffer.append(request.getRequestURI());
        }

        return buffer.toString();

    }

}
