package com.norlabex.pk.bpd.grasp;

import com.norlabex.common.bpd.base.Answer;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.Question;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.client.grasp.ANSWERS_Transportable;
import com.norlabex.common.client.grasp.QUESTION_Transportable;
import com.norlabex.common.client.locale.LocalisedItem;
import com.norlabex.common.util.ColourResolver;
import com.norlabex.pk.bpd.common.LocalisedDataList;
import com.norlabex.pk.ecmas.common.IClientInstance;
import com.norlabex.pk.ecmas.common.IClientProcessType;
import com.norlabex.pk.ecmas.common.IEventTranslator;

import java.util.ArrayList;
import java.util.List;

/**
 * A class providing localised question information for both the user defined dialogue scripts
 * and the client process type interface.
 * 
 * @see com.norlabex.common.bpd.base.Question
 * @see IClientProcessType
 * 
 */
public class GraspQuestion extends LocalisedDataList
     	implements IClientProcessType, IClientInstance {
	private static final long serialVersionUID = -1430901489637459386L;

	// The underlying question.
	private Question question;

	public Question getQuestion() {
		return question;
	}

	/**
	 * Represents the combined return of a question and its answers formatted
	 * for a particular local.
	 * 
	 */
	public class LocalisedQuestion extends LocalisedItem implements
			IClientInstance {
		private static final long serialVersionUID = 7314470967993209145L;

		// The transportable representing the question.
		private QUESTION_Transportable questionTransportable = new QUESTION_Transportable();

		// The list of answer transportables, if they should be used by this client type (i.e. grasp)
		private List ANSWERS_list = null;

		// A combined list
		private List combinedList = new ArrayList(2);

		/**
		 * Element 0 is the question transportable. Element 1 is the answer transportable list,
		 * present only when the question has answers.
		 */
		public List getData() {
			return combinedList;
		}

		public LocalisedQuestion(int itemId, int localeId, String channel,
				Question sourceQuestion) {
			super(itemId, localeId);

			// Initialise the question transportable.
			questionTransportable = new QUESTION_Transportable();

			// Must stay at index 0, because replaceQuestionTransportable overwrites that slot.
			combinedList.add(questionTransportable);

			Question.Locale questionLocale = sourceQuestion.getQuestionLocale();
			if (questionLocale != null) {
				// Obtain the question locale for the given channel.
				questionLocale = questionLocale.matchQuestionVariant(channel);

				questionTransportable.QuestionFull = questionLocale
						.getQuestionText();
				questionTransportable.QuestionFullCol = ColourResolver
						.get(questionLocale.getFullColour());
				questionTransportable.QuestionShort = questionLocale
						.getShortDescription();
				questionTransportable.QuestionInfo = questionLocale
						.getInfoText();
				questionTransportable.QuestionInfoCol = ColourResolver
						.get(questionLocale.getInfoColour());
			}

			// Set up remaining fields:
			questionTransportable.QuestionID = GraspQuestion.this.getItemId();
			questionTransportable.BeforeActionList = null; // These needn't to be
			// used.
			questionTransportable.AfterActionList = null; // "
			questionTransportable.QuestionX = 0; // "
			questionTransportable.QuestionY = 0; // "

			// This is supposed to be the process constructor index, but our
			// questions may belong to either packages
			// or processes. If they belong to a package then their parent type
			// is a package entry, which we should be getting
			// the constructor index from. Otherwise the question is owned by a
			// proess type so we can get the constructor
			// that index from the owning process.
			TypeDefinition parentType = null;
			PackageEntry packageEntry = sourceQuestion.getContainingEntry();
			if (packageEntry != null) {
				parentType = packageEntry.getTypeDefinition();
			} else {
				parentType = sourceQuestion.getContainingObject();
			}
			// The answer transportables copy this ScriptID, so it must be set before the answer
			// loop.
			questionTransportable.ScriptID = parentType.getConstructorIndex();

			if (sourceQuestion.getVisibleInHistory()) {
				// Flags keeps its default unless the question is visible in history.
				questionTransportable.Flags = 1;
			}

			questionTransportable.ResponseAreaForm = null; // This is not in
			// use.
			questionTransportable.InfoAreaForm = null;

			if (sourceQuestion.getMainAreaForm() != null) {
				questionTransportable.MainAreaForm = sourceQuestion
						.getMainAreaForm().getName();
			}

			// Add in the locale id to the transportable
			questionTransportable.LocaleID = getLocaleId();

			// Get the answers.
			Answer[] answers;

			answers = sourceQuestion.getAnswers();
			// With no answers, ANSWERS_list stays null and the combined list has only index 0.
			// replaceAnswersTransportables needs index 1, so call it only when answers existed.
			if (answers != null && answers.length > 0) {
				// Create the list.
				ANSWERS_list = new ArrayList(answers.length);

				// Add the list.
				combinedList.add(ANSWERS_list);

				// Construct the individual entries.
				for (int i = 0; i < answers.length; i++) {
					// Construct the new answer.
					ANSWERS_Transportable answersTransportable = new ANSWERS_Transportable();
					ANSWERS_list.add(answersTransportable);

					// Get the answer locale.
					Answer.Locale answerLocale = answers[i].getAnswerLocale();
					// Every answer must have a locale; its channel variant supplies the text and
					// hint.
					answerLocale = answerLocale.matchAnswerVariant(channel);

					// AnswerID is the answer's position in the question's answer array, starting
					// at 0.
					answersTransportable.AnswerID = i;
					answersTransportable.QuestionID = questionTransportable.QuestionID;
					answersTransportable.ScriptID = questionTransportable.ScriptID;
					answersTransportable.AnswerText = answerLocale.getText();
					answersTransportable.AnswerType = 1; // THIS IS A MULTIPLE
					// CHOICE
					answersTransportable.AnswerAid = 0;
					answersTransportable.AnswerNextQid = 0;
					answersTransportable.AnswerX = 0;
					answersTransportable.AnswerY = 0;
					answersTransportable.Flags = 0;
					answersTransportable.HintText = answerLocale.getHintText();
					// Save the locale id with the transportable,
					answersTransportable.LocaleID = getLocaleId();

					answersTransportable.FileName = "";
					answersTransportable.FieldName = "";
					answersTransportable.SysDest = 0;
				}
			}
		}

		public List getAnswerTransportables() {
			return ANSWERS_list;
		}

		public QUESTION_Transportable getQuestionTransportable() {
			return questionTransportable;
		}
		
		public void replaceQuestionTransportable(QUESTION_Transportable newTransportable) {
			questionTransportable = newTransportable;
			// Keeps the field and the combined list pointing at the same transportable.
			combinedList.set(0, newTransportable);
		}
		
		public void replaceAnswersTransportables(List newAnswers) {
			ANSWERS_list = newAnswers;
			// Fails unless the constructor added an answer list at index 1.
			combinedList.set(1, newAnswers);
		}
		
		public IEventTranslator getKernelInstance() {
			// Reads the outer question's translator, shared by every localised item. Setting it
			// here changes it for all locales.
			return GraspQuestion.this.kernelInstance;
		}
		
		public void setKernelInstance(IEventTranslator kernelInstance) {
			GraspQuestion.this.setKernelInstance(kernelInstance);
		}		
	}
	
	protected IEventTranslator kernelInstance;  
	
	public IEventTranslator getKernelInstance() {
		return kernelInstance;
	}
	
	public void setKernelInstance(IEventTranslator kernelInstance) {
		this.kernelInstance = kernelInstance;
	}	

	/**
	 * The item id is the question's constructor index, and the channel becomes the target
	 * platform.
	 */
	public GraspQuestion(Question question, String channel) {
		super(channel, question.getConstructorIndex());
		this.question = question;
	}

	/**
	 * Called by getLocalisedItem the first time a locale is requested.
	 */
	public LocalisedItem newItem(int locale_id, String target_platform) {
		return new LocalisedQuestion(getItemId(), locale_id, target_platform,
				question);
	}
}
