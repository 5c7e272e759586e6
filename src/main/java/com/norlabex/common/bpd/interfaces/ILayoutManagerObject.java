package com.norlabex.common.bpd.interfaces;

import com.norlabex.common.bpd.base.Superclass;

/**
 * Definition element <code>ILayoutManagerObject</code> of the business process model.
 */
public interface ILayoutManagerObject
{

	Superclass getISuperclass();
}
