package com.norlabex.httpClient.common;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.util.logging.LogFactory;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.ISystemProperties;
import com.norlabex.systemProperties.SystemProperties;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Specialised {@link AJAXClientLogger} that logs SFC client side text to
 * centralised log file.
 *
 */
public class AJAXSharedClientLogger extends AJAXClientLogger 
{
    /**
     * Stays null when the configured expression does not compile. In that case this logger never
     * writes anything.
     */
    private Pattern combinedLoggerRegex;

    /**
     * Creates a new combined AJAX client logger that logs SFC client side text to
     * centralised log file, according to pre-defined regex for log inclusion.
     *
     * @param messagePattern The message pattern for this logger, more specifically
     * the layout of logs. The following tokens are available:
     *
     * <p>{0} timestamp of the log, in UTC at millisecond precision: yyyy-MM-dd
     *    HH:mm:ss,SSS</li>
     *
     * <p>{1} The text label preceding each entry according to the log level
     *   (e.g. 'DEBUG:', 'INFO:', 'WARN:' etc)</li>
     *
     * <p>{2} The logger name (configured contextually before connecting to this
     *   AJAX session).</li>
     *
     * <p>{3} The client side text of the message to be logged.</li>
     *
     * <p>{4} The AJAX session's identifier.</li>
     */
    public AJAXSharedClientLogger(String messagePattern) {
        this(LogFactory.newSharedClientLog(), messagePattern);
	}

    /**
     * Creates a new combined AJAX client logger that logs SFC client side text to
     * centralised log file, according to pre-defined regex for log inclusion.
     *
     * @param logger The logger wth which to create this client logger.
	 * @param messagePattern The template for all messages to be logged by
	 *                       this logger.
     */
    AJAXSharedClientLogger(ILog logger, String messagePattern)
    {
        super(logger, messagePattern);
        ISystemProperties prop = SystemProperties.getInstance();
        // Read once at construction, so later property changes have no effect on this instance.
        String combinedLoggerRegex = prop.getValue("webClient.ajax.ServerSideLogging.CombinedLog.includeRegex");
        try {
            this.combinedLoggerRegex = Pattern.compile(combinedLoggerRegex);
        } catch(PatternSyntaxException pse) {
            // An invalid expression does not stop construction. The error is logged, and the
            // logger stays in place but writes nothing.
            ShipsLog.out.asError("CombinedLog pattern [" + combinedLoggerRegex + "] is not a valid regular expression");
            ShipsLog.out.asError(pse);
        }

	}

    /**
     * {@inheritDoc}
     *
     * <p>This method logs the given parameters sent by the client for server-side recording
     * as part of a centralised AJAX Acceptor log file, provided the source matches the
     * configured inclusion regex.
     */
    public void log(Date timestamp, String level, String source, String message, String sessionID)
    {
           // Filtering is by source name only. Level and message text play no part in the
           // decision.
           if (shouldLogToSharedClientLog(source)) {
               super.log(timestamp,level, source,message,sessionID);
        }
    }


    private boolean shouldLogToSharedClientLog(String source) {
        if (combinedLoggerRegex != null) {
            // The source must not be null, since the pattern's matcher rejects a null input.
            Matcher matcher = combinedLoggerRegex.matcher(source);
            // find() matches anywhere in the source, so regex "Grid" accepts "ui.GridView". Use ^
            // and $ to require a whole-name match.
            return matcher.find();
        }
        return false;
    }
}
