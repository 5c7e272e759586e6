package com.norlabex.httpClient.common;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.util.logging.LogFactory;
import com.norlabex.httpClient.cache.IClientLogger;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * This class provides the implementation of client logging. Each message is
 * formatted according to the supplied message template and written at info
 * level to the underlying logger.
 */
public class AJAXClientLogger implements IClientLogger, HttpSessionBindingListener {
    private ILog logger;
    private SimpleDateFormat timestampFormatter;
    private final MessageFormat messageFormat;
    /**
     * Reused on every log call. Slot i fills token {i} of the template, so the slot order must
     * match the documented token layout.
     */
    private Object[] messageParams;

    /**
     * Creates an AJAX client logger based on the supplied session ID and
     * requested log message format.
     *
     * @param sessionID The ID of the browser session to which we want
     *                  to create a relation.
     * @param messageFormat The template for all messages to be logged by
     *                      this logger.
     */
    public AJAXClientLogger(String sessionID, String messageFormat)
    {
        // The underlying logger is created per browser session ID, and this wrapper closes it when
        // the session ends.
        this(LogFactory.newAJAXClientLogger(sessionID), messageFormat);
    }

    /**
     * Creates an AJAX client logger with the supplied parameters.
     * 
     * @param logger The logger wth which to create this client logger.
     * @param messageFormat The template for all messages to be logged by
     *                      this logger.
     */
    protected AJAXClientLogger(ILog logger, String messageFormat)
    {
        this.logger = logger;
        this.messageFormat = new MessageFormat(messageFormat);
        // Five slots: timestamp, level, source, message and session ID, in that order.
        this.messageParams = new Object[5];
        this.timestampFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
        // Timestamps are rendered in UTC whatever the server's zone, with milliseconds after a
        // comma.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        this.timestampFormatter.setCalendar(calendar);
    }

    /**
     * {@inheritDoc}
     */
    public void log(Date timestamp, String level, String source, String message, String sessionID)
    {
       // The timestamp goes in as text, so MessageFormat applies no date formatting of its own to
       // {0}.
       this.messageParams[0] = timestampFormatter.format(timestamp);
       this.messageParams[1] = level;
       this.messageParams[2] = source;
       this.messageParams[3] = message;
       this.messageParams[4] = sessionID;

       // Tokens missing from the template are simply not printed. A token above {4} has no
       // argument and appears literally, e.g. "{5}".
       String logMessage = this.messageFormat.format(this.messageParams);
       logger.asInfo(logMessage);
    }

    /**
     *
     * Deallocates this client logger by closing the underlying logger.
     */
    public void close()
    {
        // Also reached through valueUnbound when the owning HTTP session ends.
        logger.close();
    }

    /**
     * {@inheritDoc}
     *
     * <p>In terms of this implementation, this method does not perform
     * any functional relevance.
     */
    public void valueBound(HttpSessionBindingEvent event) {}

    /**
     * {@inheritDoc}
     *
     * <p>This method deallocates this client logger when the associated
     * HTTP session is also unbound.
     */
    public void valueUnbound(HttpSessionBindingEvent event)
    {
        // whenever the session is unbound (timed out, invalidated), we deallocate
        // client loggers created for this session
        close();
    }
}
