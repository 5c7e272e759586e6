package com.norlabex.pk.comms.sessionPopper;

/**
 * @ignore
 * 
 * Factory that generates session popper callers
 * 
 */
public class SessionPopperCallerFactory implements ISessionPopperCallerFactory
{
  /**
   * Factory for creating session popper callers.
   */
  public ISessionPopperCaller createSessionPopperCaller()
  {
    // Each call returns a new caller holding no cookie, so callers never share an HTTP session.
    return new SessionPopperCaller();
  }

}
