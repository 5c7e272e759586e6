package com.norlabex.j2ee.comms;

/**
 * Result class for messages sent to the client when logging on.
 */
public class LoginResult implements ILoginResult {
  /**
   * The name of the release this kernel is in
   */
  private String releaseName;


  /**
   * releaseName stays null until setReleaseName is called.
   */
  public LoginResult() {
  }

  /**
   * Getter for the releaseName
   */
  @Override
  public String getReleaseName() {
    return releaseName;
  }

  /**
   * Setter for the releaseName
   */
  @Override
  public void setReleaseName(String releaseName) {
    this.releaseName = releaseName;
  }
}
