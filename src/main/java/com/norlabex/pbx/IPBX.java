/*
 * Declares the call-control operations an adapter to a PBX system provides, with connection, login
 * and command failures reported through ConnectException, AuthenticationException and
 * PBXCommandException.
 */
package com.norlabex.pbx;

import com.norlabex.common.comms.IPBXController;
import com.norlabex.common.routing.GTCallData;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;

/**
 * The PBX Interface can be implemented to provider adapters to different PBX systems
 */
public interface IPBX 
{

    public String getPBXType ();
    public void register (String username, String password, String extensionNumber, String queue) throws ConnectException, AuthenticationException;
    public void makeCall (GTPhone fromPhone, GTPhone toPhone, GTCallData[] callData) throws PBXCommandException;
    public void answerCall (GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException;
    public void holdCall (GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException;
    public void retrieveCall (GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException;
    public void clearCall (GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException;
    public void clearConnection(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException;
    public void transferStart(GTPhone transferPhone) throws PBXCommandException;
    public void executeTransfer() throws PBXCommandException;
    public void redirectCall (String callID, String phoneID) throws PBXCommandException;
    /**
     * AsteriskPBX treats the middle argument as the user to transfer to and the last as the
     * transfer domain.
     */
    public void redirectCall (String callID, String type, String domain) throws PBXCommandException;
    public void unregister ();
    /**
     * The controller lets the adapter post events back; AsteriskPBX hands it to its manager during
     * register, so it has to be set before register is called.
     */
    public void setPBXController (IPBXController controller);
    public IPBXController getPBXController ();
   
}
