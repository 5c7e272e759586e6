/*
 * Runs READ_STREAM, which reads one line from the stream named by parameter 0 and reports the
 * outcome in the dictionary's stream status. The status is 1 when a line was read and stored in
 * STREAM.TEXT, 0 at end of stream, and -1 when the stream is not open or reading fails. An
 * IOException is only logged. An IllegalStateException, which the code takes to mean the stream
 * was opened for writing, also raises a TplException after the status is set.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.util.TplStream;

import java.io.IOException;

public class ReadStream extends CallStreamStatement {

    public ReadStream() {
        super("READ_STREAM");
    }

    public void execute(ITplContext context) throws TplException {
        Dictionary dictionary = context.getDictionary();
        String name = getParamAsString(context, 0);

        TplStream stream = context.getStream(name);
        if(stream == null) {
            context.getLog().asWarning("STREAM Read Failed: Tried to read from unopened stream");
            
            setStreamStatus(dictionary, -1);
        } else {
            try {
                doReadLine(dictionary, stream);
            } catch(IOException ioe) {
                context.getLog().asWarning("STREAM Read Failed: " + ioe.getMessage());
                
                setStreamStatus(dictionary, -1);
            } catch(IllegalStateException ise) {
                // The status is set before throwing so the dictionary shows -1 even though
                // execution stops.
                setStreamStatus(dictionary, -1);

                throw new TplException("Reading from stream opened in write mode");                            
            }
        }
    }

    private void doReadLine(Dictionary dictionary, TplStream stream)
    throws IOException, TplException
    {
        String line = stream.readLine();
    
        // readLine returns null at end of input; STREAM.TEXT then keeps whatever value it had
        // before.
        if(line != null) {
            dictionary.getItem("STREAM", "TEXT").setValue(line);
            
            setStreamStatus(dictionary, 1);
        } else {
            setStreamStatus(dictionary, 0);
        }
    }
}
