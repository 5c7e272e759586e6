package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TimerComponent</code> of the business process model.
 */
public class TimerComponent extends EventComponent
{
}
