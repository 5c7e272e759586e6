package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ForegroundColour</code> of the business process model.
 */
public class ForegroundColour extends ColourDefinitionReference
{
}
