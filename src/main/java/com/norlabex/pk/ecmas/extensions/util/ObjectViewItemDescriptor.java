/*
 * Base for view item descriptors: every shared getter and setter forwards to the model item the
 * subclass returns from getObjectViewItem. Nothing is cached, so each call reads or writes the
 * model directly.
 */
package com.norlabex.pk.ecmas.extensions.util;

import com.norlabex.common.auto.ICommonObjectViewItem;
import com.norlabex.common.bpd.base.ObjectViewItem;

public abstract class ObjectViewItemDescriptor implements ICommonObjectViewItem {

	@Override
	public String getName() {
		return getObjectViewItem().getName();
	}
	@Override
	public String getPaneName() {
		return getObjectViewItem().getPaneName();
	}
	
	public void setName(String name) {
		getObjectViewItem().setName(name);
	}
	
	@Override
	public void setPaneName(String name) {
		getObjectViewItem().setPaneName(name);
	}
	
	public String getShowAsValue() {
		return getObjectViewItem().getShowAsValue();
	}
	
	public void setShowAsValue(String showAs) {
		getObjectViewItem().setShowAsValue(showAs);		
	}
	
	/**
	 * The Horzontally accessor pair maps onto the model item's FillHorizontally property.
	 */
	public boolean isFillHorzontally() {
		return getObjectViewItem().getFillHorizontally();
	}
	
	public void setFillHorzontally(boolean fillHorzontally) {
		getObjectViewItem().setFillHorizontally(fillHorzontally);
	}
	
	public boolean isFillVertically() {
		return getObjectViewItem().getFillVertically();
	}
	
	public void setFillVertically(boolean fillVertically) {
		getObjectViewItem().setFillVertically(fillVertically);
	}
	
	/**
	 * Called on every accessor, so it must return the same non-null item each time for reads and
	 * writes to stay consistent.
	 */
	protected abstract ObjectViewItem getObjectViewItem(); 
	
}
