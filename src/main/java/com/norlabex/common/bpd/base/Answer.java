package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Answer</code> of the business process model.
 */
public class Answer extends Definition
{
	private Answer.Locale answerLocale;

	public class Locale
	{
		private int hintText;
		private String text;

		public int getHintText()
		{
			return hintText;
		}

		public String getText()
		{
			return text;
		}

		public Answer.Locale matchAnswerVariant(String value)
		{
			return null;
		}
	}

	public Answer.Locale getAnswerLocale()
	{
		return answerLocale;
	}
}
