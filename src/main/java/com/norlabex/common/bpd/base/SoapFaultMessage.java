package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SoapFaultMessage</code> of the business process model.
 */
public class SoapFaultMessage extends Definition
{
}
