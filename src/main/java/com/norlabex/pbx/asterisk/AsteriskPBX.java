/*
 * Drives an Asterisk server through its manager interface on behalf of one extension. register
 * opens the connection and creates the AsteriskPhoneState and a GTAsteriskManager bound to the
 * controller; the call methods then rely on both. Hold and clear take the call ID from the phone
 * state rather than from their arguments, while retrieve and transfer reconnect by originating new
 * calls to the parked extension. Redirects set channel variables before moving the channel into
 * the transfer context. Every action is wrapped as a command from ManagerCommandRunnerFactory and
 * run in list order.
 */
package com.norlabex.pbx.asterisk;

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
import com.norlabex.pbx.asterisk.command.IPBXCommand;
import com.norlabex.pbx.asterisk.command.ManagerCommandRunnerFactory;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.asterisk.manager.AuthenticationFailedException;
import net.sf.asterisk.manager.Call;
import net.sf.asterisk.manager.ManagerConnection;
import net.sf.asterisk.manager.ManagerConnectionFactory;
import net.sf.asterisk.manager.Originate;
import net.sf.asterisk.manager.TimeoutException;
import net.sf.asterisk.manager.action.HangupAction;
import net.sf.asterisk.manager.action.RedirectAction;
import net.sf.asterisk.manager.action.SetVarAction;

/**
 * <p>PBX adapter that controls an Asterisk server through its manager interface.</p>
 */
public class AsteriskPBX implements IPBX, IPBXConstants
{
    /** The PBX type is used to determine which of the PBXes are being used.  Each PBX
     * adaptor must have a different and unique type.
     */
    public static final String PBX_TYPE = "ASTERISK";
    public static final String DEFAULT_CONTEXT = "default";
    public static final String TRANSFER_CONTEXT = "transfer";
    /**
     * Dialplan priority used for every redirect and originate here, so the target extension runs
     * from its first step.
     */
    public static final Integer PRIORITY = new Integer(1);
    /**
     * Redirects into the transfer context land on extension "s".
     */
    public static final String EXTENSION = "s";
    public static final String HOLD_EXTENSION = "800";
    /**
     * Names of the channel variables set before a redirect; they carry the target user and, for
     * the three-argument redirect, the domain.
     */
    public static final String TRANSFER_TO_USER_ACTION = "TRANSFER_TO_USER";
    public static final String TRANSFER_TO_DOMAIN_ACTION = "TRANSFER_TO_DOMAIN";
    
    /** The manager connection represents the connection to the asterisk server.
     * 
     */
    private ManagerConnection managerConnection;
    private GTAsteriskManager manager;
    /**
     * Both factories start as real instances and can be replaced through the package-private
     * setters below.
     */
    private ManagerConnectionFactory mcf = new ManagerConnectionFactory();
    private ManagerCommandRunnerFactory factory = new ManagerCommandRunnerFactory();
    
    /** The pbxController is  used to allow the implementor of the PBX interface to
     * post events back to the controller.  This is done by calling the post[something]Event
     * methods.
     */
    private IPBXController pbxController;
    
    /**
     * The phone state keeps track of all the different phones in use
     */
    protected AsteriskPhoneState phoneState;

    public AsteriskPBX() 
    {
	}

	public String getPBXType()
    {
        return PBX_TYPE;
    }
    
    public void register (String username, String password, String extensionNumber, String queue) throws ConnectException, AuthenticationException
    {
        // Server and port are read from system properties on each register, not taken from the
        // arguments.
        String server = SystemProperties.getValue("routing.pbx.server");
        int port = SystemProperties.getValueAsInt("routing.pbx.port");
        ShipsLog.pbx.asDebug("AsteriskPBX.register - username: [" + username + "], password: [" +
                                "****" + "], extensionNumber [" + extensionNumber + "], queue [" + queue + "]" );
        try 
        {
        	managerConnection = mcf.getManagerConnection(server, port, username, password);
        	// A new phone state is created on each register, so held or transfer state from an
        	// earlier registration is dropped.
        	phoneState = new AsteriskPhoneState(extensionNumber);
        	// The manager captures pbxController here, so setPBXController must be called before
        	// register for events to reach the controller.
        	manager = createAsteriskManager(pbxController, phoneState);
        	manager.setManagerConnection(managerConnection);
        	manager.initialize();
        } 
        catch (IOException e) 
        {
        	// I/O and timeout failures are both reported as ConnectException, while a rejected
        	// login is mapped to AuthenticationException.
        	throw new ConnectException(e);
		} 
        catch (AuthenticationFailedException e) 
        {
        	throw new AuthenticationException(e);
		} 
        catch (TimeoutException e) 
        {
        	throw new ConnectException(e);
		}
        
    }
    
    /**
     * Package-private factory method, so a subclass in this package can supply a different
     * manager.
     */
    GTAsteriskManager createAsteriskManager(IPBXController controller, AsteriskPhoneState phone)
    {
    	return new GTAsteriskManager(controller, phone);
    }
    
    public void redirectCall(String callID, String phoneID, String domain) throws PBXCommandException
    {
    	// For example, redirectCall("SIP/201-1", "u1", "d1") runs SetVar of the domain, SetVar of
    	// the user, then the Redirect, so both variables are on the channel before it moves to the
    	// transfer context.
    	List basicRedirectCommands = createRedirectCallCommands(callID, phoneID);
    	SetVarAction domainAction = new SetVarAction(callID, TRANSFER_TO_DOMAIN_ACTION, domain);
		long timeout = SystemProperties.getValueAsLong("routing.pbx.timeout");
    	List redirectCommands = new ArrayList();
    	redirectCommands.add(factory.createCommandRunner(domainAction, managerConnection, timeout));
    	redirectCommands.addAll(basicRedirectCommands);
    	runPBXCommands(redirectCommands);
    }
    
    /**
     * Runs commands in list order; the first PBXCommandException ends the loop, so later commands
     * such as the Redirect are not sent.
     */
    private void runPBXCommands(List commands) throws PBXCommandException
    {
    	for(Iterator it = commands.iterator(); it.hasNext();)
    	{
    		IPBXCommand cmd = (IPBXCommand)it.next();
    		cmd.runCommand();
    	}
    }
    
    /**
     * Builds the user variable and the Redirect as separate commands without running them, so a
     * caller can put more variables in front; the timeout is read from routing.pbx.timeout on each
     * call.
     */
    private List createRedirectCallCommands(String callID, String phoneID)
    {
		long timeout = SystemProperties.getValueAsLong("routing.pbx.timeout");
		SetVarAction setvar = new SetVarAction(callID, TRANSFER_TO_USER_ACTION, phoneID);
		RedirectAction redirect = new RedirectAction(callID, TRANSFER_CONTEXT, EXTENSION, PRIORITY);
    	List commands = new ArrayList();
    	commands.add(factory.createCommandRunner(setvar, managerConnection, timeout));
    	commands.add(factory.createCommandRunner(redirect, managerConnection, timeout));
    	return commands;
    }

    
    public void redirectCall(String callID, String phoneID) throws PBXCommandException 
    {
    	List commands = createRedirectCallCommands(callID, phoneID);
    	runPBXCommands(commands);
    }
    
    public void holdCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException 
    {
    	// Before register there is no connection, so the method logs an error and returns without
    	// sending anything.
    	if(managerConnection == null)
    	{
            ShipsLog.pbx.asError("PBX needs to be registered before it can be used");
    		return;
    	}
        // The call to hold comes from the phone state, not from phoneCall; it is recorded as held
        // with no parking space before the redirect to the hold extension is sent.
        String callID = phoneState.getCurrentCallID();
        ShipsLog.pbx.asDebug("AsteriskPBX.holdCall - holding call: [" + 
                callID + "].  Holding phone: [" + phone.uri + "]");
     
        phoneState.setHeldCall(callID, null);
        long timeout = SystemProperties.getValueAsLong("routing.pbx.timeout");
        RedirectAction redirect = new RedirectAction(callID, DEFAULT_CONTEXT, HOLD_EXTENSION, PRIORITY);
    	List commands = new ArrayList();
    	commands.add(factory.createCommandRunner(redirect, managerConnection, timeout));
    	runPBXCommands(commands);
    }

    public void retrieveCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException 
    {
    	if(managerConnection == null)
    	{
            ShipsLog.pbx.asError("PBX needs to be registered before it can be used");
    		return;
    	}
        ShipsLog.pbx.asDebug("AsteriskPBX.retrieveCall - retrieving call: [" + 
                phoneState.getHeldCallID() + "].  Retrieving phone: [" + phone.uri + "]");
        // Retrieval does not redirect the parked channel back; it originates a new call from phone
        // to the stored parked extension through makeCall.
        String parkedExtension = phoneState.getParkedExtension();
        GTPhone customerPhone = new GTPhone(GTPhone.getTypeName(), parkedExtension);
        makeCall(phone, customerPhone, new GTCallData[0]);
    }

    public void makeCall(GTPhone fromPhone, GTPhone toPhone, GTCallData[] callData) throws PBXCommandException 
    {
    	if(managerConnection == null)
    	{
            ShipsLog.pbx.asError("PBX needs to be registered before it can be used");
    		return;
    	}
    	Originate originate = new Originate();
    	// For fromPhone uri 201 and toPhone uri 305 this originates Local/201 and connects it to
    	// extension 305 in the default context at priority 1.
    	originate.setChannel("Local/" + fromPhone.uri);
    	originate.setExten(toPhone.uri);
    	originate.setContext(DEFAULT_CONTEXT);
    	originate.setPriority(PRIORITY);
        ShipsLog.pbx.asDebug("AsteriskPBX.makeCall - making call from phone: [" + 
                fromPhone.uri + "] to phone: [" + toPhone.uri + "]");
        // Call data is only logged; it is not attached to the originate.
        for (int i=0; i<callData.length; i++)
            ShipsLog.pbx.asDebug("AsteriskPBX.makeCall - " + "call data name: [" + 
                    callData[i].getName() + "], call data value: [" + callData[i].getValue() + "]");
        Call call = null;
		try 
		{
			call = manager.originateCall(originate);
		} 
		catch (TimeoutException e) 
		{
			throw new PBXCommandException(e);
		} 
		catch (IOException e) 
		{
			throw new PBXCommandException(e);
		}
    	// A missing call, or a call without a channel, counts as failure even when originateCall
    	// returned normally.
    	if(call ==null || call.getChannel() == null)
    		throw new PBXCommandException("Originate Call failed");
    }

    public void answerCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException 
    {
    	if(managerConnection == null)
    	{
            ShipsLog.pbx.asError("PBX needs to be registered before it can be used");
    		return;
    	}
        // Answer is not supported in the Asterisk PBX, therefore all we do here is 
        // just inform the user of this fact.
        ShipsLog.pbx.asWarning("AsteriskPBX.answerCall not supported.  Phone call id: [" + 
                phoneCall.ID + "] Phone type: [" + phone.type + "] phone uri: [" + phone.uri + "]");
    }

    public void clearCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException 
    {
    	if(managerConnection == null)
    	{
            ShipsLog.pbx.asError("PBX needs to be registered before it can be used");
    		return;
    	}
        ShipsLog.pbx.asDebug("AsteriskPBX.clearCall - clearing call: [" + 
                phoneState.getCurrentCallID() + "], clearing phone: [" + phoneState.getMyPhone() + "]");
    	long timeout = SystemProperties.getValueAsLong("routing.pbx.timeout");
    	// Hangs up the call the phone state lists as current; both arguments are ignored, which
    	// lets executeTransfer pass nulls.
    	HangupAction hangup = new HangupAction(phoneState.getCurrentCallID());
    	List commands = new ArrayList();
    	commands.add(factory.createCommandRunner(hangup, managerConnection, timeout));
    	runPBXCommands(commands);
    }

    public void clearConnection(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException 
    {
    	if(managerConnection == null)
    	{
            ShipsLog.pbx.asError("PBX needs to be registered before it can be used");
    		return;
    	}
        ShipsLog.pbx.asWarning("AsteriskPBX.clearConnection not supported.  Phone call id: " + 
                phoneState.getCurrentCallID() + "Phone type: " + phone.type + " phone uri: " + phone.uri);
    }

    public void unregister () 
    {
        ShipsLog.pbx.asDebug("AsteriskPBX.unregister");
    	try 
    	{
    		// logoff failures are discarded so unregister never throws, matching its IPBX
    		// signature.
    		if(managerConnection != null)
    			managerConnection.logoff();
		} 
    	catch (IOException e) 
    	{
		} 
    	catch (TimeoutException e) 
    	{
		}
    }

    public void transferStart(GTPhone transferPhone) throws PBXCommandException
    {
        // The target phone is stored before the hold and dial steps so executeTransfer can dial it
        // later; the current call is held and then a call is made from this extension to the
        // target.
        GTPhoneCall phoneCall = new GTPhoneCall(phoneState.getCurrentCallID());
        GTPhone myPhone = phoneState.getMyPhone();
        ShipsLog.pbx.asDebug("AsteriskPBX.transferStart [" + transferPhone.uri + "]");
        phoneState.setTransferPhone(transferPhone);
        holdCall(phoneCall, myPhone);
        makeCall(myPhone, transferPhone, new GTCallData[0]);
    }
    
    public void executeTransfer() throws PBXCommandException
    {
        // Records the held call as the transfer call, hangs up the call now listed as current,
        // dials from the transfer phone to the parked extension, and only then clears held and
        // transfer-phone state, because the parked extension is read before setHeldCall(null,
        // null) wipes it.
        phoneState.setTransferCall(phoneState.getHeldCallID(), phoneState.getParkedExtension());
        clearCall(null, null);
        GTPhone customerPhone = new GTPhone(GTPhone.getTypeName(), phoneState.getParkedExtension());
        makeCall(phoneState.getTransferPhone(), customerPhone, new GTCallData[0]);
        phoneState.setHeldCall(null, null);
        phoneState.setTransferPhone(null);
    }

	/**
	 * setManagerConnectionFactory only affects a later register, and a manager given through
	 * setAsteriskManager is replaced when register runs.
	 */
	void setManagerCommandRunnerFactory(ManagerCommandRunnerFactory factory)
	{
		this.factory = factory;
	}
	
	void setManagerConnectionFactory(ManagerConnectionFactory factory)
	{
		this.mcf = factory;
	}

    void setAsteriskManager(GTAsteriskManager manager) 
    {
    	this.manager = manager;
	}

	public IPBXController getPBXController() 
	{
		return pbxController;
	}

	public void setPBXController(IPBXController pbxController) 
	{
		this.pbxController = pbxController;
	}

	/**
	 * Returns null until register has run.
	 */
	public AsteriskPhoneState getPhone() 
	{
		return this.phoneState;
	}
}
