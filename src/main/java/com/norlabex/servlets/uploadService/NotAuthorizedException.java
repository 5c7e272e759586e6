/*
 * Checked exception that carries only a caller-supplied reason message.
 */
package com.norlabex.servlets.uploadService;

public class NotAuthorizedException extends Exception {

  private static final long serialVersionUID = -6690286110789061209L;

  public NotAuthorizedException(String reason) {
    super(reason);
  }
}
