package com.norlabex.common.bpd.base;

/**
 * Definition element <code>HistoryNavigationEvent</code> of the business process model.
 */
public class HistoryNavigationEvent extends EventDefinition
{
}
