/*
 * Parses a form id and an object id from strings into a small value object, which can later also
 * carry an IEcmascriptProcess through setProcess. identifySource returns null when either string
 * is null or isn't a valid int, rather than throwing. equals and hashCode compare only the two
 * ids, so two sources holding different processes still count as equal.
 */
package com.norlabex.services.secureUploader;

import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

public class UploadSource {
    private int formId;
    private int objectId;
    private IEcmascriptProcess process;
    
    //Unsupported, null formId or objectId                               -> null
    //Supported, both are numbers                                        -> UploadSource object
    //Not a number                                                       -> null
    public static UploadSource identifySource(final String formId,
                                              final String objectId) {
        // Either parse may throw; for example "12a", or "3000000000" (beyond int range), ends in
        // the catch and yields null.
        try {
            if(formId == null || objectId == null) {
                return null;
            }
            else {
                return new UploadSource(Integer.parseInt(formId), Integer.parseInt(objectId));
            }
        }
        catch (NumberFormatException e) {
            return null;
        }
    }
    
    public UploadSource(final int formId, final int objectId) {
        this.formId = formId;
        this.objectId = objectId;
        // Stays null until setProcess is called.
        this.process = null;
    }
    
    public int getFormId() {
        return formId;
    }

    public int getObjectId() {
        return objectId;
    }
    
    public void setProcess(final IEcmascriptProcess proc) {
        this.process = proc;
    }
    
    public IEcmascriptProcess getProcess() {
        return this.process;
    }
    
    @Override
    public boolean equals(Object obj) {
        
        if(!(obj instanceof UploadSource)) {
            return false;
        }
        else {
            UploadSource other = (UploadSource) obj;
            return other.getFormId() == this.getFormId() && other.getObjectId() == this.getObjectId();
        }
    }
    
    @Override
    public int hashCode() {
        // The sum keeps this consistent with equals, though (1,2) and (2,1) share hash 3.
        return this.getFormId() + this.getObjectId();
    }
}
