package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DateInputField</code> of the business process model.
 */
public class DateInputField extends DataComponent
{
}
