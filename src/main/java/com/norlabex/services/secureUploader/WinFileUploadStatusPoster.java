package com.norlabex.services.secureUploader;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IKernelSession;

import java.util.Map;

/**
 * Provide a linkage to the old Windows client. Do not use event source for reverse compatibility
 * This does not support multiple upload buttons per a form/panel.
 */
public class WinFileUploadStatusPoster extends AbstractFileUploadStatusPoster{

    private IKernelSession session; 
    
    public WinFileUploadStatusPoster(IKernelSession session) {
        this.session = session;
    }
    
    /**
     * Posts to the session as a whole, with no originating process.
     */
    protected void postEvent(final String eventName, final Map dataMap) {
        session.postBuiltInEvent(eventName, dataMap);
        ShipsLog.out.asDebug("Old version of the Windows client used. Not Compatible with multiple upload buttons");
    }
    
    @Override
    protected void postEvent(final String eventName, final Map dataMap, UploadSource source) {
        // A formId of 0 means there is no form to target, so the event takes the unsourced path
        // and logs the single-button limitation.
        if(source.getFormId() == 0)
            postEvent(eventName, dataMap);
        else
            session.postBuiltInEventSourced(eventName, dataMap, source.getProcess());
    }
    
    
}
