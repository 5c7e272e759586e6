/*
 * Subclasses the shared base SecurityProvider with no added state and passes the node and
 * converter straight up; SecurityConfig's instanceof check recognises this subclass.
 */
package com.norlabex.httpClient.security.config;

import com.norlabex.common.bpd.base.Converter;

import org.w3c.dom.Node;

public class SecurityProvider extends com.norlabex.common.bpd.base.SecurityProvider
{

    private static final long serialVersionUID = 2889458842721557753L;

    public SecurityProvider(Node node, Converter converter)
    {
        super(node, converter);
    }
}
