package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Implements the REFRESH_FORM function in TPL.
 * 
 *  
 */
public class RefreshForm extends CallStatement {
    public RefreshForm() {
        super("REFRESH_FORM");
    }

    /**
     * No parameters are evaluated, so this statement has no effect at all.
     */
    public void execute(ITplContext context) throws TplException {
        // For TPL at least, we don't respond to the REFRESH_FORM event.
    }
}
