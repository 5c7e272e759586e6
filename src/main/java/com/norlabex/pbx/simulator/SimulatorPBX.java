/*
 * Implements the PBX command interface without talking to a real switch. Most command methods only
 * write their arguments to ShipsLog at error level. holdCall also starts a CallHeldEventThread
 * that posts a held event back to the stored IPBXController. That controller is the only shared
 * state: it is set through the one-argument constructor or setPBXController, and it must be in
 * place before holdCall runs because the event thread uses it. transferStart and executeTransfer
 * do nothing at all.
 */
package com.norlabex.pbx.simulator;

import com.norlabex.common.comms.IPBXController;
import com.norlabex.common.routing.GTCallData;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pbx.AuthenticationException;
import com.norlabex.pbx.ConnectException;
import com.norlabex.pbx.IPBX;
import com.norlabex.pbx.IPBXConstants;
import com.norlabex.pbx.PBXCommandException;
import com.norlabex.pbx.simulator.threads.CallHeldEventThread;

import net.sf.asterisk.manager.ManagerResponseHandler;
import net.sf.asterisk.manager.response.ManagerResponse;

public class SimulatorPBX implements IPBX, IPBXConstants, ManagerResponseHandler
{   
	/**
	 * Value returned by getPBXType, naming this implementation's type.
	 */
	public static final String PBX_TYPE = "SIMULATOR";
    /**
     * Receives the simulated events and stays null after the no-argument constructor until
     * setPBXController is called.
     */
    IPBXController pbxController;

	public SimulatorPBX(IPBXController pbxController)
    {
		this.pbxController = pbxController;
		ShipsLog.out.asError("SimulatorPBX.<constructor>");
    }    
	
	/**
	 * Leaves pbxController null, so the event thread started by holdCall would throw a
	 * NullPointerException unless setPBXController is called first.
	 */
	public SimulatorPBX() {
		ShipsLog.out.asError("SimulatorPBX.<constructor>");
	}
	
    /**
     * @see com.norlabex.pbx.IPBX#getPBXType()
     */
    public String getPBXType()
	{
		return PBX_TYPE;
	}
    
    /**
	 * @see com.norlabex.pbx.IPBX#register(String, String, String, String)
	 */
	public void register(String username, String password,
            String extensionNumber, String queue) throws ConnectException,
            AuthenticationException
    {
		// The password argument is never logged and four asterisks appear in its place, while
		// username, extension and queue are logged as given.
		ShipsLog.out.asError("SimulatorPBX.register.  Username: " + username + ", password: ****, extnNo: " + extensionNumber + ", queue: " + queue);
    }

    /**
	 * @see com.norlabex.pbx.IPBX#holdCall(GTPhoneCall, GTPhone)
	 */
	public void holdCall(GTPhoneCall phoneCall, GTPhone phone)
    throws PBXCommandException
    {
		// Dereferences phoneCall and phone, so a null argument throws NullPointerException here
		// before any event is posted; the other logging methods fail the same way on null
		// arguments.
		ShipsLog.out.asError("SimulatorPBX.holdCall.  Phone call id: " + phoneCall.ID + ", phone type: " + phone.type + ", phone uri: " + phone.uri);
		
		String phoneType = "";
		String phoneURI = "";
		// The holding phone is built locally rather than taken from the arguments, so the held
		// event carries this new phone, not the one passed in.
		GTPhone holdingPhone = new GTPhone(phoneType, phoneURI);
		
		//This would normally be received back from the PBX, but this is a simulator, so we'll fake it
		CallHeldEventThread eventThread = new CallHeldEventThread(phoneCall, phone, holdingPhone, pbxController);
		// The event is posted on a new thread, so holdCall returns before the controller sees it
		// and callers cannot assume delivery has happened; each hold starts its own thread.
		eventThread.start();
    }

    /**
	 * @see com.norlabex.pbx.IPBX#retrieveCall(GTPhoneCall, GTPhone)
	 */
	public void retrieveCall(GTPhoneCall phoneCall, GTPhone phone)
    throws PBXCommandException
    {		
		ShipsLog.out.asError("SimulatorPBX.retrieveCall.  Phone call id: " + phoneCall.ID + ", phone type: " + phone.type + ", phone uri: " + phone.uri);
    }

    /**
	 * @see com.norlabex.pbx.IPBX#makeCall(GTPhone, GTPhone, GTCallData[])
	 */
	public void makeCall(GTPhone fromPhone, GTPhone toPhone, GTCallData[] callData)
    throws PBXCommandException
    {
		ShipsLog.out.asError("SimulatorPBX.makeCall.  From Phone: " + fromPhone.type + "_" + fromPhone.uri + ", to Phone: " + toPhone.type + "_" + toPhone.uri);
    }

    /**
	 * @see com.norlabex.pbx.IPBX#answerCall(GTPhoneCall, GTPhone)
	 */
	public void answerCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException
    {
		ShipsLog.out.asError("SimulatorPBX.answerCall.  Phone call id: " + phoneCall.ID + ", phone type: " + phone.type + ", phone uri: " + phone.uri);
    }

    /**
	 * @see com.norlabex.pbx.IPBX#clearCall(GTPhoneCall, GTPhone)
	 */
	public void clearCall(GTPhoneCall phoneCall, GTPhone phone)
    throws PBXCommandException
    {
		ShipsLog.out.asError("SimulatorPBX.clearCall.  Phone call id: " + phoneCall.ID + ", phone type: " + phone.type + ", phone uri: " + phone.uri);
    }

    public void clearConnection(GTPhoneCall phoneCall, GTPhone phone)
    throws PBXCommandException
    {
		ShipsLog.out.asError("SimulatorPBX.clearConnection.  Phone call id: " + phoneCall.ID + ", phone type: " + phone.type + ", phone uri: " + phone.uri);
    }

    /**
     * Two-argument overload that logs like the three-argument form but without a domain.
     */
    public void redirectCall(String callID, String phoneID) {
		ShipsLog.out.asError("SimulatorPBX.redirectCall.  Phone call id: " + callID + ", phone ID: " + phoneID);
    }

    /**
	 * @see com.norlabex.pbx.IPBX#redirectCall(String, String, String)
	 */
	public void redirectCall(String callID, String phoneID, String domain)
    {
		ShipsLog.out.asError("SimulatorPBX.redirectCall.  Phone call id: " + callID + ", phone ID: " + phoneID + ", domain: " + domain);
    }    

    /**
	 * @see com.norlabex.pbx.IPBX#unregister()
	 */
	public void unregister()
    {
		ShipsLog.out.asError("SimulatorPBX.unregister");
    }

    /**
     * Callback from the Asterisk manager library: the response is ignored and only the method name
     * is logged.
     */
    public void handleResponse(ManagerResponse event) {
		ShipsLog.out.asError("SimulatorPBX.handleResponse");
    }

	/**
	 * @return Returns the pbxController.
	 */
	public IPBXController getPBXController() {
		return pbxController;
	}

	/**
	 * @param pbxController The pbxController to set.
	 */
	public void setPBXController(IPBXController pbxController) {
		this.pbxController = pbxController;
	}

	/**
	 * Transfer steps are accepted and ignored, with no logging and no exception.
	 */
	public void transferStart(GTPhone transferPhone) throws PBXCommandException {
	}

	public void executeTransfer() throws PBXCommandException {
	}
}
