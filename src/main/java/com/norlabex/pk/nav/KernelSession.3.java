package com.norlabex.pk.nav;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import com.norlabex.api.so.IBrokerSession;
import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.Parameter;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.client.soap.SapMessageResponse;
import com.norlabex.common.client.soap.SoapMessageResponse;
import com.norlabex.common.comms.broker.BrokerEvent;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.common.metrics.IMetricProvider;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspEvent;
import com.norlabex.pk.bpd.runtime.FontString;
import com.norlabex.pk.comms.BrokerSession;
import com.norlabex.pk.ecmas.common.GTXError;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IAffirmationResponseEvent;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventHandler;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.common.ISoapEvent;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.common.ProcessingTypeState;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.soap.SoapProcessPrototype;
import com.norlabex.pk.kdi.DebuggerSession;
import com.norlabex.pk.kdi.stack.IKernelStack;
import com.norlabex.pk.runtime.Question;
import com.soltedex.aspects.IAspectManagerListener;
import java.io.Serializable;
import java.util.List;

public class KernelSession implements IKernelSession, Serializable, ModificationListener, IAspectManagerListener
{
	// Upper bound of broker timeout a stateless session will wait for receiving/getting a broker response
	private long statelessSessionBrokerTimeout = 0;
	private IMetricProvider metricProvider;
	private boolean metricLoggingEnabledAndInstantiated = false;
	private IBrokerSession brokerSession;
	private DebuggerSession debuggerSession = null;

	/**
	 * Returns the index of the first parameter whose name equals name, or -1 when none does,
	 * including for an empty array.
	 */
	private static int getParameterIndex(Parameter[] params, String name)
	{
		int index = -1;
		for (int i = 0; i < params.length; i++)
		{
			Parameter aParam = params[i];
			if (aParam.getName().equals(name))
			{
				index = i;
				break;
			}
		}

		return index;
	}
	public IEcmascriptInterpreter interpreter;
	protected ProcessTree processTree;

	private final EventQueue eventQueue;
	private final EventQueue tempQueue;
	private boolean sessionExited = false;

	private String sessionID = null;


	private ProcessingTypeState state;

	private boolean recovering;
	private TestResults testResultsObject;
	private ISoapMessageResponse soapResponseObject;
	private ESValue[] finalResultValues;
	private Result[] finalResults;

	private String resultError;

	@Override
	public void setClientInterface(IClient forClient)
	{
		// A null client is ignored and leaves the interpreter's current client in place; locales
		// and font tags are sent before the interpreter gets the client.
		if (null != forClient)
		{
			forClient.setLocales(BusinessProcess.getBusinessProcess().getGTLocales());

			FontString.sendQuestionAreaFontTags(forClient, forClient.getPlatformName());
			interpreter.setClientInterface(forClient);
		}
	}

	private void sendScriptingError(final Exception e, final int lineNumber)
	{
		final IClient client = interpreter.getClientInterface();
		if (null != client)
		{
			// 999 is passed as the error code; callers pass -1 when no line number is known.
			client.sendError(e.getLocalizedMessage(), "Scripting Error", 999, "User Code", lineNumber);
		}
		ShipsLog.out.asError(e);
	}

	@Override
	public TestResults getTestResultsObject() {
		return testResultsObject;
	}

	@Override
	public void newTestResultsObject() {
		testResultsObject = new TestResults();
	}

	@Override
	public ISoapMessageResponse getSoapMessageResponse() {
		return soapResponseObject;
	}

	@Override
	public void newSoapMessageResponse() {
		soapResponseObject = new SoapMessageResponse();
	}

	@Override
	public void newSapMessageResponse() {
		soapResponseObject = new SapMessageResponse();
	}

	@Override
	public boolean handleNextEvent(final IEventHandler handler, final long timeout) {
		while (!sessionExited) {
			IEvent event = null;
			boolean canContinue = true;
			waitForEvent:
			if (interpreter.getClientInterface() != null) {
				do {

					if (!canContinue) break waitForEvent;

					//See if we already have an affirmation response
					IEvent e = null, eTemp = null;

					boolean affResponse = false;

					//See if there are any events in the queue pending
					if (!clientEventQueue.isEmpty()) {
						//Go through the event queue and look for an affirmation response. Also ensure that we maintain all events

						while (!clientEventQueue.isEmpty()) {
							// Drain every pending client event into tempQueue so the queue can be
							// scanned; e keeps the last affirmation response seen, so when several
							// are queued only that one survives.
							eTemp = clientEventQueue.getNextEvent();
							tempQueue.postEvent(eTemp);
							if (eTemp instanceof IAffirmationResponseEvent) {
								affResponse = true;
								e = eTemp;
							}
						}

						// Refill clientEventQueue with the non-affirmation events in their
						// original order; affirmation responses are left out here and only e is
						// put back below.
						while (!tempQueue.isEmpty()) {
							eTemp = tempQueue.getNextEvent();
							if (!(eTemp instanceof IAffirmationResponseEvent))
								clientEventQueue.postEvent(eTemp);
						}

						//We found an affirmation event - post it to the front so it will be processed immediately
						if (affResponse) {
							clientEventQueue.postEventToFront(e);
						}
					}

					//If the last response was not an affirmation response then wait for the client
					if (!(e instanceof IAffirmationResponseEvent)) {
						ShipsLog.out.asInfo("Waiting for affirmation");
						// Blocks for up to timeout; a false result leaves the labelled block on
						// the next pass and makes the method return false.
						canContinue = interpreter.getClientInterface().waitForNextEvent(timeout);
						ShipsLog.out.asInfo("Affirmation received: " + canContinue);
					}
					else {
						canContinue = false;
						ShipsLog.out.asInfo("canContinue: " + canContinue);
					}
				} while (clientEventQueue.isEmpty());

				event = clientEventQueue.getNextEvent();

				//If there is a valid event and it is an affirmation response then continue
				if (null != event) {
					// canContinue was set false in the affirmation branch only to stop waiting, so
					// it is restored for the event actually taken.
					if (event instanceof IAffirmationResponseEvent) canContinue = true;
					ShipsLog.out.asInfo("Event: " + event.toString());
				}

			}
			// Reached with canContinue false only when waiting for the client failed.
			if (!canContinue) return false;

			if (event == null) continue;


			else {
				//Otherwise send the event to the handler for pre processing
				ShipsLog.out.asInfo("event != null");
				final IEvent returnedEvent = handler.handleEvent(event);

				// A null from the handler ends the loop and the method returns true.
				if (returnedEvent == null) {
					break;
				}

				final IEventTranslator translator = returnedEvent.getEventTranslator();
				if (translator == null) {
					ShipsLog.out.asInfo("translator == null");
					ShipsLog.out.asFatal("KS330", "Event out of sequence: " + returnedEvent.toString());
					sessionExited = true;
					return false;
				}
				IEcmascriptEvent translatedEvent = null;
				try {
					translatedEvent = translator.translateEvent(returnedEvent);

					//If the handler is an instance of Question prototype and the event is not an IAffirmationResponseEvent and this is a GraspEvent, then don't cache yet.
					if ((handler instanceof Question) && !(returnedEvent instanceof IAffirmationResponseEvent) && (returnedEvent instanceof GraspEvent)) {
						ShipsLog.out.asInfo("PopupQuestionPrototype");
						handleEvent(returnedEvent);
					}
					else if (translatedEvent != null) {
						ShipsLog.out.asInfo("cacheEvent");
						cacheEvent(translatedEvent);
					}

					if (translatedEvent instanceof ExitEvent) {
						ShipsLog.out.asInfo("ExitEvent");
						sessionExited = true;
					}
					else if (translatedEvent != null) {
						ShipsLog.out.asDebug("KS100", translatedEvent, "Handle next event cached event [{0}]");
					}
				} catch (final EcmaScriptException ese) {
					ShipsLog.out.asError("KS002", returnedEvent, "Handle next event failed to cache event [{0}]");
					ShipsLog.out.asError(ese);
				}

				// allows the handler to break out of the event loop if necessary.
				if (!handler.continueCheck()) break;
			}
		}
		return true;
	}

	@Override
	public String getResultError() {
		return resultError;
	}

	@Override
	public void setFinalResults(final ESValue[] finalResultValues, final Result[] finalResults) {
		this.finalResultValues = finalResultValues;
		this.finalResults = finalResults;
	}

	@Override
	public ESValue[] getFinalResultValues() {
		return finalResultValues;
	}

	@Override
	public Result[] getFinalResults() {
		return finalResults;
	}

	private ESValue[] initialArgs = new ESValue[0];

	public void setInitialArguments(final ESValue[] initialArgs) {
		this.initialArgs = initialArgs;
	}
	@Override
	public ESValue[] getInitialArguments() {
		return initialArgs;
	}

	/**
	 * Set this session's ID and store it in the session data.
	 * @param sessionID
	 */
	@Override
	public void setSessionID(final String sessionID) {
		this.sessionID = sessionID;
		// The ID is also stored in session data under an internal property key.
		SessionData.setSessionDataProperty("##INTERNAL_PROPERTY##ID", sessionID);
	}

	//This is set to true when processing the event queue
	private boolean processing = false;

	public boolean isProcessing() {
		return processing;
	}

	//Queue of events from the client
	private final EventQueue clientEventQueue = new EventQueue();

	private boolean refreshRequired;

	@Override
	public void handleEvent(final IEvent ev) {
		//Post the event to the client event queue
		clientEventQueue.postEvent(ev);

		//Process the queue
		processQueue();
	}

	@Override
	public void handleEvents(final List<IEvent> events) {

		//Post all events to the client event queue
		for (final IEvent event : events) {
			clientEventQueue.postEvent(event);
		}

		//Process the queue
		processQueue();
	}

	private void processQueue()
	{
		// Cleared per call; weNeedToRefreshClient accumulates into it across every event handled
		// during this call.
		refreshRequired = false;

		// Re-entrant calls made while the queues are being drained only add to clientEventQueue;
		// the outer loop here picks those events up, so they are not processed recursively.
		if (!processing) {
			processing = true;
			try {
				// Each client event is posted and then everything on eventQueue, including events
				// raised while handling it, is run before the next client event is taken.
				while (!clientEventQueue.isEmpty()) {
					postEvent(clientEventQueue.getNextEvent());

					while (!eventQueue.isEmpty()) {
						final IEvent currentEvent = eventQueue.getNextEvent();
						handleEventImpl(currentEvent);
					}
				}
			}
			finally {
				// Reset in finally so an exception does not leave the session refusing all later
				// processing.
				processing = false;
				recovering = false;
			}
		}

		// once the session is no longer active, report the session end and flush the metrics
		if (metricLoggingEnabledAndInstantiated)
		{
			// Runs on every call, including re-entrant ones; the flag is cleared below so the
			// session end is logged and metrics flushed at most once.
			if (!isActive())
			{
				// sessions whose initial process is a "Dashboard" process do not log a session end
				if (getInitialProcess().getProcessDefinitionAddress().indexOf("Dashboard") < 0)
				{
					metricProvider.logSessionEnd(System.currentTimeMillis(), sessionID);
				}
				metricProvider.flush();
				metricLoggingEnabledAndInstantiated = false;
			}
		}
	}

	@Override
	public boolean isActive() {
		return processTree.active();
	}

	@Override
	public BrokerEvent getNextAsyncEvent()
	{
		 BrokerEvent asyncEvent = null;
		 if(brokerSession != null)
		 {
			// Requires the broker session to be a BrokerSession; null results when there is no
			// broker session or no event arrives in time.
			asyncEvent = ((BrokerSession)brokerSession).getNextAsyncEvent(statelessSessionBrokerTimeout);
		 }
		 if(asyncEvent!=null)
		 {
			return asyncEvent;
		 }
		 // Keeps the first recorded error; a timeout does not overwrite an earlier one.
		 if(resultError==null)
		 {
			resultError ="Timed out waiting for an asynch broker event";
		 }
		 return null;
	}
	/**
	 * Handles an event that is pulled off the event queue and marks the
	 * session as exited when it is an exit event.
	 * @param ev
	 */
	private void handleEventImpl(final IEvent ev) {
		runOnEvent(ev);

		// The exit check runs after runOnEvent, so the exit event itself is processed first.
		if (ev != null && ev instanceof ExitEvent) {

			ShipsLog.out.asTrace("KEY", ev.toString(), "Now Exiting session because of {0}");
			sessionExited = true;
			// Notify the debugger session
			if (debuggerSession != null) {
				debuggerSession.onExit();
			}
			return;
		}
	}

	@Override
	public final IMetricProvider getMetricProvider()
	{
		return metricProvider;
	}


	@Override
	public final boolean metricLoggingEnabledAndInstantiated()
	{
		return metricLoggingEnabledAndInstantiated;
	}


	private boolean weNeedToRefreshClient(final IEvent event, final boolean eventHandled)
	{
		// Example: of three events drained in one call, if only the first modifies data, the flag
		// stays set and the refresh happens once, after the third, when both queues are empty.
		refreshRequired |= (eventHandled || event.isDataModificationEvent() || event.hasModifiedData());

		return (refreshRequired && eventQueue.isEmpty() && clientEventQueue.isEmpty());
	}


	private ISoapEvent pendingSoapEvent = null;
	private ChildReference pendingSoapProcess = null;

	private final IKernelStack stack;
	private LookAheadFormFinder finder;

	private void runOnEvent(final IEvent event) {

		// Events that arrive after the process tree has been deactivated are dropped, except a
		// StartExecutionEvent.
		if (processTree.active() || event instanceof StartExecutionEvent) {
			interpreter.incrementModificationNumber();

			boolean eventHandled = true;
			boolean exceptionOcurred = false;
			ProcessTreeNode pTreeNode = null;
			final Evaluator evaluator = (Evaluator)interpreter;
			Object[] startProfile = null;
			String eventSourceLogicalUrl = "";
			try {
				final IEventTranslator translator = event.getEventTranslator();
				if (translator == null) {
					ShipsLog.out.asFatal("KS330", "Event out of sequence: " + event.toString());
					sessionExited = true;
					processTree.deActivate();
					eventHandled = false;
				} else {
					// The form's process becomes the tree's target node before the event is
					// translated.
					if (translator instanceof FormPrototype) {
						final IEcmascriptProcess process = ((FormPrototype) translator).getEventProcessor();
						final ChildReference childReference = process.getChildReference();
						// Associate the event with its process as the target node of the tree
						processTree.setTargetNode(childReference);
					}

					IEcmascriptEvent esEvent = null;
					try {
						esEvent = translator.translateEvent(event);
					} catch (final EcmaScriptException exception) {
						// A GTXException raised while translating a form event is routed
						// to the exception handling node of the form's process.
						if (exception.getOriginatingException() instanceof GTXException) {
							if (translator instanceof FormPrototype) {
								final IEcmascriptProcess process = ((FormPrototype) translator).getEventProcessor();
								final ChildReference childReference = process.getChildReference();
								final ProcessTreeNode handlingNode = getExceptionHandlingNode(childReference, (GTXException) exception.getOriginatingException());
								// If no handling node exists, pTreeNode stays null and the event
								// counts as unhandled.
								if (handlingNode!=null)
								{
									pTreeNode = state.handleProcessException((GTXException) exception.getOriginatingException(), handlingNode);
								}
								eventHandled = false;
							}
						}
					}

					// esEvent is null when translation threw; an exception whose origin is not a
					// GTXException is ignored and the event goes through the branches below.
					if (esEvent != null) {
						final IEcmascriptType source = esEvent.getSource();
						if (source != null && source instanceof ESObject) {
							eventSourceLogicalUrl = ((ESObject)source).getScopedName(((ESObject)source).getESObjectContext());
						}
						else
						{
							eventSourceLogicalUrl = "EVENT";
						}
						if (translator instanceof FormPrototype)
						{
							String formAddress = ((FormPrototype)translator).getTypeDefinition().getLogicalUrl();
							// Example: a form at address A with a source scoped name S gives "A
							// event S"; this string only labels the profile entries.
							eventSourceLogicalUrl = formAddress + " event " + eventSourceLogicalUrl;
						}
 					}
					// The profile end is logged below only when this returns non-null;
					// eventSourceLogicalUrl stays empty if translation gave nothing.
					startProfile = evaluator.logFESIProfileFuncStart(eventSourceLogicalUrl, event.toString());
					if (esEvent != null) {
						boolean internallyActioned = false;
						try {
							final FireResult fireResult = fireEvent(processTree, esEvent);
							pTreeNode = fireResult.process_to_run;
							internallyActioned = fireResult.internally_actioned;
						} catch (final GTXException exception) {
							pTreeNode = state.handleProcessException(exception, getBranchingNode());
							eventHandled = true;
						}
						// Neither a process to run nor an internal action means no handler took
						// the event; clearing eventHandled affects the client refresh.
						if (pTreeNode == null && !internallyActioned) {
							eventHandled = false;
							ShipsLog.out.asTrace("No Handler found for event [" + esEvent + "]");
						} else if (internallyActioned) {
							//If an event was internally actioned, check immediate transitions
							//Not all events set up a reactivation (notably boolean and
							//group conditions) so we need to check before we try to find
							//the diffs

							try {
								pTreeNode = checkImmediateTransitions();
							} catch (final GTXException exception) {
								pTreeNode = state.handleProcessException(exception, pTreeNode);
							}
						}
					} else if (event.isDataModificationEvent() && pTreeNode == null)
					{
						try {
							pTreeNode = checkImmediateTransitions();
						} catch (final GTXException exception) {
							pTreeNode = state.handleProcessException(exception, pTreeNode);
						}
					} else if (event instanceof ISoapEvent) {
						pTreeNode = ((ISoapEvent)event).getProcessToRun();

						//Remember the pending SOAP event and process in case of an exception
						pendingSoapEvent = ((ISoapEvent)event);
						// Kept so the GTXException handler below can pass the exception to this
						// SOAP event's translator; getProcessToRun must return a ChildReference
						// here.
						pendingSoapProcess = (ChildReference)pTreeNode;
					} else if (event instanceof ThrowExceptionEvent) {
						final ThrowExceptionEvent exceptionEvent = (ThrowExceptionEvent)event;

						//Save the calling process in case we have an exception
						pTreeNode = exceptionEvent.getThrowingNode();

						try {
							exceptionEvent.throwException((GtEvaluator) interpreter);
						} catch (final GTXException exception) {
							pTreeNode = state.handleProcessException(exception, pTreeNode);
						}
					} else if (event instanceof AsyncProcWakeGraspEvent) {

						final AsyncProcWakeGraspEvent wakeEvent = (AsyncProcWakeGraspEvent)event;
						//Look through the tree and find the reference to this process
						final ChildReference childReference = wakeEvent.getUpdatedChildRefFromTree(processTree);
						if (childReference != null) {
							//Process any published events
							wakeEvent.processPublishedEventsList(this);
							processTree.setTargetNode(childReference);
							//If an asynch exception occurred then handle it
							final GTXException exception = wakeEvent.getAsyncException();
							pTreeNode = checkImmediateTransitions();
							if (exception != null)
								pTreeNode = state.handleProcessException(exception, childReference);
						}
					}

					if (pTreeNode != null)
						runUntilGuarded(pTreeNode);

				} // translator != null
			} // try
			catch (final GTXError gtxError) {
				final Throwable javaException = gtxError.getError();
				final String fesiTrace = "\n----------\nFESI Trace\n----------\n" + gtxError.getProcessesString() + gtxError.getProceduresString();
				final String javaTrace = "\n----------\nJava Trace\n----------\n" + buildExceptionString(javaException);

				ShipsLog.out.asFatal("KS000", fesiTrace);

				ShipsLog.out.asDebug("KS000", javaTrace);

				if (testResultsObject != null) {
					final String failureReason = fesiTrace + "\n" + javaTrace;
					logTestFailure(failureReason);
				}

				if (!(javaException instanceof EcmaScriptException)) {
					ShipsLog.out.asDebug(javaException);
				}

				try
				{
					if (interpreter.getClientInterface() != null) {
						interpreter.getClientInterface().sendError(gtxError.getLocalizedMessage(), "Error", 0, "User Code", 0);
					}

					// An internal error ends the session: an exit event is posted and the process
					// tree deactivated.
					postExitEvent();
					deactivateProcessTree();
				}
				catch (final EcmaScriptException esException)
				{
					ShipsLog.out.asFatal("KS000", esException.toString());
				}

			}

			catch (final GTXException gtxException)
			{
				resultError = gtxException.getUnderlyingExceptionMessage();

				final IESException exception = gtxException.getException();
				exceptionOcurred = true;

				if (pendingSoapProcess != null) ((SoapProcessPrototype)pendingSoapEvent.getEventTranslator()).setException(gtxException);

				final Object[] arguments = new Object[4];
				arguments[0] = exception.getName();
				arguments[1] = exception.getErrorMessage();
				arguments[2] = exception.getProcessesString();
				arguments[3] = exception.getProceduresString();
				ShipsLog.out.asError("KS000", arguments, "\nUncaught exception {0} \"{1}\"\n----------\nFESI Trace\n----------\n{2} {3}");
				ShipsLog.out.asDebug("KS000", buildExceptionString(gtxException), "\n----------\nJava Trace\n----------\n{0}");

				if (interpreter.getClientInterface() != null)
					interpreter.getClientInterface().sendError(gtxException.getLocalizedMessage(), "Uncaught Exception", 0, "User Code", 0);

				// Unlike the GTXError path, the tree is not deactivated here; only an exit event
				// is posted.
				postExitEvent();
			}
			catch (final NavigationRequestInterrupt e) {
				ShipsLog.out.asTrace("Navigation Request Interrupt");
				// Posted to the front so the requested event runs next in the processQueue drain.
				postEventToFront(e.getRequestedEvent());
			}
			catch (final EcmaScriptException e) {
				sendScriptingError(e, e.getLineNumber());
			}
			catch (final NoSuchMethodException e) {
				sendScriptingError(e, -1);
			}
			catch (final SecurityViolationException e) {
				ShipsLog.out.asError("SecurityViolation", e.getLocalizedMessage());
			}
			catch (final Exception e)
			{
				//Log the event
				if (testResultsObject != null)
					logTestFailure(e.getMessage());
				ShipsLog.out.asFatal("KS000", "Exception during runOnEvent");
				ShipsLog.out.asFatal(e);
			}

			// Runs on every path through the active branch, including after caught exceptions.
			refreshClientIfNeeded(event, eventHandled, exceptionOcurred);

			if (null != startProfile)
			{
				evaluator.logFESIProfileFuncEnd(eventSourceLogicalUrl, event.toString(), startProfile, System.currentTimeMillis());
			}
		} // (processTree.active() || event instanceof StartExecutionEvent)
	}


}
