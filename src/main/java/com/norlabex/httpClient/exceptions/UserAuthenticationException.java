/*
 * Reports a failed user authentication together with an int error code. The one-argument
 * constructor sets UNKNOWN_ERROR (99). The two-argument form stores any int it is given without
 * checking it against the constants.
 */
package com.norlabex.httpClient.exceptions;

/**
 * 
 *User Authentication Exception class
 */
public class UserAuthenticationException extends Exception
{
  private static final long serialVersionUID = 5377591284662670897L;
  public static final int INVALID_USER_DETAILS = 0;
  public static final int USER_ACCOUNT_BLOCKED = 1;
  public static final int USER_ACCOUNT_EXPIRED = 2;
  public static final int USER_PASSWORD_EXPIRED = 3;
  public static final int UNKNOWN_ERROR = 99;
  
  /**
   * -1 is only an initial value, because both constructors overwrite it.
   */
  private int errorCode = -1;
  
  public UserAuthenticationException(String msg)
  {
    this(msg, UNKNOWN_ERROR);
  }

  public UserAuthenticationException(String msg, int errorCode)
  {
    super(msg);
    this.errorCode = errorCode;
  }
  
  /**
   * @return  The error code associated with this exception
   */
  public int getErrorCode()
  {
    return errorCode;
  }
}
