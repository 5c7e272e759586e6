/*
 * Implements WRITE_STREAM: it writes the first parameter as one line to the stream named by the
 * dictionary item STREAM.NAME. The outcome is recorded through setStreamStatus, 1 on success and
 * -1 on either failure.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.util.TplStream;

import java.io.IOException;

public class WriteStream extends CallStreamStatement {
    public WriteStream() {
        super("WRITE_STREAM");
    }

    /**
     * @see ITplStatement#execute(com.norlabex.pk.tpl.interfaces.ITplContext)
     */
    public void execute(ITplContext context) throws TplException {
        final Dictionary dictionary = context.getDictionary();
        String name = dictionary.getItem("STREAM", "NAME").getValueAsString();
        String text = getParamAsString(context, 0);
        final TplStream stream = context.getStream(name);
        try {
            stream.writeLine(text);
            setStreamStatus(dictionary, 1);
        } catch (final IllegalStateException ise) {
            setStreamStatus(dictionary, -1);
            // Writing to a stream opened for reading stops the script with an exception, while an
            // IOException below is only logged as a warning and execution continues.
            throw new TplException("Writing to stream opened in read mode");
        } catch (final IOException e) {
            setStreamStatus(dictionary, -1);
            context.getLog().asWarning("STREAM Write Failed: " + e.getMessage());
        }
    }
}
