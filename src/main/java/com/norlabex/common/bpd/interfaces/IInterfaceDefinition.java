package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>IInterfaceDefinition</code> of the business process model.
 */
public interface IInterfaceDefinition
{
}
