package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Answer</code> of the business process model.
 */
public class Answer extends Definition
{
	private Answer.Locale answerLocale;

	public class Locale
	{
		private String hintText;
		private String text;

		public String getHintText()
		{
			return hintText;
		}

		public String getText()
		{
			return text;
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public Answer.Locale matchAnswerVariant(String locale)
		{
			return this;
		}
	}

	public Answer.Locale getAnswerLocale()
	{
		return answerLocale;
	}
}
