/*
 * Declares the operations a brokered PBX adapter offers: an initialise step taking a GtEvaluator,
 * registration of an extension against a queue, call control on GTPhoneCall and GTPhone values,
 * two-step transfer, and redirection by call ID. It mirrors IPBX, but here registration and
 * unregistration can fail with RemoteException, holdCall returns a String, and there is no
 * controller accessor.
 */
package com.norlabex.pbx;

import com.norlabex.common.routing.GTCallData;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import java.rmi.RemoteException;

/**
 * The PBX Interface can be implemented to provider adapters to different PBX systems
 */
public interface IBrokeredPBX 
{
	public void initialise(GtEvaluator evaluator);
    public String getPBXType();
    public void register (String username, String password, String extensionNumber, String queue) throws ConnectException, AuthenticationException, RemoteException;
    public void makeCall (GTPhone fromPhone, GTPhone toPhone, GTCallData[] callData) throws PBXCommandException;
    public void answerCall (GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException;
    public String holdCall (GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException;
    public void retrieveCall (GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException;
    public void clearCall (GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException;
    public void clearConnection(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException;
    public void redirectCall(String callID, String userID) throws PBXCommandException;
    public void redirectCall(String callID, String userID, String domain) throws PBXCommandException;
    /**
     * transferStart is paired with a later executeTransfer that takes no arguments, so an
     * implementation must keep the pending transfer between the two calls.
     */
    public void transferStart(GTPhone transferPhone) throws PBXCommandException;
    public void executeTransfer() throws PBXCommandException;
    public void unregister() throws RemoteException;
   
}
