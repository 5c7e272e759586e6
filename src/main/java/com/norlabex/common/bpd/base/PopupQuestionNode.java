/*
 * Navigation node that puts a question text to the user with a positive and a negative Button; the
 * class only reads these three fields.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PopupQuestionNode</code> of the business process model.
 */
public class PopupQuestionNode extends ExecutableNavigationNode
{
	private Button negativeButton;
	private Button positiveButton;
	private String question;

	public Button getNegativeButton()
	{
		return negativeButton;
	}

	public Button getPositiveButton()
	{
		return positiveButton;
	}

	public String getQuestion()
	{
		return question;
	}
}
