package com.norlabex.pk.ecmas.extensions.layout;

import com.norlabex.common.bpd.base.NameValuePair;
import com.norlabex.common.bpd.base.OrderedLayoutChild;

public abstract class GTOrderedLayoutChild {

	private final OrderedLayoutChild orderedChild;

	public GTOrderedLayoutChild(OrderedLayoutChild layoutPane) {
		this.orderedChild = layoutPane;
	}

	/**
	 * Add a property to this {@link OrderedLayoutChild}
	 * 
	 * @param key
	 * @param value
	 * @return self
	 */
	public GTOrderedLayoutChild addProperty(String key, String value) {
		// Appends a new pair on every call; no check for an existing key is made here.
		NameValuePair nvpair = new NameValuePair();
		nvpair.setName(key);
		nvpair.setValue(value);
		orderedChild.addNvpair(nvpair);
		// Returns this so calls can be chained.
		return this;
	}
}
