package com.norlabex.common.bpd.base;

/**
 * Definition element <code>BlobField</code> of the business process model.
 */
public class BlobField extends FieldDefinition
{
}
