package com.norlabex.httpClient.comms;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.comms.ILogicalSessionMapperListener;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.httpClient.cache.IPageUnloadExpiryService;
import com.norlabex.httpClient.cache.IProcessWindow;

/**
 * The process window is an object which has access to the current session's object instances for a particular process.
 * This is primarily used to be able to clean up all objects on the server which pertain to a particular process.
 */
public class ProcessWindow implements IProcessWindow
{
    private String proc;
    private final IUniversalController iuc;
    private IPageBuilder ipb;
    private ISessionState sessionState;
    private IPageUnloadExpiryService expiryService;
    private ILogicalSessionMapperListener logicalSessionMapperListener;

    public ProcessWindow(IPageBuilder ipb, IUniversalController iuc, String proc, ISessionState sessionState, IPageUnloadExpiryService expiryService, ILogicalSessionMapperListener logicalSessionMapperListener)
    {
        this.ipb = ipb;
        this.iuc = iuc;
        this.proc = proc;
        this.sessionState = sessionState;
        this.expiryService = expiryService;
        this.logicalSessionMapperListener = logicalSessionMapperListener;
    }

    public ProcessWindow(IUniversalController iuc)
    {
        this.iuc = iuc;
    }

    @Override
    public IPageBuilder getLastPageBuilder()
    {
        return ipb;
    }

    @Override
    public IUniversalController getKernelProxy()
    {
        return iuc;
    }

    @Override
    public String getTiedProcess()
    {
        return proc;
    }

    @Override
    public ISessionState getSessionState()
    {
        return sessionState;
    }

    @Override
    public IPageUnloadExpiryService getExpiryService()
    {
        return expiryService;
    }

    @Override
    public ILogicalSessionMapperListener getLogicalSessionMapperListener()
    {
        return logicalSessionMapperListener;
    }
}
