/*
 * Copies a servlet Cookie into a COOKIE_Transportable, URL-decoding the value as UTF-8 and turning
 * the max age and secure flag into strings.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.client.grasp.COOKIE_Transportable;
import com.norlabex.common.util.logging.ShipsLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.Cookie;

class CookieTransportableFactory {

  static COOKIE_Transportable createCookieTransportable(Cookie c) {
    COOKIE_Transportable ct = new COOKIE_Transportable();
    ct.setName(c.getName());

    try {
      // URL decoding turns "+" into a space and %XX sequences into bytes, so "a%20b+c" becomes "a
      // b c".
      ct.setValue(URLDecoder.decode(c.getValue(), "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      ShipsLog.out.asError("Error decoding cookie value \"" + c.getValue() + "\" using UTF-8, setting value to empty string");
      ct.setValue("");
    }

    ct.setDomain(c.getDomain());
    // Max age is stored as its decimal text, so the servlet default of -1 for a session cookie
    // becomes "-1".
    ct.setExpires("" + c.getMaxAge());
    ct.setPath(c.getPath());
    ct.setSecure(Boolean.toString(c.getSecure()));
    return ct;
  }

}
