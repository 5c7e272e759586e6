/*
 * Extends a process definition with a question: an array of answers, three form references for
 * info, main and response areas, a history visibility flag and a nested Locale holding texts and
 * colours. The setters take the specific area form types but store them in FormReference fields.
 * getNumberAnswers reports 0 for a null array, while getAnswer and getAnswers read it directly.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Question</code> of the business process model.
 */
public class Question extends ProcessDefinition
{
	private Answer[] answers;
	private FormReference infoAreaForm;
	private FormReference mainAreaForm;
	private Question.Locale questionLocale;
	private FormReference responseAreaForm;
	private boolean visibleInHistory;

	/**
	 * Inner class, not static, so it exists only with an enclosing Question; it holds the question
	 * and info texts, a short description and two colour references.
	 */
	public class Locale
	{
		private ColourDefinitionReference fullColour;
		private ColourDefinitionReference infoColour;
		private String infoText;
		private String questionText;
		private String shortDescription;

		public ColourDefinitionReference getFullColour()
		{
			return fullColour;
		}

		public ColourDefinitionReference getInfoColour()
		{
			return infoColour;
		}

		public String getInfoText()
		{
			return infoText;
		}

		public String getQuestionText()
		{
			return questionText;
		}

		public String getShortDescription()
		{
			return shortDescription;
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public Question.Locale matchQuestionVariant(String locale)
		{
			// The argument is ignored, so any locale string, null included, gets this same object
			// back.
			return this;
		}
	}

	public Answer getAnswer(int index)
	{
		// Throws NullPointerException when the question has no answers; check getNumberAnswers
		// first.
		return answers[index];
	}

	public Answer[] getAnswers()
	{
		return answers;
	}

	public FormReference getInfoAreaForm()
	{
		return infoAreaForm;
	}

	public FormReference getMainAreaForm()
	{
		return mainAreaForm;
	}

	public int getNumberAnswers()
	{
		return answers == null ? 0 : answers.length;
	}

	public Question.Locale getQuestionLocale()
	{
		return questionLocale;
	}

	public FormReference getResponseAreaForm()
	{
		return responseAreaForm;
	}

	public boolean getVisibleInHistory()
	{
		return visibleInHistory;
	}

	public void setInfoAreaForm(InfoAreaForm value)
	{
		// InfoAreaForm must be a FormReference for this assignment to compile; getInfoAreaForm
		// returns it typed as FormReference.
		this.infoAreaForm = value;
	}

	public void setMainAreaForm(MainAreaForm value)
	{
		this.mainAreaForm = value;
	}

	public void setResponseAreaForm(ResponseAreaForm value)
	{
		this.responseAreaForm = value;
	}
}
