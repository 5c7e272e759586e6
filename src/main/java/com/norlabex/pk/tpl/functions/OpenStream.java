/*
 * Implements OPEN_STREAM: reads a stream name, a descriptor and a mode from the call's parameters,
 * opens a reader or writer through a pluggable factory, and registers the new stream on the
 * context under that name. The mode must be r, w or a. Mode r takes the read path, while w and a
 * both take the write path, which hands the mode on to the factory. The STREAM.NEWLINE dictionary
 * item sets the new stream's newline flag. Success sets the stream status to 1. An open failure
 * sets it to -1, and only a read failure also throws.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.util.TplStream;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of the OPEN_STREAM native call.
 *
 */

public class OpenStream extends CallStreamStatement {

    /**
     * Supplied through the constructor so callers can substitute their own reader and writer
     * creation; the no-argument constructor uses RealReaderWriterFactory.
     */
    private ReaderWriterFactory m_factory;
    /**
     * Filled once by the static block below. The whole mode string is matched, so a value such as
     * "rw" or "R" is rejected.
     */
    private final static Set validModes = new HashSet();
    static {
        validModes.add("r");
        validModes.add("w");
        validModes.add("a");
    }

    /**
     * Constructor, takes a factory used for creating readers and writers
     * @param factory factory used to create readers and writers
     */

    public OpenStream(ReaderWriterFactory factory) {
        super("OPEN_STREAM");
        m_factory = factory;
    }

    /** Constructor - delegates to the other constructor with the 'real' factory instance */

    public OpenStream(){
        this(new RealReaderWriterFactory());
    }

    /**
     * Method to open an input stream.
     * @param context TPL context
     * @throws TplException in case of TPL error
     */

    public void execute(ITplContext context) throws TplException {
        TplStream stream = null;
        Dictionary m_dictionary = context.getDictionary();
        String name = this.getParamAsString(context,0);
        String descriptor = this.getParamAsString(context,1);
        String mode = this.getParamAsString(context,2);
        String streamNewLine = m_dictionary.getItem("STREAM", "NEWLINE").getValueAsString();
        // Only the exact value "Y" enables newline handling; any other value, including "y",
        // disables it.
        boolean newLine = streamNewLine.equals("Y");
        if (!validModes.contains(mode))
        {
            throw new TplException("Invalid mode given, must be one of \"r\",\"w\" or \"a\"");
        }
        stream = createStream(descriptor, mode, newLine, context);
        // A null stream means a write open failed and has already set the status to -1, so the
        // stream is neither registered nor marked as opened.
        if (stream != null)
        {
            context.addStream(name,stream);
        	this.setStreamStatus(m_dictionary, 1);
        }
    }

    private TplStream createStream(String descriptor, String mode, boolean newLine, ITplContext context) throws TplException {
        TplStream stream = null;
        // charAt(0) cannot fail here, because execute has already limited mode to one of the
        // single-letter strings.
        switch (mode.charAt(0)) {
            case 'r':
                stream = createReadStream(descriptor, newLine,context);
                break;
            case 'w':
            case 'a':
                stream = createWriteStream(descriptor, mode, newLine, context);
                break;
        }
        return stream;
    }

    private TplStream createWriteStream(String descriptor, String mode, boolean newLine, ITplContext context) throws TplException {
        TplStream stream = null;
        Dictionary m_dictionary = context.getDictionary();
        try {
            stream = new TplStream(m_factory.createWriter(descriptor, mode), newLine);
        } catch (IOException ioe) {
        	setStreamStatus(m_dictionary ,-1);
        }
        return stream;
    }

    private TplStream createReadStream(String descriptor, boolean newLine, ITplContext context) throws TplException {
        TplStream stream = null;
        Dictionary m_dictionary = context.getDictionary();
        try {
            stream = new TplStream(m_factory.createReader(descriptor), newLine);
        } catch (IOException ioe) {
            setStreamStatus(m_dictionary, -1);
            // Unlike the write path, a read failure both sets status -1 and stops the statement
            // with an exception.
            throw new TplException("Could not open file for reading");
        }
        return stream;
    }

}
