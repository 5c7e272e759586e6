/*
 * Adds to the page builder access to the page's base form and its build settings.
 */
package com.norlabex.common.channel.builder;

import com.norlabex.common.channel.IFormDescriptor;

/**
 * A page builder producing HTML.
 */
public interface IHTMLBuilder extends IPageBuilder
{
	IFormDescriptor getBaseFormDescriptor();

	BuilderProperties getBuilderProperties();
}
