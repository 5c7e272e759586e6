package com.norlabex.pk.tpl.types;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.tpl.interfaces.ITplContext;

/**
 * Base class ensuring that logs are created
 * for all statements.
 */
public abstract class LoggingStatement extends Statement
{
	public LoggingStatement()
	{
		super();
	}

  /**
   * Override this if different information is required in the log message.
   * @param context The TPL context to get the details of any data being logged.
   * @return a buffer to be logged.
   */
  protected abstract StringBuffer getLogMessage(ITplContext context) throws TplException;

  /**
   * Common "TPL " prefix that subclass messages extend, e.g. "TPL CALL: NAME".
   */
  protected StringBuffer getLogMessage()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("TPL ");
    return buffer;
  }
				
  /**
   * Override this method for any statements that need logging
   * information. Remember to publicly expose any methods needed
   * by the <code>getLogMessage</code> method.
   */
	public void logExecution(ITplContext context) throws TplException
	{
		// Logs at info level on every call, using the subclass's message.
		StringBuffer buffer = getLogMessage(context);
		ShipsLog.out.asInfo( buffer.toString() );
	}
}
