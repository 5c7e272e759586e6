package com.norlabex.pk.comms.sessionPopper;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * @ignore
 * 
 * Session popper caller whose job it is to interrogate the session popper servlet and return a
 * unique ID.
 * 
 */
public class SessionPopperCaller implements ISessionPopperCaller
{
  /** Key for url for session popper */
  public final static String SESSION_POPPER_URL = "multiSession.sessionPopperURL";

  /** Path separator */
  private final static String PATH_SEPARATOR = "?";

  /** Parameter separator */
  private final static String PARAMETER_SEPARATOR = "&";

  /** Encoder type */
  private final static String ENCODING = "UTF-8";

  /** Http-Session ID */
  private String httpSessionID = null;

  /**
   * Sends the held cookie if there is one, replaces it with the response's Set-Cookie header when
   * the response has one, and returns the response body as the session ID. Failures are logged, not thrown, and give null.
   */
  public String callSessionPopper(String parentNodeID, String processToRun, String locale)
  {
    String serverUrl = SystemProperties.getValue(SessionPopperCaller.SESSION_POPPER_URL);
    // if the serverURL is not good writes a warning
    if (serverUrl == null || serverUrl.equals(""))
    {
      // An empty or null URL only gets a warning and the call still goes ahead. The URL built from
      // it has no protocol, so the IOException path returns null.
      ShipsLog.out
          .asWarning("SPC 24:Warning the session popper server url is not set");
    }

    String sessionID = null;

    try
    {
      // put together the full url
      String fullURL = createFullURL(parentNodeID, processToRun, serverUrl, locale);
      URLConnection connection = createURLConnection(fullURL);
      // set the http session ID
      setHttpSessionID(httpSessionID, connection);
      // Request headers must be set before this point, because setRequestProperty throws
      // IllegalStateException once connected. After connecting, the cookie field is overwritten
      // only if the response has a Set-Cookie header.
      connection.connect();
      // keeps the http session ID returned by this call
      String returnedID = getHttpSessionIDFromConnection(connection);
      if (returnedID != null)
      {
        httpSessionID = returnedID;
      }
      // this will return a unique session ID from the server
      sessionID = this.getSessionID(connection);
    }
    catch (UnsupportedEncodingException e)
    {
      ShipsLog.out
          .asError("SPC 27: Error encoding to UTF-8 encoding");
    }
    catch (IOException e)
    {
      ShipsLog.out
          .asError("SPC 32: Error connecting to session creator servlet");
    }
    // Null whenever encoding or the connection failed.
    return sessionID;
  }

  /**
   * @see com.norlabex.pk.comms.sessionPopper.ISessionPopperCaller#reset()
   */
  public String reset()
  {
    // Clearing the cookie means the next call sends no Cookie header, so the server starts a new
    // HTTP session.
    String temp = httpSessionID;
    httpSessionID = null;
    return temp;
  }

  /**
   * @param sessionID
   * 
   * Sets the http-session ID
   */
  protected void setHttpSessionID(String sessionID)
  {
    httpSessionID = sessionID;
  }

  /**
   * @param connection
   * @return the http session id from connection
   * 
   * Returns the HTTP Session ID from the established URL connection.
   */
  private String getHttpSessionIDFromConnection(URLConnection connection)
  {
    // The whole header value, attributes included, is kept and later sent back unchanged as the
    // Cookie header. It is null when the response has none.
    return connection.getHeaderField("Set-Cookie");
  }

  /**
   * Sets the supplied session ID to be re-sent (NOTE: MUST be done before connect is called).
   * 
   * @param sessionID -
   *          the session ID
   * @param connection -
   *          the URL Connection
   * 
   */
  private void setHttpSessionID(String sessionID, URLConnection connection)
  {
    if (sessionID != null)
    {
      connection.setRequestProperty("Cookie", sessionID);
    }
  }

  /**
   * Gets the unique session ID from the connection
   * 
   * @param connection
   * @return the session ID
   * @throws IOException
   */
  private String getSessionID(URLConnection connection) throws IOException
  {
    InputStream stream = connection.getInputStream();
    try
    {
      // read the whole response, available() may not cover all of it
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] chunk = new byte[256];
      int count;
      while ((count = stream.read(chunk)) != -1)
      {
        buffer.write(chunk, 0, count);
      }
      // Decoded with the platform default charset and not trimmed, so any whitespace the servlet
      // writes becomes part of the ID.
      return new String(buffer.toByteArray());
    }
    finally
    {
      stream.close();
    }
  }

  /**
   * Opens the connection to the servlet
   * 
   * @param url
   * @return the url connection
   * @throws IOException
   */
  protected URLConnection createURLConnection(String url) throws IOException
  {
    URL urlObject = new URL(url);
    URLConnection connection = urlObject.openConnection();
    connection.setDoInput(true);
    // Caching is off so every call reaches the servlet and gets a new ID.
    connection.setUseCaches(false);
    return connection;
  }

  /**
   * Creates the URL from the properties provided
   * 
   * @param serverUrl
   * @return string url
   */
  private String createFullURL(String parentNodeID, String processToRun, String serverUrl,
                               String locale) throws UnsupportedEncodingException
  {
    StringBuilder fullURL = new StringBuilder(128);
    fullURL.append(serverUrl).append(PATH_SEPARATOR).append("parentNodeID").append(
                                                                                 "=");
    fullURL.append(encodeString(parentNodeID)).append(PARAMETER_SEPARATOR).append(encodeString("toRun"));
    fullURL.append("=").append(encodeString(processToRun)).append(
                                                               PARAMETER_SEPARATOR).append(
                                                                                           encodeString("locale"));
    fullURL.append("=").append(encodeString(locale));
    return fullURL.toString();
  }

  /**
   * Encodes the attributes of the url
   * 
   * @param stringToEncode
   * @return the encoded String
   * @throws UnsupportedEncodingException
   */
  private String encodeString(String stringToEncode) throws UnsupportedEncodingException
  {
    // UTF-8 is always supported by the platform, so the declared exception is not expected in
    // practice.
    return URLEncoder.encode(stringToEncode, ENCODING);
  }
}
