package com.norlabex.common.bpd.base;

/**
 * Definition element <code>WebDecorationReference</code> of the business process model.
 */
public class WebDecorationReference extends ReferenceByScope
{
}
