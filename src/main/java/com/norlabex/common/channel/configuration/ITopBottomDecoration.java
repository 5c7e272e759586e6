/*
 * Wraps a top-bottom decoration, giving its leading and trailing markup and a string form.
 */
package com.norlabex.common.channel.configuration;

import com.norlabex.common.bpd.base.TopBottomDecoration;

public interface ITopBottomDecoration
{
	TopBottomDecoration getDecoration();

	String getLeadingMarkupBit();

	String getTrailingMarkupBit();

	String serializeToString();
}
