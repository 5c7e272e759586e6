package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CharacterArray</code> of the business process model.
 */
public class CharacterArray extends ArrayField
{
}
