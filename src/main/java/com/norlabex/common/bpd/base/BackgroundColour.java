package com.norlabex.common.bpd.base;

/**
 * Definition element <code>BackgroundColour</code> of the business process model.
 */
public class BackgroundColour extends ColourDefinitionReference
{
}
