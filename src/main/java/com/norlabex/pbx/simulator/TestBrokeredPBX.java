/*
 * No-op implementation of IBrokeredPBX: every command returns immediately without logging, posting
 * events or throwing, and holdCall returns null. It keeps no state beyond the PBX_TYPE constant
 * returned by getPBXType, so any two instances behave identically.
 */
package com.norlabex.pbx.simulator;

import com.norlabex.common.routing.GTCallData;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.pbx.AuthenticationException;
import com.norlabex.pbx.ConnectException;
import com.norlabex.pbx.IBrokeredPBX;
import com.norlabex.pbx.PBXCommandException;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import java.rmi.RemoteException;

public class TestBrokeredPBX implements IBrokeredPBX {
	public static final String PBX_TYPE = "TestBrokeredPBX";

	public void answerCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException {
		
	}

	public void clearCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException {
		
	}

	public void clearConnection(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException {
		
	}

	public String getPBXType() {
		return PBX_TYPE;
	}

	/**
	 * This interface's holdCall returns a String, but here it is always null, so callers must
	 * handle a null result.
	 */
	public String holdCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException {
		return null;
	}

	/**
	 * The evaluator is not stored, so initialise has no effect on later calls.
	 */
	public void initialise(GtEvaluator evaluator) {
		
	}

	public void makeCall(GTPhone originatingPhone, GTPhone destinationPhone, GTCallData[] callData) throws PBXCommandException {
		
	}

	public void redirectCall(String callID, String phoneID) throws PBXCommandException {
		
	}

	public void redirectCall(String callID, String phoneID, String domain) throws PBXCommandException {
		
	}

	/**
	 * Declares connection, authentication and remote exceptions but never throws them, so
	 * registration always succeeds.
	 */
	public void register(String username, String password, String extensionNumber, String queue) throws ConnectException, AuthenticationException, RemoteException {
		
	}

	public void retrieveCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException {
		
	}

	public void unregister() throws RemoteException {
		
	}

	public void executeTransfer() throws PBXCommandException {
		
	}

	public void transferStart(GTPhone transferPhone) throws PBXCommandException {
		
	}
}
