package com.norlabex.common.channel;

/**
 * A message the process shows the user: its text and its prompt.
 */
public interface IInformationDescriptor
{
	String getText();

	String getPrompt();
}
