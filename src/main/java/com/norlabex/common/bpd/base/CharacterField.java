package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CharacterField</code> of the business process model.
 */
public class CharacterField extends FieldDefinition
{
}
