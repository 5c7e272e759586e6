package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TimeInputField</code> of the business process model.
 */
public class TimeInputField extends DataComponent
{
}
