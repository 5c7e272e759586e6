/*
 * Script-side constructor for a Question definition. On construction it asks the client interface,
 * if there is one, for a client process type for the question; that type stays null when there is
 * no client or the request throws ClientCommunicationException. It lazily builds one form instance
 * each for the question's main, info and response areas by looking up the form's session type in
 * the interpreter and constructing it with no arguments. createPrototype makes QuestionPrototype
 * objects, and initializeConstructor wires a new constructor to the evaluator's object and
 * function prototypes.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.common.bpd.base.Question;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientProcessType;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

/**
 * The function instance associated with a Question definition.
 * 
 */

class QuestionConstructor extends ProcessDefinitionConstructor
{
	private static final long serialVersionUID = -8890394466611238661L;

	/**
	 * Null when there is no client or the client request failed.
	 */
	private IClientProcessType clientQuestionType;
	
	final IClientProcessType getClientQuestionType()
	{
		return clientQuestionType;
	}
	
	/**
	 * An inner class, so it reads the enclosing question and interpreter. Only a non-null result
	 * is kept, so a missing form reference, form or session type gives null now and a new lookup
	 * on the next call.
	 */
	abstract class CachedFormInstance
	{
		private FormPrototypeReference m_instance = null;
		
		protected abstract FormReference getFormReference(Question question);
		
		public FormPrototypeReference get() throws EcmaScriptException {
			if (m_instance == null) {
				FormReference formReference = getFormReference(getQuestion());
				if (formReference != null) {
					Form form = formReference.getForm();
					m_instance = createInstanceOfForm(form);
				}
			}
			return m_instance;
		}
		
		private FormPrototypeReference createInstanceOfForm(Form form)
		throws EcmaScriptException
		{
	        final IEcmascriptInterpreter interp = getGtEvaluator();
	        FormPrototypeReference formPrototype = null;
	        if (form != null)
			{
	            final ESValue sessionType = interp.lookupSessionType(form);
	            if (sessionType != null)
				{
	                // The session type is cast to FormConstructor, which throws ClassCastException
	                // if it is some other kind.
	                final FormConstructor fc = (FormConstructor)sessionType;
	                formPrototype = (FormPrototypeReference) fc.doConstruct(
	                		ArgumentsValidator.NO_ARGS, true, false);
	           }
	        }
	        return formPrototype;
		}
	}
	
	/**
	 * Each of the three caches differs only in which area's form reference it takes from the
	 * question.
	 */
	private final CachedFormInstance m_mainAreaFormInstance = new CachedFormInstance() {
		protected FormReference getFormReference(Question question) {
			return question.getMainAreaForm();
		}};

	private final CachedFormInstance m_infoAreaFormInstance = new CachedFormInstance() {
		protected FormReference getFormReference(Question question) {
			return question.getInfoAreaForm();
		}};
		
	private final CachedFormInstance m_responseAreaFormInstance = new CachedFormInstance() {
		protected FormReference getFormReference(Question question) {
			return question.getResponseAreaForm();
		}};
		
	final FormPrototypeReference getMainAreaFormInstance()
	throws EcmaScriptException
	{
		return m_mainAreaFormInstance.get();
	}
	
	public FormPrototypeReference getInfoAreaFormInstance()
	throws EcmaScriptException
	{
		return m_infoAreaFormInstance.get();
	}
	
	public FormPrototypeReference getResponseAreaFormInstance()
	throws EcmaScriptException
	{
		return m_responseAreaFormInstance.get();
	}
	
	protected QuestionConstructor(ESObject functionPrototype, Evaluator evaluator, 
		QuestionPrototype userp, Question pdef)
	{
		super(functionPrototype, evaluator, userp, pdef);
		IEcmascriptInterpreter gte = getGtEvaluator ();
		IClient client = gte.getClientInterface ();
		if (client != null) {
			// The exception is swallowed, so construction still succeeds and clientQuestionType
			// stays null.
			try {
				clientQuestionType = client.newProcessType (pdef);
			}
			catch (ClientCommunicationException cce) {}
		}		
	}
	
	protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, 
		ESObject prototype) throws EcmaScriptException
	{
		return new QuestionPrototype(this, prototype, getEvaluator(), arguments);
	}
	
	/**
	 * The QuestionPrototype built on the evaluator's object prototype becomes the user prototype
	 * of the new constructor.
	 */
	public static TypeDefinitionConstructor initializeConstructor(Question objdef, 
		Evaluator evaluator) 
	{
		ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();
		QuestionPrototype userp = new QuestionPrototype(op, evaluator);
		return new QuestionConstructor(fp, evaluator, userp, objdef); 
	}
	
	/**
	 * The cast holds for constructors built here, because the constructor stores the Question it
	 * is given as its type definition.
	 */
	public final Question getQuestion()
	{
		return (Question) getTypeDefinition();
	}
}
