/*
 * Base for stream call statements whose setStreamStatus writes the given integer into the
 * dictionary item STREAM.STATUS, so each subclass reports its outcome in one shared place.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Abstract base class for all the STREAM_XXX statements
 */
public abstract class CallStreamStatement extends CallStatement {

    public CallStreamStatement(String functionName) {
        super(functionName);
    }

    protected void setStreamStatus(Dictionary dictionary, int status) throws TplException {
        dictionary.getItem("STREAM", "STATUS").setValue(status);
    }
}
