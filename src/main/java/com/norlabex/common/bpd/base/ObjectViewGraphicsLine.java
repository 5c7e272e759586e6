package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ObjectViewGraphicsLine</code> of the business process model.
 */
public class ObjectViewGraphicsLine extends ObjectViewGraphicsComponent
{
}
