/*
 * Turns each agent and call-control command into a one-way request to a broker service object. For
 * each command it creates a client request carrying the service class name and the command's
 * operation name. It then writes the arguments as strings into the request's output buffer in a
 * fixed order and sends it with oneway. Marshalling errors and broker errors are both rethrown as
 * GtRequestException, so callers handle a single exception type. The service session must be set
 * before any command, because createRequest captures it when a request is built. When no log is
 * set, logging falls back to a do-nothing log.
 */
package com.norlabex.interactionManager.common.serviceObject;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.common.xdr.GtXDRException;
import com.norlabex.api.snolist.GtMarshalOutBuffer;
import com.norlabex.api.so.GtClientRequest;
import com.norlabex.api.so.GtRequestException;
import com.norlabex.api.so.IBrokerSession;
import com.norlabex.api.so.IGtClientRequest;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.util.logging.NullLog;
import com.norlabex.interactionManager.common.serviceObject.utils.IKVPListHolder;

public class ServiceObjectRequestHandler implements IServiceObjectRequestHandler {

	protected static final String SENDING_REQUEST = "Sending request to service object. Request name: ";
	protected static final String LOGGING_ON = "Sending AgentLogon request. [workstation, username, password, domain, serverName, serverPort, agentID]: ";
	/**
	 * Passed as the first argument of every GtClientRequest this handler builds.
	 */
	private final String className;
	private ILog log;
	private IBrokerSession serviceSession;

	protected String getClassName() {
		return className;
	}

	public ServiceObjectRequestHandler(String name) {
		className = name;
	}

	/**
	 * Seven-string logon. Strings are written in parameter order and read back by position, so
	 * this order must match the receiver's. The log line shows asterisks in place of the password.
	 */
	public void agentLogon(String workstation, String userName, String password, String domain, String serverName,
			String serverPort, String agentID) throws GtRequestException {
		IGtClientRequest request = createRequest("AgentLogon");
		getLog().asInfo(
				LOGGING_ON + "[" + workstation + ", " + userName + ", " + "********" + ", " + domain + ", " + serverName
						+ ", " + serverPort + ", " + agentID + "]");
		try {
			writeString(workstation, request);
			writeString(userName, request);
			writeString(password, request);
			writeString(domain, request);
			writeString(serverName, request);
			writeString(serverPort, request);
			writeString(agentID, request);
			callOneWay(request);
		} catch (GtBrokerException e) {
			throw new GtRequestException(e);
		} catch (GtXDRException e) {
			throw new GtRequestException(e);
		}
	}

	
	/**
	 * Uses the same AgentLogon operation name as the seven-argument form but writes only three
	 * strings: username, password and extension.
	 */
	public void agentLogon(String username, String password, String extension)
	throws GtRequestException {
		IGtClientRequest request = createRequest("AgentLogon");
		getLog().asInfo(LOGGING_ON + "[" + username + ", " + "********" + ", " + extension + "]");
		try {
			writeString(username, request);
			writeString(password, request);
			writeString(extension, request);
			callOneWay(request);
		} catch (GtBrokerException e) {
			throw new GtRequestException(e);
		} catch (GtXDRException e) {
			throw new GtRequestException(e);
		}		
	}

	public void agentLogoff() throws GtRequestException {
		IGtClientRequest request = createRequest("AgentLogoff");
		sendRequest(request);
	}

	public void alternateCalls() throws GtRequestException {
		IGtClientRequest request = createRequest("AlternateCalls");
		sendRequest(request);
	}

	/**
	 * Every command reaches the broker through this method, so an override here sees every send.
	 * It logs the operation name before calling oneway.
	 */
	protected void callOneWay(IGtClientRequest request) throws GtBrokerException {
		getLog().asInfo(SENDING_REQUEST + request.getOperationName());
		request.oneway();
	}

	/**
	 * Installs a NullLog lazily when none is set, so logging calls work without a null check even
	 * if setLog was never called.
	 */
	private ILog getLog() {
		if (log == null) {
			log = new NullLog();
		}
		return log;
	}

	/**
	 * The reason code is sent as the only argument.
	 */
	public void agentNotReady(String reasonCode) throws GtRequestException {
		IGtClientRequest request = createRequest("AgentNotReady");
		sendRequest(request, reasonCode);
	}

	protected void writeString(String outString, IGtClientRequest request) throws GtXDRException {
		GtMarshalOutBuffer out = request.getOutBuffer();
		out.writeString(outString);
	}

	public void agentReady() throws GtRequestException {
		IGtClientRequest request = createRequest("AgentReady");
		sendRequest(request);
	}

	public void holdCall(String callID) throws GtRequestException {
		IGtClientRequest request = createRequest("HoldCall");
		sendRequest(request, callID);
	}

	public void retrieveCall(String callID) throws GtRequestException {
		IGtClientRequest request = createRequest("RetrieveCall");
		sendRequest(request, callID);
	}

	public void hangUp(String callID) throws GtRequestException {
		IGtClientRequest request = createRequest("HangUp");
		sendRequest(request, callID);
	}

	/**
	 * One-argument form: writes the string, then sends. Marshalling and broker failures are both
	 * wrapped in GtRequestException.
	 */
	private void sendRequest(IGtClientRequest request, String data) throws GtRequestException {
		try {
			GtMarshalOutBuffer out = request.getOutBuffer();
			out.writeString(data);
			callOneWay(request);
		} catch (GtBrokerException e) {
			throw new GtRequestException(e);
		} catch (GtXDRException e) {
			throw new GtRequestException(e);
		}
	}

	public void transferStart(String destAddressName, String callID) throws GtRequestException {
		IGtClientRequest request = createRequest("TransferStart");
		sendRequest(request, destAddressName, callID);
	}

	public void transferExec(String callID) throws GtRequestException {
		IGtClientRequest request = createRequest("TransferExec");
		sendRequest(request, callID);
	}

	public void confStart(String destAddressName, String callID) throws GtRequestException {
		IGtClientRequest request = createRequest("ConfStart");
		sendRequest(request, destAddressName, callID);
	}

	public void confExec(String callID) throws GtRequestException {
		IGtClientRequest request = createRequest("ConfExec");
		sendRequest(request, callID);
	}

	/**
	 * Writes the value before the call ID, the same order as the two-argument sendRequest.
	 */
	public void setUserData(String value, String callID) throws GtRequestException {
		IGtClientRequest request = createRequest("SetUserData");
		try {
			GtMarshalOutBuffer out = request.getOutBuffer();
			out.writeString(value);
			out.writeString(callID);
			callOneWay(request);
		} catch (GtBrokerException e) {
			throw new GtRequestException(e);
		} catch (GtXDRException e) {
			throw new GtRequestException(e);
		}
	}

	/**
	 * The operation name GetUserdata has a lowercase d, the same spelling as the incoming Event
	 * constant. The key-based form writes the key, then the call ID.
	 */
	public void getUserData(String key, String callID) throws GtRequestException {
		IGtClientRequest request = createRequest("GetUserdata");
		sendRequest(request, key, callID);
	}
	
	/**
	 * Form without a key: only the call ID is sent.
	 */
	public void getUserData(String callID) throws GtRequestException {
		IGtClientRequest request = createRequest("GetUserdata");
		sendRequest(request, callID);
	}	

	/**
	 * Writes its two strings in argument order. transferStart, confStart and transferMute pass the
	 * destination first and the call ID second, even though the parameters here are named key and
	 * callID.
	 */
	private void sendRequest(IGtClientRequest request, String key, String callID) throws GtRequestException {
		try {
			GtMarshalOutBuffer out = request.getOutBuffer();
			out.writeString(key);
			out.writeString(callID);
			callOneWay(request);
		} catch (GtBrokerException e) {
			throw new GtRequestException(e);
		} catch (GtXDRException e) {
			throw new GtRequestException(e);
		}
	}

	public void makeCall(String destAddressName) throws GtRequestException {
		IGtClientRequest request = createRequest("MakeCall");
		sendRequest(request, destAddressName);
	}

	public void answer(String callID) throws GtRequestException {
		IGtClientRequest request = createRequest("Answer");
		sendRequest(request, callID);
	}

	public void recordUpdate() throws GtRequestException {
		IGtClientRequest request = createRequest("RecordUpdate");
		sendRequest(request);
	}

	public void recProcessed() throws GtRequestException {
		IGtClientRequest request = createRequest("RecProcessed");
		sendRequest(request);
	}

	public void quit() throws GtRequestException {
		IGtClientRequest request = createRequest("Quit");
		sendRequest(request);
	}

	public void transferMute(String destAddressName, String callID) throws GtRequestException {
		IGtClientRequest request = createRequest("TransferMute");
		sendRequest(request, destAddressName, callID);
	}

	public void sendUserEvent() throws GtRequestException {
		IGtClientRequest request = createRequest("SendUserEvent");
		sendRequest(request);
	}

	public void emergencyKey() throws GtRequestException {
		IGtClientRequest request = createRequest("EmergencyKey");
		sendRequest(request);
	}

	public void makeSetBusy() throws GtRequestException {
		IGtClientRequest request = createRequest("MakeSetBusy");
		sendRequest(request);
	}

	/**
	 * No-argument form: the request carries only its operation name, so only a broker failure
	 * needs wrapping.
	 */
	private void sendRequest(IGtClientRequest request) throws GtRequestException {
		try {
			callOneWay(request);
		} catch (GtBrokerException e) {
			throw new GtRequestException(e);
		}
	}

	public void generateDTMF(String numbers) throws GtRequestException {
		IGtClientRequest request = createRequest("GenerateDTMF");
		sendRequest(request, numbers);
	}

	public void getAllUserData(String callID) throws GtRequestException {
		IGtClientRequest request = createRequest("GetAllUserData");
		sendRequest(request, callID);
	}

	/**
	 * Serializes the list through the holder's own write method, then appends the call ID after
	 * it.
	 */
	public void setAllUserData(IKVPListHolder listIn, String callID) throws GtRequestException {
		IGtClientRequest request = createRequest("SetAllUserData");
		try {
			GtMarshalOutBuffer out = request.getOutBuffer();
			listIn.write(out);
			out.writeString(callID);
			callOneWay(request);
		} catch (GtBrokerException e) {
			throw new GtRequestException(e);
		} catch (GtXDRException e) {
			throw new GtRequestException(e);
		}
	}

	/**
	 * Uses the session held at creation time, so setting a new session affects only requests
	 * created afterwards.
	 */
	protected IGtClientRequest createRequest(String operationName) {
		return new GtClientRequest(getClassName(), operationName, serviceSession, -1);
	}

	/**
	 * Passing null makes getLog fall back to a NullLog on its next call.
	 */
	public void setLog(ILog log) {
		this.log = log;
	}

	public void setServiceSession(IBrokerSession serviceSession) {
		this.serviceSession = serviceSession;
	}
}
