package com.norlabex.common.security;

/**
 * Thrown when a user enters a process the security constraints do not allow.
 */
public class SecurityViolationException extends Exception
{
  private static final long serialVersionUID = 1L;

  public SecurityViolationException(String message)
  {
    super(message);
  }
}
