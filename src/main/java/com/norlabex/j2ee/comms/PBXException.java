package com.norlabex.j2ee.comms;

/**
 * PBXException is thrown when a PBX related problem occurs.
 */
public class PBXException extends Exception {
  /**
   * Default constructor for an exception with the specified reason.
   *
   * @param reason The reason for creation of this PBXException
   */
  public PBXException(String reason) {
    super(reason);
  }

  /**
   * Creates a new <code>PBXException</code> instance.
   *
   * @param e The exception to embed in this PBXException.
   */
  public PBXException(Exception e) {
    // The cause is kept, and the message defaults to the cause's toString().
    super(e);
  }

  /**
   * Create an PBXException with both a reason and contained Exception.
   *
   * @param reason The reason for creation of this PBXException
   * @param e The exception to be contained by this PBXException.
   */
  public PBXException(String reason, Exception e) {
    super(reason, e);
  }

  /** serial version id */
  private static final long serialVersionUID = -3167075541460412366L;
}
