package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IRepresentationReference;

/**
 * Definition element <code>RepresentationReference</code> of the business process model.
 */
public class RepresentationReference extends ReferenceByScope implements IRepresentationReference
{
}
