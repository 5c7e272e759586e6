package com.norlabex.pk.comms.web;

import com.norlabex.common.bpd.base.CookieDefinition;
import com.norlabex.common.channel.configuration.IClientState;
import com.norlabex.common.channel.configuration.IClientStateSetter;
import com.norlabex.common.channel.http.requestTranslator.HTTPHeaders;

/**
 * <p>Client session state: the client's headers, cookies and whether cookies are enabled
 */
public class ClientState implements IClientState, IClientStateSetter
{
  /**
   * Headers and cookies stay null until their setters are called; only the cookie flag is fixed at
   * construction.
   */
  private HTTPHeaders browserHeaders;
  private CookieDefinition[] browserCookies;
  private final boolean cookiesEnabled;
  
  /**
   * Constructor to build the client state
   * @param cookiesEnabled - indicates if cookies are enabled
   */
  public ClientState(boolean cookiesEnabled)
  {
    this.cookiesEnabled = cookiesEnabled;
  }
  
  /**
   * @see com.norlabex.common.channel.configuration.IClientState#getClientCookies()
   */
  public CookieDefinition[] getClientCookies()
  {
   // Returns the stored array itself, so changes the caller makes to it show in this state.
   return browserCookies;
  }

  /**
   * @see com.norlabex.common.channel.configuration.IClientState#getClientHeaders()
   */
  public HTTPHeaders getClientHeaders()
  {
    return browserHeaders;
  }

  /**
   * @see com.norlabex.common.channel.configuration.IClientState#isCookieEnabled()
   */
  public boolean isCookieEnabled()
  {
    return cookiesEnabled;
  }

  /**
   * @see com.norlabex.common.channel.configuration.IClientStateSetter#setClientCookies(com.norlabex.common.bpd.base.CookieDefinition[])
   */
  public void setClientCookies(CookieDefinition[] browserCookies)
  {
    // The array is kept by reference, not copied.
    this.browserCookies = browserCookies;
  }

  /**
   * @see com.norlabex.common.channel.configuration.IClientStateSetter#setClientHeaders(HTTPHeaders)
   */
  public void setClientHeaders(HTTPHeaders browserHeaders)
  {
    this.browserHeaders = browserHeaders;

  }
}
