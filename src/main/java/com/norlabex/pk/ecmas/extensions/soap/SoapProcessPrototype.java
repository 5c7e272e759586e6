/*
 * Handles SOAP and SAP requests for a SOAP process by resolving the operation to a local procedure
 * or a child process. A SAP event runs a procedure at once with its TID and raw XML. A SOAP event
 * is decoded into a request, and its arguments come from the decoder. A procedure handler runs and
 * is encoded straight into the event's response. A process handler instead stores the arguments
 * and attaches a child reference to the event. The engine is then expected to call
 * evaluateAssignments, then setResults or setException, and finally setEventResponse, which
 * encodes whatever those calls left in the shared fields.
 */
package com.norlabex.pk.ecmas.extensions.soap;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.MessageNameMapping;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.Referenceable;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.SOAPProcess;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.sap.SapEvent;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.ISoapEvent;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.StringToTypeConvertor;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.soap.codec.ISoapDecoder;
import com.norlabex.pk.ecmas.extensions.soap.codec.ISoapEncoder;
import com.norlabex.pk.ecmas.extensions.soap.codec.ISoapRequest;
import com.norlabex.pk.ecmas.extensions.soap.codec.SoapCodecException;
import com.norlabex.pk.ecmas.extensions.soap.codec.SoapDecoderFactory;
import com.norlabex.pk.ecmas.extensions.soap.codec.SoapEncoderFactory;
import com.norlabex.pk.nav.ChildReference;
import com.norlabex.systemProperties.SystemProperties;

public class SoapProcessPrototype extends ProcessDefinitionPrototype implements IEventTranslator {
	private static final long serialVersionUID = 179768222840752044L;
	/**
	 * Decoded request arguments, copied here for a process handler and returned by
	 * evaluateAssignments; null until a mapped process request has been prepared.
	 */
	private ESValue[] processArguments;
	/**
	 * Result values stored by setResults and encoded later by setEventResponse.
	 */
	private ESValue[] processResults;
	/**
	 * Set through setException; when non-null, setEventResponse writes a SERVER fault instead of
	 * encoding results.
	 */
	private GTXException soapException;

	public SoapProcessPrototype() {
	}

	public SoapProcessPrototype(
		SoapProcessConstructor constructor,
		ESObject prototype,
		Evaluator evaluator,
		ESValue[] arguments)
		throws EcmaScriptException {
		super(constructor, prototype, evaluator, arguments);
	}

	public SoapProcessPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype#getTypeConvertor()
	 */
	protected StringToTypeConvertor getTypeConvertor() {
		// When this property reads true, the superclass convertor is used; otherwise the shared
		// StringToTypeConvertor instance is returned.
		boolean xsd = SystemProperties.getValueAsBoolean("kernel.backwardsCompatibility.disableXSDValidation");
		if (!xsd) {
			return StringToTypeConvertor.getInstance();
		} else {
			return super.getTypeConvertor();
		}
	}

	public final SOAPProcess getSoapProcess() {
		return (SOAPProcess) getTypeDefinition();
	}

	public IEcmascriptEvent translateEvent(IEvent postedEvent) {
		// SAP events are answered synchronously inside handleSAPMessage, so no ECMAScript event is
		// produced.
		if (postedEvent instanceof SapEvent) {
			handleSAPMessage((SapEvent) postedEvent);
			return null;
		}

		// Any event that is not a SapEvent is treated as a SOAP event.
		ISoapEvent soapEvent = (ISoapEvent) postedEvent;
		SOAPProcess soapProcess = getSoapProcess();

		SoapDecoderFactory soapDecoderFactory = new SoapDecoderFactory();
		ISoapDecoder soapDecoder = soapDecoderFactory.createSoapDecoder(this);
		ISoapMessageResponse eventResponse =
			((GtEvaluator) getEvaluator()).getKernelSession().getSoapMessageResponse();

		try {
			ISoapRequest request = soapDecoder.parseRequest(soapProcess, soapEvent);
			ShipsLog.out.asTrace(
				"SPP000",
				soapProcess.getName(),
				request.getOperationName(),
				"SOAP process {0} is handling {1} SOAP request");
			// The handler must be attached before argument parsing, since parseArguments receives
			// only the request.
			Referenceable handler = generateHandler(soapProcess, request.getOperationName(), eventResponse);

			request.setHandler(handler);
			ESValue[] arguments = soapDecoder.parseArguments(request);

			eventResponse = executeRequest(soapEvent, request, arguments, eventResponse);
		}

		catch (SoapCodecException soapException) {
			// Codec failures carry their own fault actor, while any other failure is reported as a
			// CLIENT fault.
			handleException(eventResponse, soapException, soapException.getActor());
		}

		catch (Exception extension) {
			handleException(eventResponse, extension, "CLIENT");
		}

		// The response is attached in every case, so a failed decode still returns its fault text;
		// the method itself always returns null.
		soapEvent.setSoapMessageResponse(eventResponse);
		return null;
	}

	private void handleException(ISoapMessageResponse eventResponse, Exception exception, String faultActor) {
		ShipsLog.out.asError(exception);
		String errorMsg = exception.getMessage();
		if (errorMsg == null) {
			errorMsg = "Error parsing SOAP request";
		}
		eventResponse.setErrorString(errorMsg);
		eventResponse.setFaultActor(faultActor);
	}

	private void handleSAPMessage(SapEvent sapEvent) {
		SOAPProcess soapProcess = getSoapProcess();
		ISoapMessageResponse eventResponse =
			((GtEvaluator) getEvaluator()).getKernelSession().getSoapMessageResponse();
		// The SAP action names the procedure or process to look up.
		String procedureToRun = sapEvent.getSapAction();

		Referenceable handler = generateHandler(soapProcess, procedureToRun, eventResponse);
		String tid = sapEvent.getTID();
		String sapMessage = sapEvent.getSoapMessage();
		ESString sapXML = new ESString(sapMessage);
		ESString esTid = null;

		ESValue[] arguments = null;
		// With a TID the procedure receives two arguments, TID then XML, and without one it
		// receives only the XML string.
		if (tid != null) {
			esTid = new ESString(tid);
			arguments = new ESValue[] { esTid, sapXML };
		} else {
			arguments = new ESValue[] { sapXML };
		}

		try {
			// The handler is cast inside the try, so a non-procedure handler also ends up in the
			// error body below.
			ESValue theResult = callInstanceProcedure((Procedure) handler, arguments);
			eventResponse.setBodyContents(theResult.toString());
		}

		catch (Exception e) {
			// Failures are reported in the body text rather than through the fault fields used for
			// SOAP requests.
			eventResponse.setBodyContents("Error occurred while handling request: " + e.getMessage());
		}

		sapEvent.setSoapMessageResponse(eventResponse);
	}

	private ISoapMessageResponse executeRequest(
		ISoapEvent soapEvent,
		ISoapRequest request,
		ESValue[] arguments,
		ISoapMessageResponse eventResponse) {
		Referenceable handler = request.getHandler();
		String operationName = request.getOperationName();

		// Procedures run immediately and fill the response now, while processes are only scheduled
		// here and answered later in setEventResponse.
		if (handler instanceof Procedure) {
			executeProcedureRequest(request, arguments, eventResponse, (Procedure) handler);
		} else if (handler instanceof ProcessDefinition) {
			prepareMappedProcessRequest(soapEvent, arguments, eventResponse, operationName);
			// The namespace is kept on the event because setEventResponse needs it to encode the
			// process results.
			soapEvent.setWSDLNamespaceURI(request.getNamespaceURI());
		} else {
			eventResponse.setErrorString("SOAP Process cannot handle request: " + operationName);
		}

		return eventResponse;
	}

	private void executeProcedureRequest(
		ISoapRequest request,
		ESValue[] arguments,
		ISoapMessageResponse eventResponse,
		Procedure handler) {
		try {
			ESValue theResult = callInstanceProcedure(handler, arguments);
			ISoapEncoder soapEncoder = new SoapEncoderFactory().createSoapEncoder(getSoapProcess(), (GtEvaluator)getEvaluator());
			String responseMessageName = lookupResponseMessageName(getSoapProcess(), handler.getName());
			// A missing mapping leaves responseMessageName null, and that null is passed to the
			// encoder as is.
			SoapResult result = soapEncoder.createSOAPResult(request, theResult, responseMessageName);
			eventResponse.setBodyContents(result.soapResult);
		}

		catch (GTXException gte) {
			// A script-level GTXException is reported as a CLIENT fault, while any other exception
			// is reported as SERVER.
			createSoapFault(eventResponse, gte, "CLIENT");
		}

		catch (Exception e) {
			ShipsLog.out.asError(e);
			Throwable cause = e.getCause();
			String detailedcause = "";
			// For example, a message "Bad value" with a cause message "overflow" becomes "Bad
			// value - overflow".
			if (cause != null) {
				detailedcause = " - " + cause.getMessage();
			}
			String errorMessage = e.getMessage() + detailedcause;
			eventResponse.setErrorString(errorMessage);

			eventResponse.setFaultActor("SERVER");
		}
	}

	private void createSoapFault(ISoapMessageResponse eventResponse, GTXException gte, String soapActor) {
		eventResponse.setFaultActor(soapActor);
		// A script engine failure has no user-facing text, so only a generic message is sent and
		// the detail goes to the log.
		if (gte.getCause() instanceof EcmaScriptException) {
			// Not nice, but we don't have anything top level to report with
			eventResponse.setErrorString("An exception has been thrown during processing - see log file for details");
			return;
		}

		// If an ExceptionDP was thrown, use the text from it
		IESException exceptionThrown = gte.getException();
		String errorMessage = null;
		if (exceptionThrown instanceof ExceptionDefinitionPrototype) {
			ExceptionDefinitionPrototype exceptionDP = (ExceptionDefinitionPrototype) exceptionThrown;
			// For example, an exception definition named Timeout with message "no reply" yields
			// "Timeout: no reply".
			errorMessage = exceptionDP.getName() + ": " + exceptionDP.getErrorMessage();
		}
		// No error code found, use some generics
		if (errorMessage == null) {
			errorMessage = "Unhandled Exception thrown within: " + getCurrentPath() + " - " + gte.getMessage();
		}

		eventResponse.setErrorString(errorMessage);
	}

	private void prepareMappedProcessRequest(
		ISoapEvent soapEvent,
		ESValue[] arguments,
		ISoapMessageResponse eventResponse,
		String operationName) {
		// The arguments are copied into the shared field that evaluateAssignments returns when the
		// child process starts.
		processArguments = new ESValue[arguments.length];
		System.arraycopy(arguments, 0, processArguments, 0, arguments.length);
		ChildReference childReference = getChildReference(operationName);
		// The event receives the reference even when it is null, so no process is run for an
		// unknown operation.
		soapEvent.setProcessToRun(childReference);
		if (childReference == null) {
			eventResponse.setErrorString("SOAP Process cannot handle request: " + operationName);
		}
	}

	private Referenceable generateHandler(SOAPProcess soapProcess, String methodName, ISoapMessageResponse eventResponse) {
		Referenceable handler = null;
		// firstly look for a local procedure
		handler = this.getConstructor().findInstanceProcedure(methodName);

		if (handler != null) {
			// A found procedure is passed through the incremental loader before use.
			handler = IncrementalLoader.loadProcedure(soapProcess, (Procedure) handler);
		}

		// otherwise look for a process of that name
		else {
			handler = findProcess(soapProcess, methodName);
		}
		// The result is null when neither a procedure nor a process matches.
		return handler;
	}

	private ChildReference getChildReference(String processName) {
		ProcessDefinition childDefinition = findProcess(getSoapProcess(), processName);

		if (childDefinition == null)
			return null;

		// A minimal child process is assembled in memory with no transitions, pointing at the
		// resolved definition.
		ChildProcess childProc = new ChildProcess();
		ProcessDefinitionReference pdr = new ProcessDefinitionReference();

		childProc.setName(processName);
		pdr.setName(processName);
		pdr.setObject(childDefinition);
		childProc.setProcessDefinition(pdr);
		childProc.setTransitions(new Transition[0]);
		try {
			ChildReference childReference =
				new ChildReference(childProc, this, (IEcmascriptInterpreter) getEvaluator());
			// The new child hangs under this prototype's own child reference and runs on that
			// reference's thread identifier.
			childReference.setParent(getChildReference());
			childReference.setThreadIdentifier(getChildReference().getThreadIdentifier());
			return childReference;
		} catch (Exception e) {
			// Construction failures are logged and mapped to null, which the caller reports as an
			// unhandled operation.
			ShipsLog.out.asError("Cannot create child reference for process: " + processName);
			ShipsLog.out.asError(e);
			return null;			
		}

	}

	private ProcessDefinition findProcess(ProcessDefinition process, String childName) {
		GtEvaluator eval = (GtEvaluator) getEvaluator();
		TypeDefinition td = eval.lookupProcess(childName, process);
		// A type definition that is not a process counts as not found. The process is validated,
		// so its parameters name their instance fields before the request is decoded into them.
		if (td instanceof ProcessDefinition)
			return (ProcessDefinition) Locator.getInstance().validateDefinition(td);

		return null;
	}

	public void setResults(Result[] results, ESValue[] values) throws EcmaScriptException {
		// The Result descriptors are ignored; only the values are kept for encoding.
		processResults = values;
	}

	public void setEventResponse(ISoapEvent event) {
		try {
			// Only events scheduled as mapped process requests need a response built here, since
			// procedure requests were answered in translateEvent.
			if (event.getProcessToRun() != null) {
				ISoapEncoder soapEncoder = new SoapEncoderFactory().createSoapEncoder(getSoapProcess(), (GtEvaluator)getEvaluator());
				ProcessDefinition process = event.getProcessToRun().getProcessDefinition();
				String responseMessageName =
					lookupResponseMessageName(getSoapProcess(), process.getName());
				SoapResult result = null;
				if (soapException == null) {
					result =
						soapEncoder.createSOAPResult(
							process,
							processResults,
							event.getWSDLNamespaceURI(),
							responseMessageName);
					event.getSoapMessageResponse().setBodyContents(result.soapResult);
				} else {
					createSoapFault(event.getSoapMessageResponse(), soapException, "SERVER");
				}
			}

		}

		catch (SoapCodecException soapException) {
			ShipsLog.out.asError(soapException);
			// The fault text joins the codec message and its cause with " : ", and the actor comes
			// from the exception.
			event.getSoapMessageResponse().setErrorString(
				soapException.getMessage() + " : " + soapException.getCause());
			event.getSoapMessageResponse().setFaultActor(soapException.getActor());
		}

		catch (EcmaScriptException ecmaException) {
			ShipsLog.out.asError(ecmaException);
			event.getSoapMessageResponse().setErrorString(
				"An error occurred whilst generating the SOAP response: " + ecmaException.getMessage());
		}
	}

	private String lookupResponseMessageName(SOAPProcess soapProcess, String methodName) {
		String responseMessageName = null;
		MessageNameMapping[] messageMappins = soapProcess.getMessageMappingss();
		// Mappings with an empty operation name are skipped; if several match, the last one wins.
		for (int i = 0; i < messageMappins.length; i++) {
			MessageNameMapping msgNameMapping = messageMappins[i];
			if (!msgNameMapping.getOperationName().equals("")
				&& msgNameMapping.getOperationName().equals(methodName)) {
				responseMessageName = msgNameMapping.getResponseMessageName();

			}
		}
		return responseMessageName;
	}

	public ESValue[] evaluateAssignments(ParameterAssignment[] parameterAssignments)
		throws EcmaScriptException {
		// use the parameters converted from the SOAP request instead of evaluating the assignments
		return processArguments;
	}

	public void setException(GTXException exceptionThrown) {
		soapException = exceptionThrown;
	}

}
