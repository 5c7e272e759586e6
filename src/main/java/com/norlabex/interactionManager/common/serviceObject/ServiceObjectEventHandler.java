/*
 * Runs a polling loop on its own thread that pulls messages from a broker session, wraps each
 * message as a server request, and sends it to the matching handler on the channel provider,
 * chosen by operation name. startHandler stores the timeout and the polling period and then starts
 * the thread. That thread's run loop calls checkForServerRequest until stopHandler sets the stop
 * flag. A received message is decoded by reading string arguments in order from the request's
 * input buffer. An idle poll instead asks the provider to expire requests older than the timeout.
 * The broker session and the channel provider must both be set before starting, because every poll
 * reads them.
 */
package com.norlabex.interactionManager.common.serviceObject;

import com.norlabex.api.broker.GtBrokerMessage;
import com.norlabex.api.broker.IGtBrokerSession;
import com.norlabex.api.common.xdr.GtXDRException;
import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.so.GtServerRequest;
import com.norlabex.api.so.IGtServerRequest;
import com.norlabex.interactionManager.common.serviceObject.utils.GtMarshalInBufferWrapper;
import com.norlabex.interactionManager.common.serviceObject.utils.IGtMarshalInBufferWrapper;
import com.norlabex.interactionManager.common.serviceObject.utils.IKVPListHolder;
import com.norlabex.interactionManager.common.serviceObject.utils.KVPListHolder;

import java.util.Iterator;
import java.util.List;

public class ServiceObjectEventHandler implements IServiceObjectEventHandler {
	/**
	 * Delay passed to wait after a failed broker query, before the next poll is attempted.
	 */
	private static final int DEFAULT_DELAY = 5000;
	/**
	 * Result of getNextMessage meaning the polling period passed with no message. A positive
	 * result means a message arrived, and a negative one means the query failed.
	 */
	private static final int NO_MESSAGE = 0;
	protected static final String EVENT_DEBUG_PREFIX = "Received event with name: ";
	protected static final String QUERY_FAILED_MSG = "Failed to query broker for message.";

	/**
	 * Blocks for up to one polling period waiting for a broker message. With a polling period of
	 * 1000, a message arriving at 300 gives a positive result and a wrapped request. No message
	 * within 1000 gives 0 and null. A negative result throws, and checkForServerRequest logs that
	 * before backing off.
	 */
	public IGtServerRequest getNextServerRequest() throws ServiceObjectChannelProviderException {
		GtBrokerMessage gtBrokerMessage = createBrokerMessage();
		int retval = getBrokerSession().getNextMessage(gtBrokerMessage, getPollingPeriod());

		if (retval > NO_MESSAGE) {
			return createServerRequest(gtBrokerMessage);
		} else if (retval < NO_MESSAGE) {
			throw new ServiceObjectChannelProviderException(QUERY_FAILED_MSG);
		} else {
			return null;
		}
	}

	protected IGtBrokerSession getBrokerSession() {
		return brokerSession;
	}

	/**
	 * Subclasses can override this to supply the message object that getNextMessage fills.
	 */
	protected GtBrokerMessage createBrokerMessage() {
		return new GtBrokerMessage();
	}

	public IGtServerRequest createServerRequest(GtBrokerMessage gtBrokerMessage) {
		return new GtServerRequest(gtBrokerMessage);
	}

	/**
	 * Maps the operation name to an Event constant through valueOf, which requires an exact,
	 * case-sensitive match. An unknown name throws IllegalArgumentException, and a malformed
	 * argument buffer throws GtXDRException. Both are only logged, so the polling loop keeps
	 * running.
	 */
	public void processServerRequest(IGtServerRequest serverRequest) {
		String operationName = serverRequest.getOperationName();
		provider.addDebugLogMessage(EVENT_DEBUG_PREFIX + operationName);
		try {
			Event eventName = Event.valueOf(operationName);
			handleEvent(serverRequest, eventName);
		} catch (IllegalArgumentException e) {
			provider.addErrorLogMessage(e.getMessage());
		} catch (GtXDRException e) {
			provider.addErrorLogMessage(e.getMessage());
		}
	}

	/**
	 * Most events carry one string read from the input buffer. Events with no arguments call the
	 * provider directly, and events with several arguments go through the helpers below. Every
	 * Event constant has a case here, and there is no default branch, so a constant added without
	 * a case is silently ignored.
	 */
	private void handleEvent(IGtServerRequest serverRequest, Event eventName) throws GtXDRException {
		IServiceObjectChannelProvider channelProvider = getChannelProvider();
		switch (eventName) {
		case Abandoned:
			channelProvider.handleAbandonedEvent(firstParameterAsString(serverRequest));
			break;
		case AlreadyLoggedOn:
			channelProvider.handleAlreadyLoggedOnEvent();
			break;
		case ContactScopeChange:
			channelProvider.handleContactScopeChangeEvent(firstParameterAsString(serverRequest));
			break;
		case DataChanged:
			channelProvider.handleDataChangedEvent(firstParameterAsString(serverRequest));
			break;
		case DestBusy:
			channelProvider.handleDestBusyEvent(firstParameterAsString(serverRequest));
			break;
		case Dialling:
			channelProvider.handleDiallingEvent(firstParameterAsString(serverRequest));
			break;
		case Error:
			channelProvider.handleErrorEvent(firstParameterAsString(serverRequest));
			break;
		case Established:
			channelProvider.handleEstablishedEvent(firstParameterAsString(serverRequest));
			break;
		case GetAllUserData:
			handleGetAllUserDataEvent(serverRequest, channelProvider);
			break;
		case GetUserdata:
			channelProvider.handleGetUserDataEvent(firstParameterAsString(serverRequest));
			break;
		case Held:
			channelProvider.handleHeldEvent(firstParameterAsString(serverRequest));
			break;
		case LoggedOff:
			channelProvider.handleLoggedOffEvent();
			break;
		case LoggedOn:
			channelProvider.handleLoggedOnEvent();
			break;
		case NetworkR:
			channelProvider.handleNetworkReachedEvent(firstParameterAsString(serverRequest));
			break;
		case NotReady:
			channelProvider.handleNotReadyEvent();
			break;
		case ParticipantChanged:
			handleParticipantChangedEvent(serverRequest, channelProvider);
			break;
		case TermConnStateChnge:
			handleTerminalConnectionChangedEvent(serverRequest, channelProvider);
			break;
		case Ready:
			channelProvider.handleReadyEvent();
			break;
		case Released:
			channelProvider.handleReleasedEvent(firstParameterAsString(serverRequest));
			break;
		case Retrieved:
			channelProvider.handleRetrievedEvent(firstParameterAsString(serverRequest));
			break;
		case Ringing:
			handleRingingEvent(serverRequest, channelProvider);
			break;
		case UserEvent:
			channelProvider.handleUserEvent();
			break;
		}
	}

	/**
	 * Reads only the first string from the buffer; any further arguments are left unread.
	 */
	private String firstParameterAsString(IGtServerRequest serverRequest) throws GtXDRException {
		IGtMarshalInBufferWrapper wrapper = getInBuffer(serverRequest);
		return wrapper.readString();
	}

	/**
	 * The whole argument payload is parsed as a key-value list by KVPListHolder.read before it is
	 * handed to the provider.
	 */
	private void handleGetAllUserDataEvent(IGtServerRequest serverRequest, IServiceObjectChannelProvider channelProvider)
			throws GtXDRException {
		IGtMarshalInBufferWrapper wrapper = getInBuffer(serverRequest);
		IKVPListHolder data = new KVPListHolder();
		data.read(wrapper);
		channelProvider.handleGetAllUserDataEvent(data);
	}

	private void handleRingingEvent(IGtServerRequest serverRequest, IServiceObjectChannelProvider channelProvider)
			throws GtXDRException {
		// Reads three strings in the fixed order cli, dnis, call ID. The sender must write them in
		// that order, or the values land in the wrong parameters.
		IGtMarshalInBufferWrapper wrapper = getInBuffer(serverRequest);
		String cli = wrapper.readString();
		String dnis = wrapper.readString();
		String callID = wrapper.readString();
		channelProvider.handleRingingEvent(cli, dnis, callID);
	}

	protected void handleParticipantChangedEvent(IGtServerRequest serverRequest,
			IServiceObjectChannelProvider channelProvider) throws GtXDRException {
		IGtMarshalInBufferWrapper wrapper = getInBuffer(serverRequest);
		String callID = wrapper.readString();
		channelProvider.handleParticipantChangedEvent(callID);
	}

	protected void handleTerminalConnectionChangedEvent(IGtServerRequest serverRequest,
			IServiceObjectChannelProvider channelProvider) throws GtXDRException {
		// Reads six strings positionally, in this order: call ID, old state, new state, reason,
		// cli, dnis.
		IGtMarshalInBufferWrapper wrapper = getInBuffer(serverRequest);
		String callId = wrapper.readString();
		String oldState = wrapper.readString();
		String newState = wrapper.readString();
		String reason = wrapper.readString();
		String cli = wrapper.readString();
		String dnis = wrapper.readString();
		channelProvider.handleTerminalConnectionChangedEvent(callId, oldState, newState, reason, cli, dnis);
	}

	/**
	 * Wraps the request's raw input buffer. Each handler calls this once and reads all of its
	 * arguments through that one wrapper.
	 */
	protected IGtMarshalInBufferWrapper getInBuffer(IGtServerRequest serverRequest) {
		GtMarshalInBuffer inBuffer = serverRequest.getInBuffer();
		return new GtMarshalInBufferWrapper(inBuffer);
	}

	protected IServiceObjectChannelProvider getChannelProvider() {
		return provider;
	}

	/**
	 * Constant names must match broker operation names exactly, including the spellings
	 * GetUserdata, TermConnStateChnge and NetworkR, because valueOf performs the lookup.
	 */
	public enum Event {
		LoggedOn, LoggedOff, Ready, NotReady, Error, Established, Ringing, Held, Released, Retrieved, DataChanged, Dialling, DestBusy, GetAllUserData, GetUserdata, ContactScopeChange, AlreadyLoggedOn, ParticipantChanged, TermConnStateChnge, NetworkR, Abandoned, UserEvent
	}

	private IServiceObjectChannelProvider provider;
	/**
	 * Read and set through synchronized accessors, so the polling thread sees a stop request made
	 * from another thread.
	 */
	private boolean requestStop = false;
	private IGtBrokerSession brokerSession;
	/**
	 * Maximum age passed to removeTimedOutRequests on idle polls.
	 */
	private long requestTimeoutPeriod;
	private int pollingPeriod;

	public void setChannelProvider(IServiceObjectChannelProvider theProvider) {
		provider = theProvider;
	}

	/**
	 * Exits only between polls. A poll already in progress finishes first, including a blocking
	 * getNextMessage or the error back-off.
	 */
	public void run() {
		while (!stopRequested()) {
			checkForServerRequest();
		}
	}

	/**
	 * Synchronized because wait needs this object's monitor. Wait releases the monitor during the
	 * back-off, so the synchronized stopHandler can still set the flag. Timeouts are checked only
	 * on polls that return no message, and only when the provider reports an oldest request type
	 * other than None.
	 */
	protected synchronized void checkForServerRequest() {
		try {
			IGtServerRequest nextServerRequest = getNextServerRequest();
			if (nextServerRequest != null) {
				processServerRequest(nextServerRequest);
			} else {
				ServiceObjectChannelProvider.RequestType currentRequest = getChannelProvider().getOldestRequest();
				if (!currentRequest.equals(ServiceObjectChannelProvider.RequestType.None)) {
					checkForTimedOutRequests();
				}
			}

		} catch (ServiceObjectChannelProviderException e) {
			provider.addErrorLogMessage(e.getMessage());
			// back off before polling the broker again
			try {
				wait(DEFAULT_DELAY);
			} catch (InterruptedException e1) {
			}
			// After the back-off, also logs the session's status text for the failed query.
			provider.addErrorLogMessage(getBrokerSession().getStatusMessage());
		}
	}

	/**
	 * Asks the provider to drop requests that are at least the timeout old, then calls
	 * requestTimedOut once for each dropped entry.
	 */
	private void checkForTimedOutRequests() {
		IServiceObjectChannelProvider provider = getChannelProvider();
		List<ServiceObjectChannelProvider.RequestType> requests = provider.removeTimedOutRequests(getRequestTimeoutPeriod());
		Iterator<ServiceObjectChannelProvider.RequestType> iter = requests.iterator();
		while (iter.hasNext()) {
			ServiceObjectChannelProvider.RequestType requestType = iter.next();
			provider.requestTimedOut(requestType);
		}
	}

	public synchronized boolean stopRequested() {
		return requestStop;
	}

	public synchronized void stopHandler() {
		requestStop = true;
	}

	/**
	 * Clears the stop flag so a stopped handler can be started again. Both periods are stored
	 * before the thread starts, so the first poll already uses them. Each call starts a new thread
	 * running this same object.
	 */
	public void startHandler(long timeout, int polling_period) {
		requestStop = false;
		setRequestTimeoutPeriod(timeout);
		setPollingPeriod(polling_period);
		Thread thread = createThread(this);
		thread.start();
	}

	protected void setPollingPeriod(int polling_period) {
		pollingPeriod = polling_period;
	}

	protected void setRequestTimeoutPeriod(long timeout) {
		requestTimeoutPeriod = timeout;
	}

	/**
	 * Subclasses can override this to supply a different thread for the handler.
	 */
	protected Thread createThread(IServiceObjectEventHandler handler) {
		return new Thread(handler);
	}

	public void setBrokerSession(IGtBrokerSession brokerSession) {
		this.brokerSession = brokerSession;
	}

	protected long getRequestTimeoutPeriod() {
		return requestTimeoutPeriod;
	}

	protected int getPollingPeriod() {
		return pollingPeriod;
	}
}
