package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GraphicLine</code> of the business process model.
 */
public class GraphicLine extends FormComponent
{
}
