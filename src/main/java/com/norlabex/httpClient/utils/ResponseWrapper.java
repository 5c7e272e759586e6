/*
 * Wraps a servlet response so that parameters are kept in a local table and added cookies are
 * collected in a list instead of being passed to the wrapped response. Calls to setHeader are
 * dropped.
 */
package com.norlabex.httpClient.utils;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class ResponseWrapper extends HttpServletResponseWrapper
{
    public static final String MARKUP = "markup";

    private Hashtable map = new Hashtable();

    private ArrayList cookies = new ArrayList();

    public ResponseWrapper(HttpServletResponse res)
    {
        super(res);
    }

    public Object getParameter(String name)
    {
        // The stored value is cast to String, so a value of another type set through setParameter
        // makes this throw ClassCastException.
        String parameter = (String) map.get(name);

        return parameter;
    }

    public void setParameter(String name, Object parameter)
    {
        map.put(name, parameter);
    }

    public void addCookie(Cookie c)
    {
        cookies.add(c);
    }

    public ArrayList getCookies()
    {
        return cookies;
    }

    // Headers are ignored
    public void setHeader(String name, String value)
    {
		
    }
}
