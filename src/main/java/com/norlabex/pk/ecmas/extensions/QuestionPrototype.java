/*
 * Exposes a question to the script interpreter as an object whose main, info and response areas
 * each hold a form reference, and whose answers appear as read-only properties. Each area falls
 * back to the constructor's form until script assigns its own. The three area properties live in
 * one map, and visitors walk it to fill a QuestionForms for pushOnClient, pop the forms down on
 * exit and conditionally refresh them. Answer objects are created lazily per answer index and
 * cached, so client events and property reads share one instance.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Question;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspQuestion;
import com.norlabex.pk.comms.QuestionForms;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class QuestionPrototype extends TplAwareProcessDefinitionPrototype {

	private static final long serialVersionUID = 1079360768128604753L;

	private static final String RESPONSE_AREA_PROPERTY_NAME = "responseArea";

	private static final String INFO_AREA_PROPERTY_NAME = "infoArea".intern();

	private static final String MAIN_AREA_PROPERTY_NAME = "mainArea".intern();

	/**
	 * Holds one display area's form: an explicitly assigned reference wins, otherwise subclasses
	 * supply the constructor's default form.
	 */
	private abstract class QuestionAreaFormProperty {
		private final QuestionPrototype question;

		private FormPrototypeReference formReference;
		
		public QuestionAreaFormProperty(QuestionPrototype question) {
			this.question = question;
		}

		/**
		 * @return Returns the clientFormInstance.
		 * @throws ClientCommunicationException 
		 */
		public IClientFormInstance getClientFormInstance() throws ClientCommunicationException, EcmaScriptException {
			// Before the client form is taken, the form instance is parented to this question,
			// routes its events here and is refreshed; with no form at all the result is null.
			FormPrototypeReference formPrototype = getFormPrototype();
			IClientFormInstance clientForm = null;
			if(formPrototype != null) {
				formPrototype.getFormInstance().setParentObject(question, true);
				formPrototype.getFormInstance().setEventProcessor(question);
				formPrototype.getFormInstance().refresh();
				clientForm = formPrototype.getFormInstance().getClientFormInstance();
			}
			return clientForm;
		}
	
		
		/**
		 * Values that are not form references are ignored, so assigning null or a string from
		 * script keeps the previous reference and cannot restore the constructor default.
		 */
		public void put(ESValue value) {
			if (value instanceof FormPrototypeReference) {
				formReference = (FormPrototypeReference) value;
			}
		}

		public FormPrototypeReference getFormPrototype() throws EcmaScriptException {
			if (formReference != null) {
				return formReference;
			}
			return getConstructorFormReference();
		}

		public abstract void setQuestionForm(QuestionForms questionForms) throws ClientCommunicationException, EcmaScriptException;

		protected abstract FormPrototypeReference getConstructorFormReference() throws EcmaScriptException;

		protected QuestionConstructor getConstructor() {
			return question.getQuestionConstructor();
		}

		public void popdown() throws EcmaScriptException {
			FormPrototypeReference formPrototype = getFormPrototype();
			if(formPrototype != null) {
				formPrototype.popdown();
			}
		}

		/**
		 * Does nothing when neither an assigned nor a default form exists.
		 */
		public void conditionalRefresh() throws EcmaScriptException {
			FormPrototypeReference fdp = getFormPrototype();
			if(fdp!=null) {
				fdp.getFormInstance().conditionalRefresh();
			}
		}
	}

	private class MainAreaFormProperty extends QuestionAreaFormProperty {

		public MainAreaFormProperty(QuestionPrototype question) {
			super(question);
		}

		protected FormPrototypeReference getConstructorFormReference() throws EcmaScriptException {
			return getConstructor().getMainAreaFormInstance();
		}
		
		public void setQuestionForm(QuestionForms questionForms) throws ClientCommunicationException, EcmaScriptException {
			questionForms.setMainAreaForm(getClientFormInstance());
		}
		

	}

	private class InfoAreaFormProperty extends QuestionAreaFormProperty {

		public InfoAreaFormProperty(QuestionPrototype question) {
			super(question);
		}

		protected FormPrototypeReference getConstructorFormReference() throws EcmaScriptException {
			return getConstructor().getInfoAreaFormInstance();
		}
		
		public void setQuestionForm(QuestionForms questionForms) throws ClientCommunicationException, EcmaScriptException {
			questionForms.setInfoAreaForm(getClientFormInstance());
		}

	}

	private class ResponseAreaFormProperty extends QuestionAreaFormProperty {

		public ResponseAreaFormProperty(QuestionPrototype question) {
			super(question);
		}

		protected FormPrototypeReference getConstructorFormReference() throws EcmaScriptException {
			return getConstructor().getResponseAreaFormInstance();
		}

		
		public void setQuestionForm(QuestionForms questionForms) throws ClientCommunicationException, EcmaScriptException {
			questionForms.setResponseAreaForm(getClientFormInstance());
		}
		
	}

	abstract class MapVisitor {
		public abstract void visit(QuestionAreaFormProperty property) throws EcmaScriptException;
	}

	class QuestionFormsVisitor extends MapVisitor {
		private final QuestionForms questionForms;
		/**
		 * @param questionForms
		 */
		QuestionFormsVisitor(QuestionForms questionForms) {
			this.questionForms = questionForms;
		}
		
		/**
		 * Each area writes its own slot in the shared QuestionForms; a client failure is wrapped
		 * as an EcmaScriptException so that MapVisitor can keep a single checked exception.
		 */
		public void visit(QuestionAreaFormProperty property) throws EcmaScriptException {
			try {
				property.setQuestionForm(questionForms);
			} catch (ClientCommunicationException e) {
				throw new EcmaScriptException("Client communications failed", e);
			}
		}
	}

	
	/**
	 * Raw map keyed by area property name; apply casts every value, so only
	 * QuestionAreaFormProperty instances may be stored.
	 */
	static class VisitableMap extends HashMap {
		private static final long serialVersionUID = -7645922961596745312L;
		
		/**
		 * HashMap iteration order is unspecified, so visitors must not rely on the order in which
		 * areas are visited.
		 */
		public void apply(MapVisitor visitor) throws EcmaScriptException {
			Iterator mapValueIterator = values().iterator();
			while(mapValueIterator.hasNext()) {
				QuestionAreaFormProperty property = (QuestionAreaFormProperty) mapValueIterator.next(); 
				visitor.visit(property);
			}
		}
	}
	
	private final VisitableMap propertyMap = new VisitableMap();


	/**
	 * One slot per answer of the question, filled on first use by getAnswerObject.
	 */
	AnswerObject[] answerObjects;

	public QuestionPrototype(QuestionConstructor question, ESObject prototype, Evaluator evaluator, ESValue[] arguments)
		throws EcmaScriptException {
		super(question, prototype, evaluator, arguments);
		// Sizing from getNumberAnswers() makes answer indices 0 to n-1 valid; the area properties
		// are registered only in this constructor.
		answerObjects = new AnswerObject[getQuestion().getNumberAnswers()];
		propertyMap.put(MAIN_AREA_PROPERTY_NAME, new MainAreaFormProperty(this));
		propertyMap.put(INFO_AREA_PROPERTY_NAME, new InfoAreaFormProperty(this));
		propertyMap.put(RESPONSE_AREA_PROPERTY_NAME, new ResponseAreaFormProperty(this));

	}

	/**
	 * Leaves answerObjects null and the property map empty, so no area or answer properties exist
	 * for objects built this way.
	 */
	public QuestionPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}

	public final Question getQuestion() {
		return (Question)getTypeDefinition();
	}

	/**
	 * All three areas are visited before the push, so the client receives one QuestionForms with
	 * every slot already set, null where an area has no form.
	 */
	public void pushOnClient(IClient client) throws ClientCommunicationException, EcmaScriptException {
		QuestionConstructor qc = getQuestionConstructor();
		Question question = qc.getQuestion();

		QuestionForms questionForms = new QuestionForms();
		propertyMap.apply(new QuestionFormsVisitor(questionForms));

		client.pushQuestionProcess(
			(GraspQuestion) qc.getClientQuestionType(),
			this,
			question,
			questionForms);
	}


	QuestionConstructor getQuestionConstructor() {
		return (QuestionConstructor) getConstructor();
	}


	/**
	 * The superclass exit runs first, then every area form that exists is popped down.
	 */
	public void onExit( ) throws EcmaScriptException {
		super.onExit();
		propertyMap.apply(new MapVisitor() {
			public void visit(QuestionAreaFormProperty questionAreaFormProperty) throws EcmaScriptException {
				questionAreaFormProperty.popdown();
			}
		});
	}

	/**
	 * Each stage catches and logs its own errors, so a failed push does not stop the area refresh,
	 * and the superclass refresh still runs.
	 */
	public List refreshClient(IClient client) {
		try {
			pushOnClient(client);
		} catch (ClientCommunicationException e) {
			ShipsLog.out.asError(e);
		} catch (EcmaScriptException e) {
			ShipsLog.out.asError(e);
		}
		try {
			propertyMap.apply(
				new MapVisitor() {
					public void visit(QuestionAreaFormProperty questionAreaFormProperty) throws EcmaScriptException {
						questionAreaFormProperty.conditionalRefresh();
					}
				});
		} catch (EcmaScriptException e) {
			ShipsLog.out.asError(e);
		}
		return super.refreshClient(client);
	}

	
	/**
	 * Plain script object built on the evaluator's object prototype; it reports no type
	 * definition.
	 */
	private static class AnswerObject extends ESObject implements IEcmascriptType {
		private static final long serialVersionUID = -6605403949785042045L;

		public AnswerObject(Evaluator e) {
			super(e.getObjectPrototype(), e);
		}
		
		public TypeDefinition getTypeDefinition() {
			return null;
		}
		
	}

	/**
	 * Lazy creation means two requests for the same index, for example from an event and from a
	 * property read, return the same object.
	 */
	private final AnswerObject getAnswerObject(int objectID) {
		if(answerObjects[objectID] == null) {
			answerObjects[objectID] = new AnswerObject(getEvaluator()); 
		}
		return answerObjects[objectID];
	}
		
	public IEcmascriptEvent translateEvent(IEvent event) throws EcmaScriptException {
		IClientInterfaceEvent clientEvent = (IClientInterfaceEvent) event;
		// For event type 8 the event's objectID is used directly as an answer index, so it must be
		// below getNumberAnswers(); every other type goes to the superclass.
		if(clientEvent.getEventType() == 8) {
			int objectID = clientEvent.getObjectID();
			IEcmascriptInterpreter interp = getGtEvaluator();
			IEcmascriptType source = getAnswerObject(objectID);
			return interp.newClientEventInstance(clientEvent, source, this);
		} else {
			return super.translateEvent(event);	
		}
	}


	protected AbstractProperty findInstanceProperty(String name, int hash) throws EcmaScriptException {
		Question question = getQuestion();

		// Answers are checked before the area map, so an answer named, for example, mainArea
		// shadows the area property; the hash comparison filters before the string compare.
		for (int i = 0; i < question.getNumberAnswers(); i++) {
			if (question.getAnswer(i).getNameHash() == hash
				&& question.getAnswer(i).getName().equals(name)) {
				final AnswerObject answerObject = getAnswerObject(i);
				// Answer properties are read-only and always yield the cached answer object for
				// that index.
				return new AbstractProperty() {
					public void setValue(ESValue value) throws EcmaScriptException {
						throw new EcmaScriptException("Cannot set answer property");
					}

					public ESValue getValue() throws EcmaScriptException {
						return answerObject;
					}

				};
			}
		}
		final QuestionAreaFormProperty property = (QuestionAreaFormProperty) propertyMap.get(name);
		if (property != null) {
			return new AbstractProperty() {
				public void setValue(ESValue value) throws EcmaScriptException {
					property.put(value);
				}

				// With no assigned or default form, script reads undefined rather than null.
				public ESValue getValue() throws EcmaScriptException {
					FormPrototypeReference returnValue = property.getFormPrototype();
					return returnValue == null ? ESUndefined.theUndefined : returnValue;
				}

			};
		} else {
			// Names that match neither an answer nor an area use the inherited lookup.
			return super.findInstanceProperty(name, hash);
		}
	}

}
