package com.norlabex.common.channel;

/**
 * A question the process asks the user to confirm: its text, the question, and the captions of the
 * positive and negative answers. The answers go back to the kernel as commands 130 (positive) and
 * 131 (negative).
 */
public interface IAffirmationDescriptor
{
	String getText();

	String getQuestion();

	String getPositiveText();

	String getNegativeText();
}
