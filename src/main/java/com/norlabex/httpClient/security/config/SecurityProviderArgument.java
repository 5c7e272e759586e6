/*
 * Gives this package its own SecurityProviderArgument type, handing the DOM node and converter
 * unchanged to the base class constructor.
 */
package com.norlabex.httpClient.security.config;

import com.norlabex.common.bpd.base.Converter;

import org.w3c.dom.Node;

public class SecurityProviderArgument extends com.norlabex.common.bpd.base.SecurityProviderArgument
{

    private static final long serialVersionUID = -4692588478690647714L;

    public SecurityProviderArgument(Node node, Converter converter)
    {
        super(node, converter);
    }
}
