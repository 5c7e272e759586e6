package com.norlabex.pk.comms.sessionPopper;

/**
 * <p>Creates session popper callers
 */
public interface ISessionPopperCallerFactory
{
  /**
   * <p>Creates session popper callers.
   * @return Implementation of ISessionPopperCaller.
   */
  ISessionPopperCaller createSessionPopperCaller();

}
