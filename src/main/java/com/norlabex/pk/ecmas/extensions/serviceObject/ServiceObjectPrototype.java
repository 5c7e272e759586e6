package com.norlabex.pk.ecmas.extensions.serviceObject;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.snolist.GtMarshalException;
import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.snolist.GtMarshalOutBuffer;
import com.norlabex.api.so.GtClientRequest;
import com.norlabex.api.so.GtRequestException;
import com.norlabex.api.so.IBrokerSession;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RemoteData;
import com.norlabex.common.bpd.base.RemoteEvent;
import com.norlabex.common.bpd.base.RemoteEventProcedure;
import com.norlabex.common.bpd.base.RemoteProcedure;
import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.so.SOEvent;
import com.norlabex.pk.comms.BrokerSession;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.extensions.AbstractProperty;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.EventDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ReadOnlyProperty;
import com.norlabex.pk.ecmas.extensions.RemoteObjectPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.systemProperties.SystemProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * ServiceObjectPrototype processes events and procedures defined.
 * <p>
 * Procedure result are managed by the parent RemoteObjectPrototype.
 */
public class ServiceObjectPrototype extends RemoteObjectPrototype implements IEcmascriptObject, IEventTranslator {
	private static final long serialVersionUID = 4221643997553050054L;
	private static final String THROW_BROKER_EXCEPTIONS = "kernel.backwardsCompatibility.throwBrokerExceptions";

	// The process that owns this object
	private IEcmascriptProcess owningProcess;

	//An empty array of ESValues
	public final static ESValue[] noArgs = new ESValue[0];

	/**
	 * Create a ECMAScript wrapper for a RemoteObjectPrototype.
	 * 
	 * @param constructor Constructor for this object.
	 * @param prototype Object Prototype.
	 * @param evaluator ESEvaluator instance for this object.
	 * @param arguments ESValue array of arguments.
	 * @throws EcmaScriptException
	 */
	public ServiceObjectPrototype(ServiceObjectConstructor constructor, ESObject prototype, Evaluator evaluator, ESValue[] arguments) throws EcmaScriptException {
		super(constructor, prototype, evaluator, arguments);

		// Events translated by this object are assigned to the process that was calling when it
		// was constructed.
		owningProcess =  kernelSession.getCallingEcmaProcess();
		BrokerSession brokerSession = (BrokerSession)getBrokerSession();
		// Without a broker session the object is only logged, not registered, and gets no broker
		// events.
		if (brokerSession != null) {
			brokerSession.setEvaluator((GtEvaluator)evaluator);
			brokerSession.newSOInstance(this, constructor.getTypeDefinition().getName());
		} else
			ShipsLog.out.asWarning("No Broker to register with");
	}

	public ServiceObjectPrototype(ESObject prototype, Evaluator e) {
		super(prototype, e);
	}

	public ServiceObjectPrototype() {
	}

	/**
	 * BrokerSession wrapper.  Returns the kernel session's broker session.
	 */
	public IBrokerSession getBrokerSession() {
		return kernelSession.getBrokerSession();
	}

	/**
	 * Translate an event.
	 *
	 * @params  the event from the broker.
	 * @returns an IEcmascriptEvent that is handle by the system.
	 * @exception EcmaScriptException can be thrown by an event callback.
	 */
	@Override
	public IEcmascriptEvent translateEvent(IEvent postedEvent) throws EcmaScriptException {
		SOEvent soEvent = (SOEvent) postedEvent;

		// A broker-side error short-circuits translation: an error event is returned instead, with
		// ID 0, and it is null if none could be created.
		if (soEvent.getErrorMessage() != null) {
			ShipsLog.out.asWarning(soEvent.getErrorMessage());
			EventDefinitionPrototype soErrorEvent = createSOErrorEvent(soEvent.getObjectName(), soEvent.getEventName(), 0, soEvent.getErrorMessage());
			if (soErrorEvent != null) {
				soErrorEvent.setProcess(owningProcess);
			}
			return soErrorEvent;
		}

		ESValue[] noArgs = new ESValue[0];
		String eventName = null;

		// ASCII events carry only an ID. The resolved name is written back so later reads, such as
		// the trace below, see it. An unknown ID gives a null name and ends in the not-found path.
		if (soEvent.getIsAscii()) {
			//Need to find the events name from the ID
			eventName = findRemoteEvent(soEvent.getEventID());
			soEvent.setEventName(eventName);
		} else {
			eventName = soEvent.getEventName();
		}

		// Set before decoding so that error events fired while decoding report this event's ID.
		currentID = soEvent.getEventID();

		ShipsLog.out.asTrace("Handling event " + soEvent.getEventName() + " id " + soEvent.getEventID() + " for " + soEvent.getObjectName());

		EventDefinition eventDefinition = findEventDefinition(eventName);
		if (eventDefinition != null) {
			EventDefinitionPrototype event = (EventDefinitionPrototype) getGtEvaluator().newInstance(eventDefinition, noArgs);
			if (soEvent.getIsAscii()) {
				// handle ASCII event
				try {
					// The ASCII reply is read into remoteObjectService rather than into event
					// fields. A marshal failure fires an error event, but the event is still
					// returned.
					AsciiReplyReader.getAsciiReply(soEvent.getAsciiInBuffer(), remoteObjectService);
				} catch (GtMarshalException e) {
					fireErrorEvent(getObjdef().getName(), null, currentID, e.getMessage());
				} catch (ServiceObjectException e) {
					fireErrorEvent(getObjdef().getName(), null, currentID, e.getMessage());
				}
			} else {
				RecordDefinition.InstanceFields fields = eventDefinition.getInstanceFields();
				// A definition with no instance fields yields an event with no fields set.
				int numberOfFields = (fields == null) ? 0 : fields.getNumberFields();
				ESValue[] args = new ESValue[numberOfFields];
				for (int i = 0; i < numberOfFields; i++) {
					ESValue esv = null;
					esv = fieldDefinitionFromBuffer(soEvent.getEventName(), soEvent.getInBuffer(), fields.getField(i), null);
					args[i] = esv;
					event.setField(fields.getField(i).getName(), esv);
				}
			}
			event.setProcess(owningProcess);
			event.setSource(this);
			return event;
		}

		// Callers must handle null for an unknown event name or ID.
		ShipsLog.out.asError("Could not find event: " + soEvent.getObjectName() + "." + eventName + " id " + soEvent.getEventID());
		return null;
	}
     /*
     @see RemoteObjectPrototype.fireErrorEvent
     */
	@Override
	protected void fireErrorEvent(String className, String methodName, int methodID, String reason) {
		// The property is read on every call. When true, a script BrokerException is thrown
		// instead of the parent's error event, so the caller never resumes normally.
		if (shouldThrowBrokerException()) {
			Map properties = new HashMap();
			properties.put("className", className);
			properties.put("methodName", methodName);
			properties.put("methodID", ESNumber.valueOf(methodID));
			// A null reason becomes an empty string in the properties but is passed unchanged as
			// the message.
			properties.put("reason", reason != null ? reason : "");
			throw ExceptionService.createException("BrokerException",
					reason,
					(GtEvaluator) getEvaluator(),
					null,
					null,
					properties);
		} else {
			super.fireErrorEvent(className, methodName, methodID, reason);
		}
	}
	private boolean shouldThrowBrokerException() {
		return SystemProperties.getInstance().getValueAsBoolean(THROW_BROKER_EXCEPTIONS);
	}
     /*
     @see RemoteObjectPrototype.findRemoteEventProcedure
     Given a RemoteEvent or RemoteProcedure name return its
     RemoteEventProcedure, or null if none matches.
     */
	public RemoteEventProcedure findRemoteEventProcedure(String procName) {
		// Events are searched before procedures, so an event shadows a procedure with the same
		// name. The first match wins.
		RemoteEvent[] remEvent = getRemoteEvents();
		RemoteProcedure[] remProc = getRemoteProcedures();
		for (int i = 0; i < remEvent.length; i++) {
			EventDefinitionReference edr = remEvent[i].getEvent();
			String eventName = edr.getName();
			if (eventName.equals(procName)) {
				return remEvent[i].getEventProcedure();
			}
		}

		for (int i = 0; i < remProc.length; i++) {
			if (remProc[i].getName().equals(procName)) {
				return remProc[i].getEventProcedure();
			}
		}
		return null;
	}
     /*
     Find an event definition by name; null if the name is null or not found.
     */
	public EventDefinition findEventDefinition(String eventName) {
		if (eventName != null)
			return findEventDefinition(eventName, eventName.hashCode());
		else
			return null;
	}
	/*
	 Find an event definition among the inner types by name and name hash.
	 */
	public EventDefinition findEventDefinition(String eventName, int namehash) {
		TypeDefinition[] inners = getServiceObjdef().getInnerTypes();

		if (inners != null)
			for (int i = 0; i < inners.length; i++) {
				if (inners[i] instanceof EventDefinition) {
					EventDefinition ed = (EventDefinition) inners[i];
					String name = ed.getName();
					int hash = ed.getNameHash();
					// The hash is a cheap filter before the name compare. A hash inconsistent with
					// getNameHash never matches, even for equal names.
					if (namehash == hash && eventName.equals(name))
						return ed;
				}
			}
		return null;
	}
    /*
    Find the event ID mapping to its event name.
     */
	public String findRemoteEvent(int id) {
		// The first event with this ID wins. The result is null when there are no events, no
		// match, or the match has no event reference.
		RemoteEvent[] events = getRemoteEvents();

		if (events != null) {
			for (int i = 0; i < events.length; i++) {
				RemoteEvent remEvent = events[i];
				if (remEvent.getEventID() == id) {
					EventDefinitionReference edr = remEvent.getEvent();
					if (edr != null)
						return edr.getName();
				}
			}
		}

		return null;
	}

	public RemoteEvent[] getRemoteEvents() {
		return getServiceObjdef().getRemoteEvents();
	}

	public RemoteData[] getRemoteDatas() {
		return getServiceObjdef().getRemoteDatas();
	}

	public RemoteProcedure[] getRemoteProcedures() {
		return getServiceObjdef().getRemoteProcedures();
	}

	/**
	 * Fetch an instance property by hash value and name.
	 *
	 * @param propertyName String name of property being fetched.
	 * @param hash fasted compare value for the property name.
	 * @returns a ESValue representing the property.  ESUndefined if the name not found.
	 * @exception EcmaScriptException can be thrown by collection.
	 */
	@Override
	protected AbstractProperty findInstanceProperty(String propertyName, int hash) throws EcmaScriptException {
		// "event" is read-only and evaluated on each read, so it yields the evaluator's current
		// event at that moment, not a snapshot.
		if (hash == ServiceObject.esIFeventHash && propertyName.equals("event")) {
			return new ReadOnlyProperty(propertyName) {

				@Override
				public ESValue getValue() throws EcmaScriptException {
					return (ESValue) ServiceObjectPrototype.this.getGtEvaluator().getCurrentEvent();
				}
			};
		} else {
			return super.findInstanceProperty(propertyName, hash);
		}
	}

	public ESValue callProcedure(RemoteProcedure proc, ESValue[] unvalidatedArguments, int oid) throws EcmaScriptException {
		IBrokerSession brokerSession = kernelSession.getBrokerSession();
		ESValue retval = ESUndefined.theUndefined;
		ESValue[] arguments = ArgumentsValidator.nonNull(unvalidatedArguments);
		ServiceObject so = getServiceObjdef();
		String soName = so.getName();

		try {
			// ASCII procedures go through ServiceObjectRequester, and the call always returns
			// undefined. Binary ones marshal arguments, send, and unmarshal the reply.
			if (so.getIsAscii()) {
				new ServiceObjectRequester().makeRequest(proc, arguments,remoteObjectService);
			} else {
				GtClientRequest request = new GtClientRequest(soName, proc.getName(), brokerSession, oid);
				GtMarshalOutBuffer out = request.getOutBuffer();
				setOutputBuffer(out, proc, arguments);
				// so.getIsAscii() is always false in this branch.
				GtMarshalInBuffer in = request.makeRequest(isOneWay(proc), so.getIsAscii(), timeout);
				retval = getProcedureResult(in, proc, arguments);
			}
		} catch (GtBrokerException e) {
			// Transport and marshal failures report the procedure ID. Cast and service-object
			// failures below report currentID instead. Unless fireErrorEvent throws, the result
			// stays undefined.
			fireErrorEvent(so.getName(), null, proc.getProcedureID(), e.getMessage());
		} catch (GtRequestException e) {
			fireErrorEvent(so.getName(), null, proc.getProcedureID(), e.getMessage());
		}catch (GtMarshalException e) {
			fireErrorEvent(so.getName(), null, proc.getProcedureID(), e.getMessage());
		} catch (ClassCastException e) {
			fireErrorEvent(so.getName(), null, currentID, e.getMessage());
		} catch (ServiceObjectException e) {
			fireErrorEvent(so.getName(), null, currentID, e.getMessage());
		} catch (java.lang.UnsatisfiedLinkError e) {
			// A missing native broker library is reported as an error event rather than propagated
			// as an Error.
			fireErrorEvent(so.getName(), null, proc.getProcedureID(), "Failed to execute procedure - couldn't load GTBrokerSession.dll");
		}
		return retval;
	}

	/**
	 * Call to execute an instance method provided by derived classes.
	 *
	 * @param evaluator Evaluator for the context.
	 * @param target ESObject to execute the method against.
	 * @param functionName name of the method.
	 * @param hash hash value for functionName.
	 * @param arguments array of ESValues
	 * @returns a javascript return value.
	 */
	@Override
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
		ESValue retval = null;
		int argc = (arguments != null) ? arguments.length : 0;

		if (hash == ServiceObject.esIMsetTimeoutHash && functionName.equals("setTimeout")) {
			if (argc != 1) {
				throw new EcmaScriptException("Wrong number of arguments for: " + functionName);
			} else if (!(arguments[0] instanceof ESNumber)) {
				throw new EcmaScriptException("Excpected an integer for: " + functionName + " parameter");
			} else {
				// The number is truncated toward zero, for example 2.9 becomes 2.
				timeout = (long) ((ESNumber) arguments[0]).doubleValue();
				retval = ESNull.theNull;
			}
		} else if (hash == ServiceObject.esIMpostEventHash && functionName.equals("postEvent")) {
			// Cache the posted event with the kernel session
			if (arguments.length == 1 && arguments[0] instanceof IEcmascriptEvent) {
				// Anything other than a single event argument is ignored, and the call still
				// returns null.
				kernelSession.cacheEvent((IEcmascriptEvent) arguments[0]);
			}
			retval = ESNull.theNull;
		} else {
			retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
		}
		return retval;
	}

	/**
	 * ServiceObject Wrapper for procedures.  Call another method with unspecified id.
	 */
	@Override
	public ESValue callProcedure(RemoteProcedure proc, ESValue[] arguments) throws EcmaScriptException {
		// currentID is set so that cast and service-object failures report this procedure's ID. An
		// oid of -1 means no specific object ID.
		currentID = proc.getProcedureID();
		return callProcedure(proc, arguments, -1);
	}

}
