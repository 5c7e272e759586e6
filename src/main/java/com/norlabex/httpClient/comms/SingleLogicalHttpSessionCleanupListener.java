package com.norlabex.httpClient.comms;

import com.norlabex.common.comms.ILogicalSessionMapperListener;

import javax.servlet.http.HttpSession;

/**
 * Cleanup when a single logical http session has been terminated: removes it from the unified acceptor session map.
 */
public class SingleLogicalHttpSessionCleanupListener implements ILogicalSessionMapperListener
{

    @Override
    public void cleanUp(HttpSession session)
    {
        if (session instanceof LogicalHttpSession)
        {
            LogicalHttpSession logicalHttpSession = (LogicalHttpSession) session;
            UnifiedAcceptorSessionMap.remove(logicalHttpSession);
        }
    }
}
