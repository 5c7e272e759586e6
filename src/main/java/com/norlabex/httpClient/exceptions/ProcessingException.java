/*
 * Checked exception carrying only a message, with no code or cause.
 */
package com.norlabex.httpClient.exceptions;

public class ProcessingException extends Exception
{
  private static final long serialVersionUID = 6102830124663976004L;

  public ProcessingException(String msg)
  {
    super(msg);
  }
}
