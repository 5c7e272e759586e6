package com.norlabex.common.bpd.base;

/**
 * Definition element <code>WebSiteNode</code> of the business process model.
 */
public class WebSiteNode extends TypeDefinition
{
}
