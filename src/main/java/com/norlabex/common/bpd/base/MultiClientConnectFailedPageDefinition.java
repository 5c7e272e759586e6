package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MultiClientConnectFailedPageDefinition</code> of the business process model.
 */
public class MultiClientConnectFailedPageDefinition extends StandardPageDefinition
{
}
