package com.norlabex.common.bpd.base;

/**
 * Definition element <code>WebLink</code> of the business process model.
 */
public class WebLink extends DataComponent
{
}
