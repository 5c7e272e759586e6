/*
 * Servlet front end for the Windows client acceptor: init starts the listener through
 * AcceptorImplementation.init, and each GET or POST is passed to WinClientRequestFactory, which
 * builds a request object from it and the shared implementation to write the response. destroy
 * deactivates ClientAcceptor.acceptor, which implementation.init creates through
 * ClientAcceptor.main, so it relies on init having run first.
 */
package com.norlabex.win;

import com.norlabex.win.request.IWinClientRequest;
import com.norlabex.win.request.IWinClientRequestFactory;
import com.norlabex.win.request.WinClientRequestFactory;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Acceptor extends HttpServlet implements ISimpleLog
{
    private static final long serialVersionUID = -4335949177784893681L;

    AcceptorImplementation implementation = new AcceptorImplementation(this);
    IWinClientRequestFactory requestFactory = new WinClientRequestFactory();

    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
        implementation.init();
    }

    public void doGet(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException
    {
        IWinClientRequest winClientRequest = requestFactory.createRequest(httpRequest, implementation);
        winClientRequest.handleRequest(httpRequest, httpResponse);
    }

    public String getServletInfo()
    {
        return implementation.getServletInfo();
    }

    public void destroy()
    {
        log("Deactivating the Client Acceptor");
        // Closing the listening socket ends the accept thread's loop, and the shuttingDown flag
        // set here stops it from binding again.
        com.norlabex.win.ClientAcceptor.acceptor.deactivate();
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // POST and GET share one path, so a login body is read the same way for both.
        doGet(request, response);
    }
}
