package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>ILayoutManagerObject</code> of the business process model.
 */
public interface ILayoutManagerObject
{

	Object getISuperclass();
}
