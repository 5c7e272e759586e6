/*
 * Wraps a left-top decoration, giving its left and top markup and a string form.
 */
package com.norlabex.common.channel.configuration;

import com.norlabex.common.bpd.base.LeftTopDecoration;

public interface ILeftTopDecoration
{
	LeftTopDecoration getDecoration();

	String getLeftMarkupBit();

	String getTopMarkupBit();

	String serializeToString();
}
