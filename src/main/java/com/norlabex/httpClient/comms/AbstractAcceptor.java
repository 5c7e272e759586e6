package com.norlabex.httpClient.comms;

import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.V7Handler;

/**
 * Abstract class  containing common mechanisms for all V7 acceptor servlets.
 */
public abstract class AbstractAcceptor extends AbstractAcceptorServlet
{
    private static final long serialVersionUID = -2175065009982783449L;

    /**
     * Creates a V7 handler for the given product type from the system properties and stores it
     * in the servlet context under the name returned by {@link #getHandlerName()}.
     */
    protected void setupLicenseHandler(String productType) {
        // Built per product type from system properties.
        Handler handler = V7Handler.getFromSystemProperties(productType);
        // Stored application-wide, so every request reads the same instance under
        // getHandlerName().
        getServletContext().setAttribute(getHandlerName(), handler);
    }

    /**
     * Must return the same name that readers of the context attribute use.
     */
    protected abstract String getHandlerName();
}
