package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>IFormItem</code> of the business process model.
 */
public interface IFormItem
{
}
