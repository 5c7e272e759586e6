package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>IFormComponent</code> of the business process model.
 */
public interface IFormComponent
{
}
