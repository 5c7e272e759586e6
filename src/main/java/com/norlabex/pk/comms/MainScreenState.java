/*
 * Holds a pending question, its kernel process and its forms, and shows them only when
 * sendCachedState runs. pushQuestion just records them. sendCachedState then swaps the forms in
 * the "_entire", "_info" and "_responses" frames and sends the localised question with its answers
 * through the session. pushMainScreen sends a one-entry script header, selects the script, starts
 * script data and shows the main screen form. refreshQuestion re-pushes the pending question with
 * a new process and resends the stored headers. Placeholders are expanded by the kernel process
 * into copies, so the stored question and answer texts are not changed here.
 */
package com.norlabex.pk.comms;

import com.norlabex.common.bpd.base.MainScreenProcess;
import com.norlabex.common.client.grasp.ANSWERS_Transportable;
import com.norlabex.common.client.grasp.QUESTION_Transportable;
import com.norlabex.common.client.grasp.SCRIPTHEADER_Transportable;
import com.norlabex.common.util.ColourResolver;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspQuestion;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEventTranslator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Support class.  Holds the main screen state: the script header, the question with its answers and the forms shown in each frame.

class MainScreenState implements Serializable {
 
	private static final long serialVersionUID = -8258967800591499623L;
	private GraspQuestion newQuestion=null;
	private QuestionForms newForms=null;
	/**
	 * Set only by sendQuestion, and getCurrentEventTranslator reads it without a check, so that
	 * getter needs a prior sendCachedState that had forms pending.
	 */
	private GraspQuestion.LocalisedQuestion m_questionSent; // *Initially* null
	private final IClient session;
	private IEcmascriptProcess newKernelInstance;
	private QuestionForms currentForms;

	public MainScreenState(IClient session){
		currentForms = new QuestionForms();
		this.session = session;
	}

	/**
	 * Replaces any earlier pending question without sending anything. The event translator
	 * attached to the question here is what getCurrentEventTranslator later returns.
	 */
	void pushQuestion(GraspQuestion graspQuestion, IEcmascriptProcess kernelInstance, QuestionForms questionForms) {
		newQuestion = graspQuestion;
		graspQuestion.setKernelInstance(kernelInstance.getEventTranslator());
		newForms = questionForms;
		newKernelInstance = kernelInstance;
	}

	/**
	 * Picks the localised variant by the session's question locale id and name. The client
	 * receives a two-element list: the question copy, then the list of answer copies. That second
	 * element is null when the variant has no answers.
	 */
	private void sendQuestion(GraspQuestion graspQuestion, IEcmascriptProcess kernelInstance) {
		int idToUse = session.getQuestionLocaleId();
		String localeToUse = session.getQuestionLocale();

		GraspQuestion.LocalisedQuestion lq = (GraspQuestion.LocalisedQuestion) graspQuestion.getLocalisedItem(idToUse, localeToUse);
		
		QUESTION_Transportable qtClone = createPopulatedQuestion(kernelInstance, lq);
		
		List questionTransportables = new ArrayList(2);
		questionTransportables.add(qtClone);
		List atList = lq.getAnswerTransportables();
		List atClones = null;
		if (atList != null) {
			atClones = new ArrayList(atList.size());
			for (int i = 0; i < atList.size(); i++) {
				ANSWERS_Transportable originalAnswer = (ANSWERS_Transportable) atList.get(i);
				ANSWERS_Transportable atClone = createPopulatedAnswer(kernelInstance, originalAnswer);
				atClones.add(atClone);
			}
		}
		questionTransportables.add(atClones);
		
		// Recorded before the send, so the current translator already refers to this question
		// while the client handles it.
		m_questionSent = lq;
		session.sendToClient(questionTransportables);
	}

	/**
	 * Expansion reads the original answer's text, so each send starts again from the unexpanded
	 * text rather than from an earlier expansion.
	 */
	private ANSWERS_Transportable createPopulatedAnswer(
			IEcmascriptProcess kernelInstance,
			ANSWERS_Transportable originalAnswer) {
		ANSWERS_Transportable atClone = null;
		try {
			atClone = (ANSWERS_Transportable) originalAnswer.clone();
		}
		catch (CloneNotSupportedException cnse) {

		}
		ANSWERS_Transportable at = originalAnswer;
		atClone.AnswerText = expandPlaceholders(at.AnswerText, kernelInstance);
		atClone.HintText = expandPlaceholders(at.HintText, kernelInstance);
		return atClone;
	}

	/**
	 * Only QuestionFull, QuestionInfo and QuestionShort are expanded; every other field of the
	 * copy keeps the original's value.
	 */
	private QUESTION_Transportable createPopulatedQuestion(
			IEcmascriptProcess kernelInstance, GraspQuestion.LocalisedQuestion lq) {
		QUESTION_Transportable qtClone = null;
		try {
			qtClone = (QUESTION_Transportable)lq.getQuestionTransportable().clone();
		}
		catch (CloneNotSupportedException cnse) {
		}
		
		
		QUESTION_Transportable qt = lq.getQuestionTransportable();
		qtClone.QuestionFull = expandPlaceholders(qt.QuestionFull, kernelInstance);
		qtClone.QuestionInfo = expandPlaceholders(qt.QuestionInfo, kernelInstance);
		qtClone.QuestionShort= expandPlaceholders(qt.QuestionShort, kernelInstance);

		
		return qtClone;
	}

	public IEventTranslator getCurrentEventTranslator() {
		return m_questionSent.getKernelInstance();
	}

	/**
	 * Does nothing until a question with forms has been pushed. newForms is not cleared, so a
	 * second call shows the same forms and resends the same question. currentForms is updated
	 * last, so each frame swap compares against the form still on screen.
	 */
	public void sendCachedState() {
		if(newForms != null){
			setFormInFrame(currentForms.getMainAreaForm(),newForms.getMainAreaForm(), "_entire");
			setFormInFrame(currentForms.getInfoAreaForm(),newForms.getInfoAreaForm(), "_info");
			setFormInFrame(currentForms.getResponseAreaForm(), newForms.getResponseAreaForm(), "_responses");
			sendQuestion(newQuestion,newKernelInstance);
			currentForms = newForms;
		}
	}

	/**
	 * Pops down the shown form only when a different form replaces it. A null new form still
	 * removes the old one: current A and new null pops A down and shows nothing.
	 */
	private void setFormInFrame(IClientFormInstance currentForm, IClientFormInstance newForm, String frameName) {
		if (currentForm != newForm && currentForm != null) {
			session.popdownForm(currentForm);
		}
		runFormInFrame(newForm,frameName);
		
	}

	/**
	 * The rebuilt form set keeps only the main area form. Because info and response are left null,
	 * the next sendCachedState pops down whatever those frames currently show.
	 */
	void refreshQuestion(IEcmascriptProcess kernelInstance) {
		if(newQuestion != null){
			QuestionForms questionForms = new QuestionForms();
			questionForms.setMainAreaForm(newForms.getMainAreaForm());
			pushQuestion(this.newQuestion, kernelInstance, questionForms);
		}
		if (this.currentScriptHeaders != null) {
			session.sendToClient(currentScriptHeaders);
		}		
	}

	private SCRIPTHEADER_Transportable[] currentScriptHeaders;
	
	/**
	 * ScriptName and ScriptCode both take the process name, and the version is fixed at "0". Brief
	 * and BriefColour are filled only when the process defines a locale variant. The order is:
	 * headers, script select, start of script data, then the form.
	 */
	void pushMainScreen(IEcmascriptProcess kernelInstance, MainScreenProcess mainScreenProcess, IClientFormInstance mainScreenForm) {
		
		SCRIPTHEADER_Transportable[] scriptHeaders = new SCRIPTHEADER_Transportable[1];
		scriptHeaders[0] = new SCRIPTHEADER_Transportable();

		scriptHeaders[0].ScriptName = mainScreenProcess.getName();
		scriptHeaders[0].ScriptCode = mainScreenProcess.getName();
		scriptHeaders[0].ScriptID = mainScreenProcess.getConstructorIndex();
		scriptHeaders[0].ScriptVersion = "0";
		
		// Use the locale variant matching the form locale for the brief, when one is defined
		MainScreenProcess.Locale variant = mainScreenProcess.getMainScreenProcessLocale();
		String localeToUse = session.getFormLocale();
		if (variant != null) {
			variant = variant.matchMainScreenProcessVariant(localeToUse);
			scriptHeaders[0].Brief = expandPlaceholders(variant.getBrief(), kernelInstance);
			scriptHeaders[0].BriefColour = ColourResolver.get(variant.getBriefColour());
		}
		session.sendToClient(scriptHeaders);
		// Kept so that refreshQuestion can resend the same headers.
		currentScriptHeaders = scriptHeaders;
		session.sendScriptSelect(scriptHeaders[0].ScriptID);
		
		session.sendStartScriptData();
		
		if (mainScreenForm != null) {
			String frame = "_entire";
			runFormInFrame(mainScreenForm, frame);
		}
	}
	
	private void runFormInFrame(IClientFormInstance form,String frame) {
		if (form != null) {
			session.popupForm(form, frame);
		}
	}
	
	/**
	 * With a null process, logs error CS000 and returns the text unexpanded.
	 */
	protected String expandPlaceholders(String str, IEcmascriptProcess p) {
		if (p == null) {
			ShipsLog.out.asError("CS000", "null process", "Expand placeholder procedure has failed [{0}]");					
			return str;
		}
		return p.expandPlaceHolders(str);
	}
	
}
