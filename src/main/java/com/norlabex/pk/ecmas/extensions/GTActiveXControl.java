/*
 * Binds a form's ActiveX item to a remote client object, turning incoming server messages into
 * script event objects and script calls into remote procedure calls. init finds the
 * ActiveXFormObject by component id, resolves its client object reference into a
 * ClientObjectPrototype and takes the kernel session. coProto must be set, by init or setCoProto,
 * before events are translated or procedures called. SO messages are decoded from a binary reply
 * buffer and web messages from a comma-separated string; both fill an EventDefinitionPrototype in
 * the order of the definition's fields.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.api.common.xdr.GtXDRException;
import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.so.GtRequestException;
import com.norlabex.common.bpd.base.ActiveXFormObject;
import com.norlabex.common.bpd.base.ClientObject;
import com.norlabex.common.bpd.base.ClientObjectReference;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RemoteProcedure;
import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspSO_MESSAGE;
import com.norlabex.pk.bpd.grasp.GraspWEB_SO_MESSAGE;
import com.norlabex.pk.comms.GtFormRequest;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;

public class GTActiveXControl extends GTFormControl implements
		IEventTranslator {

	private static final long serialVersionUID = -3441321785230403494L;
	protected ActiveXFormObject activeXObject;
	protected ClientObject clientObject;
	/**
	 * Script-side prototype of clientObject. It supplies event definitions, remote procedures,
	 * timeouts and the constructor.
	 */
	protected ClientObjectPrototype coProto;
	private IGtEvaluatorClient kernelSession;

	/**
	 * Takes the kernel session directly and skips init, so activeXObject, clientObject and coProto
	 * stay null until setCoProto is called.
	 */
	GTActiveXControl(IGtEvaluatorClient kernelSession) {
		super();
		this.kernelSession = kernelSession;
	}

	public GTActiveXControl(FormPrototype fPrototype, int componentId)
			throws EcmaScriptException {
		super(fPrototype, componentId);

		init(fPrototype, componentId);
	}

	protected void init(FormPrototype fPrototype, int componentId)
			throws EcmaScriptException {
		FormItem[] frmItems = fPrototype.getFormItems();
		// componentId indexes the form's item array directly. The item at that index must be an
		// ActiveXFormObject, or the cast throws.
		this.activeXObject = (ActiveXFormObject) frmItems[componentId];

		ClientObjectReference coRef = this.activeXObject
				.getObjectReference();
		// Without a client object reference the control has nothing to dispatch to, so
		// construction fails with an EcmaScriptException that names the item.
		if (coRef != null) {
			this.clientObject = coRef.getClientObject();
			this.coProto = (ClientObjectPrototype) getGtEvaluator()
					.newInstance(clientObject, noArgs);

			this.kernelSession = ((GtEvaluator)fPrototype.getEvaluator())
					.getKernelSession();

		} else {
			throw new EcmaScriptException(
					" No reference made to a service object for "
							+ this.activeXObject.getName());
		}
	}

	public IEcmascriptEvent translateEvent(IEvent postedEvent)
			throws EcmaScriptException {
		// Only GraspSO_MESSAGE takes the buffer decoder. Any other event is cast to
		// GraspWEB_SO_MESSAGE, so an event of a third type raises ClassCastException.
		if (postedEvent instanceof GraspSO_MESSAGE){
			return translateSO_MESSAGE((GraspSO_MESSAGE)postedEvent);
		}
		return translateWEB_SO_MESSAGE((GraspWEB_SO_MESSAGE)postedEvent);
	}
	
	private IEcmascriptEvent translateWEB_SO_MESSAGE(GraspWEB_SO_MESSAGE soMessage) throws EcmaScriptException{
		// Splits the parameters on commas while honouring escapes. One token is used per event
		// field, in definition order: for example, "a,b" fills field 0 from a and field 1 from b.
		EscapedStringTokenizer tokenizer = new EscapedStringTokenizer(soMessage.getParameters(), ',');
		EventDefinitionPrototype event;

		ShipsLog.out.asDebug("Handling event: " + soMessage.getObjectName() + "." + soMessage.getMethodName());

		// Get a ESV for this event
		EventDefinition eventDefinition; 
		eventDefinition = coProto.findEventDefinition(soMessage.getMethodName());

		// An unknown method name is logged as an error and yields null instead of an event.
		if (eventDefinition != null) {
			event = getNewEventDefinitionPrototype(eventDefinition);

			RecordDefinition.InstanceFields fields = eventDefinition.getInstanceFields();
			// A definition without instance fields gives zero loop passes, so the event carries no
			// field values.
			int numberOfFields = (fields == null ? 0 : fields.getNumberFields());

			for (int i = 0; i < numberOfFields; i++) {
				ESValue esv = getWebParameterConverter().convertParameter(tokenizer.nextToken(), event, fields.getField(i));
				event.setField(fields.getField(i).getName(), esv);
			}

			// The process and source are set after the fields, so every returned event carries the
			// top process and this control.
			event.setProcess(this.kernelSession.getTopProcess());
			event.setSource(this);

			return event;
		} else
			ShipsLog.out.asError(
					"Could not find event: " + soMessage.getObjectName()
							+ "." + soMessage.getMethodName());

		return null;
		
	}
	/**
	 * Returns a new converter on each call. Being package-private, it can be overridden by a
	 * subclass in the same package.
	 */
	IWebParameterConverter getWebParameterConverter() {
		return new WebParameterConverter();
	}

	private IEcmascriptEvent translateSO_MESSAGE(GraspSO_MESSAGE soMessage) throws EcmaScriptException {
		// The request starts with empty object and operation names. setReply fills them from the
		// message data, which is why the names are read only after it.
		GtFormRequest req = getHelperFormRequest();
		EventDefinitionPrototype event;

		try {
			req.setReply(soMessage.getData());

			ShipsLog.out.asDebug("Handling event: " + req.getObjectName() + "."
					+ req.getOperationName());
		} catch (GtRequestException e) {
			throw new EcmaScriptException("Error when handling event: "
					+ req.getObjectName() + "." + req.getOperationName() + " "
					+ e);
		}

		// Get a ESV for this event
		EventDefinition eventDefinition; 
			// Looks up the event by the operation name decoded from the reply, not by any name
			// held by this control.
			eventDefinition = coProto.findEventDefinition(req
					.getOperationName());

		if (eventDefinition != null) {
			event = getNewEventDefinitionPrototype(eventDefinition);

			RecordDefinition.InstanceFields fields = eventDefinition.getInstanceFields();
			int numberOfFields = (fields == null ? 0 : fields
					.getNumberFields());

			for (int i = 0; i < numberOfFields; i++) {
				ESValue esv = null;

				// Each call reads the next field from the same input buffer. Fields must therefore
				// be read in definition order, or the buffer position will not line up with the
				// field.
				esv = coProto.fieldDefinitionFromBuffer(
						req.getOperationName(), req.getInBuffer(), fields
								.getField(i), null);

				event.setField(fields.getField(i).getName(), esv);
			}

			event.setProcess(this.kernelSession.getTopProcess());
			event.setSource(this);

			return event;
		} else
			ShipsLog.out.asError("Could not find event: " + req.getObjectName()
					+ "." + req.getOperationName());

		return null;
	}

	EventDefinitionPrototype getNewEventDefinitionPrototype(
			EventDefinition eventDefinition) throws EcmaScriptException {
		EventDefinitionPrototype event;
		// Creates the event through the evaluator with an empty argument array, so it starts with
		// no field values.
		event = (EventDefinitionPrototype) getGtEvaluator().newInstance(
				eventDefinition, new ESValue[0]);
		return event;
	}
	
	GtFormRequest getHelperFormRequest() {
		return new GtFormRequest("", "", client);
	}


	/**
	 * Advances the buffer past three ints and two strings without keeping them. A GtXDRException
	 * ends the skip without any error being reported.
	 */
	protected void extractHeader(GtMarshalInBuffer in) {
		try {
			in.readInt();
			in.readInt();
			in.readInt();
			in.readString();
			in.readString();
		} catch (GtXDRException e) {
		}
	}


	/**
	 * A shared empty argument array, used when instantiating the client object prototype.
	 */
	public static final ESValue[] noArgs = new ESValue[0];

	public ESValue callProcedure(RemoteProcedure proc, ESValue[] arguments) throws EcmaScriptException {
		ESValue retval = null;
		ShipsLog.out.asTrace("Attempting to call " + proc.getName() + " on " + clientObject.getName());
		// Arguments pass through ArgumentsValidator.nonNull first. The form id and the component
		// name go along with the call so the remote side can identify the calling control.
		retval = coProto.executeRemoteProcedure(proc, ArgumentsValidator.nonNull(arguments),  this.getFormId(), componentName);
		return retval;
	}


	public ESValue callInstanceBuiltInMethod(Evaluator evaluator,
			ESObject target, String methodName, int methodNameHash,
			ESValue[] arguments) throws EcmaScriptException {
		ESValue retval = ESNull.theNull;
		int argc = (arguments != null ? arguments.length : 0);

		// The hash is compared first as a cheap filter, and the string check rules out hash
		// collisions.
		if (methodNameHash == ServiceObject.esIMsetTimeoutHash
				&& methodName.equals("setTimeout")) {
			if (argc != 1)
				throw new EcmaScriptException("Wrong number of arguments for: "
						+ methodName);

			if (!(arguments[0] instanceof ESNumber))
				throw new EcmaScriptException(
						"Excpected an integer for: " + methodName
								+ " parameter");

			// The script number is truncated to a long. For example, setTimeout(1500.9) sets 1500.
			coProto
					.setTimeout((long) ((ESNumber) arguments[0])
							.doubleValue());
			retval = ESNull.theNull;

		} else if (methodNameHash == ServiceObject.esIMpostEventHash
				&& methodName.equals("postEvent")) {

			// A postEvent call with any other argument shape caches nothing and still returns
			// null.
			if (argc == 1
					&& arguments[0] instanceof IEcmascriptEvent) {

				GtEvaluator gte = (GtEvaluator) evaluator;
				gte.getKernelSession().cacheEvent(
						(IEcmascriptEvent) arguments[0]);
				retval = ESNull.theNull;
			}
		} else
			retval = super.callInstanceBuiltInMethod(evaluator, target, methodName,
					methodNameHash, arguments);
		return retval;
	}

	public RemoteObjectConstructor getConstructor() {
		// Casts the prototype's constructor to RemoteObjectConstructor; getRemoteProcedure relies
		// on the same cast.
		return ((RemoteObjectConstructor) coProto.getConstructor());
	}


	public ESValue callProcedure(String procedure, ESValue[] args) throws EcmaScriptException {
		// Resolves the name through the remote object constructor, then takes the same path as the
		// RemoteProcedure overload.
		return callProcedure(getRemoteProcedure(procedure), args);
	}


	public RemoteProcedure getRemoteProcedure(String procedureName) {
		return ((RemoteObjectConstructor) coProto.getConstructor())
				.findRemoteProcedure(procedureName);
	}

	protected void setCoProto(ClientObjectPrototype coProto) {
		this.coProto = coProto;
	}
}
