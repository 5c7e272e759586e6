package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MainAreaForm</code> of the business process model.
 */
public class MainAreaForm extends FormReference
{
}
