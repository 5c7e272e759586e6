package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ResponseAreaForm</code> of the business process model.
 */
public class ResponseAreaForm extends FormReference
{
}
