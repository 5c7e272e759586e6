package com.norlabex.common.channel.builder;

/**
 * Builds the markup of the page a client is shown.
 */
public interface IPageBuilder
{
	String getMarkup();

	IForm getBuiltForm();

	void updateForm(IForm form);

	void clearFormState();
}
