package com.norlabex.common.util;

import FESI.Util.WrappedStringBuilder;

/**
 * A growable character buffer for script string builders.
 */
public class ArrayStringBuilder extends WrappedStringBuilder {

	public ArrayStringBuilder(int sizeEstimate) {
		super(sizeEstimate);
	}
}
