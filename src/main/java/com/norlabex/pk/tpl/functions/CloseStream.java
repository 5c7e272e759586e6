/*
 * Implements CLOSE_STREAM, taking the stream name from parameter 0 and looking the stream up in
 * the context. It closes the stream and sets STREAM.STATUS to 1 on success, or to -1 with a logged
 * warning when the stream is unknown or close throws.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.util.TplStream;

import java.io.IOException;

public class CloseStream extends CallStreamStatement {

    public CloseStream() {
        super("CLOSE_STREAM");
    }

    @Override
    public void execute(ITplContext context) throws TplException {
        String name = getParamAsString(context, 0);

        TplStream stream = context.getStream(name);

        if(stream==null) {
            setStreamStatus(context.getDictionary(), -1);
            context.getLog().asWarning("STREAM Close Failed: Attempt to close unopened stream: "+name);
        }
        else {
            try {
                stream.close();
                // Deregistered only after close succeeds; if close throws, the stream stays in the
                // context under its name.
                context.removeStream(name);
                setStreamStatus(context.getDictionary(), 1);
            }
            catch (IOException ioe) {
                setStreamStatus(context.getDictionary(), -1);
                context.getLog().asWarning("STREAM Close Failed: "+ioe.getMessage());
            }
        }
    }
}
