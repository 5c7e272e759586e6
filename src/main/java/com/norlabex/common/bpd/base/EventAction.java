package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EventAction</code> of the business process model.
 */
public class EventAction extends Definition
{
}
