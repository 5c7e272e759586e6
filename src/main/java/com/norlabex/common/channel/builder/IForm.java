package com.norlabex.common.channel.builder;

import com.norlabex.common.channel.IFormDescriptor;

/**
 * A form as a page builder last built it.
 */
public interface IForm
{
	IFormDescriptor getFormDescriptor();
}
