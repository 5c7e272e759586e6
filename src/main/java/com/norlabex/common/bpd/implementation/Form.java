package com.norlabex.common.bpd.implementation;

/**
 * Definition element <code>Form</code> of the business process model.
 */
public class Form extends com.norlabex.common.bpd.base.Form
{
}
