package com.norlabex.common.bpd.base;

/**
 * Definition element <code>InfoAreaForm</code> of the business process model.
 */
public class InfoAreaForm extends FormReference
{
}
