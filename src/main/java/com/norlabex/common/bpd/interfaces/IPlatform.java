package com.norlabex.common.bpd.interfaces;

import com.norlabex.common.bpd.base.PlatformReference;

/**
 * Definition element <code>IPlatform</code> of the business process model.
 */
public interface IPlatform
{

	PlatformReference getMotherFamily();

	String getName();
}
