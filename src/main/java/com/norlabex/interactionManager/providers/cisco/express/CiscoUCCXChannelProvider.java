package com.norlabex.interactionManager.providers.cisco.express;

import com.norlabex.interactionManager.ChannelProviderConnectFailureException;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.NameValuePair;
import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.interactionManager.common.ChannelProperties;
import com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider;
import com.norlabex.interactionManager.init.ConfiguratorStore;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.cisco.express.messages.agentState.QueryAgentStateReq;
import com.norlabex.interactionManager.providers.cisco.express.messages.agentState.SetAgentStateReq;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.AlternateCallReq;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.AnswerCallReq;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.ClearConnectionReq;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.ConferenceCallReq;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.ConsultCallReq;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.HoldCallReq;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.MakeCallReq;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.RetrieveCallReq;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.SetCallDataReq;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.TransferCallReq;
import com.norlabex.interactionManager.providers.cisco.express.messages.session.CloseReq;
import com.norlabex.interactionManager.providers.cisco.express.messages.session.OpenReq;
import com.norlabex.interactionManager.providers.configurator.IChannelProviderConfigurator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CiscoUCCXChannelProvider extends AbstractTelephonyChannelProvider {

    private static final long serialVersionUID = 4685634151113487031L;
    private String              agentID;                    // AgentID of agent connecting
    private String              password;                   // Agent's password
    private String              instrument;                 // Agent's directory number
    private UCCXConnection    conn;                  // To support connection to Cisco system
    private int                 lastRequestedState;         // Last requested agent state
    private List                callsOnDevice               = new ArrayList();
    private List		conferenceCallsOnDevice	    = new ArrayList();
    private InteractionInterface         currentInteraction;
    private boolean             isOpen                      = false;    
    private String              transferLocationID;
    private String              conferenceLocationID;
    private String 		callHeldID;
    private boolean		alternateInProgress;
	private int numNamedVars;
	private int clientState;
	private static final String CONNECTION_DEVICE_ID = "deviceConnectionId";
	private static final String CALL_DATA = "callData";
	private static final String ECC_VARIABLES = "eccVariables";

    /**
     * Make Call - Dials out to a customer.
     * 
     *  Failure events include:
     *  
     *  the number to be dialled is the same as the network number of this agent (ie. the agent tries to call themselves)
     *  no phone number is set in the interaction to be dialled
     *  the agent is on a call
     *  the agent is not logged in
     *
     * @param interaction - the interaction to be connected to.  
     * 
     */
    @Override
    public void connect(InteractionInterface interaction) {
        
        // Check validity of action parameters
        if (checkForFailureCondition(25)) {
            return;
        }
        
        // Check agent state
        if (getLastRequestedState() == 3) {
        	addErrorLogMessage("Must be in not ready state to make a call");
        	sendAcknowledgement(25, "Must not be in ready state to make a call");
        	return;
        }
        
        if (getLastRequestedState() == 4) {
        	addErrorLogMessage("Agent "+ agentID+" already on call");
        	sendAcknowledgement(25, "Agent already on a call");
        	return;
        }

        // Check there is a number to dial
        String numberToDial = interaction.getConnectionURL();
        if (numberToDial == null || numberToDial.equals("")) {
            addErrorLogMessage("Must provide phone number to dial");
            sendAcknowledgement(25, "Failed before event sent: No DNIS information");
            return;
        }  
        
        // Check dialling self
        if (numberToDial.equals(instrument)) {
            addErrorLogMessage("Cannot dial yourself");
            sendAcknowledgement(25, "Failed before event sent: Cannot dial self");
            return;
        }
        
        setCurrentInteraction(interaction);
        // Pull the call data and ECC variables out of the interaction
        List callData = getUserData(interaction, CALL_DATA);
        TelephonyInteraction ti = (TelephonyInteraction)interaction;
        List currentECCData = (List)ti.getAdditionalValue(ECC_VARIABLES);
        if(currentECCData!=null)
        	numNamedVars = currentECCData.size();
        
        // Dial goes ahead
        addInfoLogMessage("Requesting MakeCall for Agent : " + agentID);
        MakeCallReq req = new MakeCallReq(interaction.getConnectionURL(), instrument, callData, numNamedVars);
        conn.sendMsg(req);
    }
    
    /**
     * Place call on hold
     * 
     * Hold Call request sent
     *
     * @param interaction
     */
    @Override
    public void hold(InteractionInterface interaction) {
        
        // Check validity of action parameters
        if (checkForFailureCondition(34)) {
            return;
        }
        long callID = getUCCXCallIDFromInteraction(interaction);
        
        // Get the deviceid from the additionalTelephonyData
        String connectionDeviceID =  (String)((TelephonyInteraction)interaction).getAdditionalValue(CONNECTION_DEVICE_ID);
        // Place call on hold
        HoldCallReq req = new HoldCallReq(callID, instrument, connectionDeviceID);
        conn.sendMsg(req);
        
    }
    /**
     * Retrieves a call from hold
     *
     * Retrieve Call request sent
     *
     * @param interaction
     */
    @Override
    public void retrieve(InteractionInterface interaction) {
        
        // Check validity of action parameters
        if (checkForFailureCondition(33)) {
            return;
        }
        long callID = getUCCXCallIDFromInteraction(interaction);
        
        // Get Connection DeviceId out of additional telephony data
        String connectionDeviceID =  (String)((TelephonyInteraction)interaction).getAdditionalValue(CONNECTION_DEVICE_ID);
        // Retrieve Call
        RetrieveCallReq req = new RetrieveCallReq(instrument, callID, 1, connectionDeviceID);
        conn.sendMsg(req);
    }

    /**
     * Single step transfer - not implemented for UCCX.
     * 
     * @param interaction
     */
    @Override
    public void singleStepTransfer(InteractionInterface interaction) {}

    private void makeConsultCall(int actionType, InteractionInterface interaction) { 
    	
    	setCurrentInteraction(interaction);
    	String actionTypeStr;
    	int failType;
    	
      // actionType 1 is a transfer, 2 is a conference
      switch (actionType) {
      case 1:
      	actionTypeStr = "Transfer";
      	failType = 20;
        break;
      case 2:
  			actionTypeStr = "Conference";
  			failType = 24;
      	break;
      default:
      	return;
      }

      // Check validity of action parameters
      if (checkForFailureCondition(failType))
          return;  
        
        // Get callID from interaction
        long callID = getUCCXCallIDFromInteraction(interaction);
        
        // Get connectionDeviceID from additionalTelephonyData of interaction
        String connectionDeviceID =  (String)((TelephonyInteraction)interaction).getAdditionalValue(CONNECTION_DEVICE_ID);
        TelephonyInteraction ti = (TelephonyInteraction)interaction;
        
        List currentECCData = (List)ti.getAdditionalValue(ECC_VARIABLES);
        if(currentECCData!=null)
        	numNamedVars = currentECCData.size();
        else{
        	numNamedVars = 0;
        	ti.putAdditionalValue(ECC_VARIABLES,new ArrayList());
        }
        // Get transfer or conference address from interaction
        String contactNumber = "";
        
        switch (actionType) {
        case 1:
        	contactNumber = getTransferDestinationFromInteraction(interaction);
        	transferLocationID = contactNumber;
        	break;
        case 2:
        	contactNumber = getConferenceDestinationFromInteraction(interaction);
  			conferenceLocationID = contactNumber;
  			break;
        default:
        	return;
        }
       
        // Check contact number
        if(contactNumber == null || contactNumber.length() == 0) {
	          addErrorLogMessage("Must fill in phone number field for "+actionTypeStr);
	          sendAcknowledgement(failType, "Failed before event sent: No DNIS information");
	          return;
        }
        // Check dialling self
        if (contactNumber.equals(instrument)) {
            addErrorLogMessage("Cannot dial yourself");
            sendAcknowledgement(failType, "Failed before event sent: Cannot dial self");
            return;
        }
        
        // Pull the additionalValues out of the interaction
        List callData = getUserData(interaction, CALL_DATA);
        
        addInfoLogMessage("Requesting Consult Call - "+actionTypeStr+" - for : " + connectionDeviceID);
        
        switch(actionType){
        case 1: 
	        ConsultCallReq transferReq = new ConsultCallReq(callID, 1, contactNumber, instrument, callData, numNamedVars);
	        conn.sendMsg(transferReq);
        break;
        case 2: 
        	ConsultCallReq conferenceReq = new ConsultCallReq(callID, 2, contactNumber, instrument, callData, numNamedVars);
    	  conn.sendMsg(conferenceReq);
        break;
        default:
        	return;
        }
    	
    }
    /**
     * Start consult transfer process
     * 
     * Write failure message if unable to place consult call
     * 
     * Consult Call request sent
     * 
     * @param interaction
     */
    @Override
    public void consultTransferStart(InteractionInterface interaction) {
      makeConsultCall(1, interaction);
    }

    /**
     * Complete transfer
     * 
     * Write failure message if unable to transfer
     * 
     * Transfer Call request sent
     * 
     * @param interaction
     */
    @Override
    public void consultTransferExecute(InteractionInterface interaction) {
    	InteractionInterface consultInteraction = interaction;
    	long callID;
    	// Check validity of action parameters
        if (checkForFailureCondition(20))
            return;

        // Get callID from interaction; if it is the held call, use its associated consult call instead
        callID = getUCCXCallIDFromInteraction(interaction);
        if(callID==Long.valueOf(callHeldID).longValue()){
        	String associatedCallID = getAssociatedCallID(String.valueOf(callID));
        	if(associatedCallID!=null){
        		consultInteraction = (InteractionInterface)getInteraction(associatedCallID);
        		callID = Long.valueOf(associatedCallID).longValue();
        	}
        }
        
        // Get deviceconnectionid out of additional telephonyData
        String connectionDeviceID =  (String)((TelephonyInteraction)consultInteraction).getAdditionalValue(CONNECTION_DEVICE_ID);
        
        // Get ECC vars/CallData from interaction as these may have changed since the Request Interaction
        List callData = getUserData(consultInteraction, CALL_DATA);
        
        TelephonyInteraction ti = (TelephonyInteraction)consultInteraction;
        List currentECCData = (List)ti.getAdditionalValue(ECC_VARIABLES);
        numNamedVars =0;
        if(currentECCData!=null)
        	numNamedVars = currentECCData.size();
        
        setCurrentInteraction(consultInteraction);
        // Check transfer location
        if(transferLocationID == null || transferLocationID.equals("")) {
	          addErrorLogMessage("No transfer location specified");
	          sendAcknowledgement(20, "No transfer location");
	          return;
        }
        
        addInfoLogMessage("Executing call transfer - "+ callID + " - to : " + transferLocationID);
        TransferCallReq req = new TransferCallReq(callID, Long.valueOf(callHeldID).longValue(), transferLocationID, 
        		instrument, connectionDeviceID, callData, numNamedVars);
	      conn.sendMsg(req);
        
    }


    /**
     * Perform a single step conference - not supported by UCCX
     * 
     * @param interaction
     */
    @Override
    public void singleStepConference(InteractionInterface interaction) {}


    
    /**
     * Start consult conference process
     * 
     * Write failure message if unable to place consult call
     * 
     * Consult Call request sent
     * 
     * @param interaction
     */
    @Override
    public void consultConferenceStart(InteractionInterface interaction) {
      makeConsultCall(2, interaction);
    }
 
    /**
     * Complete conference
     * 
     * Write failure message if unable to conference
     * 
     * Conference Call request sent
     * 
     * @param interaction
     */
    @Override
    public void consultConferenceExecute(InteractionInterface interaction) {
    	InteractionInterface consultInteraction = interaction;
    	long callID;
    	// Check validity of action parameters
        if (checkForFailureCondition(24))
            return;
        // Get callID from interaction; if it is the held call, use its associated consult call instead
        callID = getUCCXCallIDFromInteraction(consultInteraction);
        if(callID==Long.valueOf(callHeldID).longValue()){
        	String associatedCallID = getAssociatedCallID(String.valueOf(callID));
        	if(associatedCallID!=null){
        		consultInteraction = (InteractionInterface)getInteraction(associatedCallID);
        		callID = Long.valueOf(associatedCallID).longValue();
        	}
        }setCurrentInteraction(consultInteraction);
 
        // Get deviceconnectionid out of additional telephonyData
        String connectionDeviceID =  (String)((TelephonyInteraction)consultInteraction).getAdditionalValue(CONNECTION_DEVICE_ID);
        
        // Get CallData from interaction (may Have been added since the original interaction happened)
        List callData = getUserData(consultInteraction, CALL_DATA);
        
        // Check conference location address
        if(conferenceLocationID == null || conferenceLocationID.equals("")) {
	          addErrorLogMessage("No conference location specified");
	          sendAcknowledgement(24, "No conference party specified");
	          return;
        }

        addInfoLogMessage("Requesting Call Conference Complete for: " + callID);
        
        TelephonyInteraction ti = (TelephonyInteraction)consultInteraction;
        List currentECCData = (List)ti.getAdditionalValue(ECC_VARIABLES);
        numNamedVars = 0;
        if(currentECCData!=null)
        	numNamedVars = currentECCData.size();
        
        ConferenceCallReq req = new ConferenceCallReq(Long.valueOf(callHeldID).longValue(), callID, connectionDeviceID, instrument, conferenceLocationID, callData,numNamedVars);
        conn.sendMsg(req);
        
    }


    /**
     * Cancel a consult call
     * 
     * Write back to client if any problems
     *
     * @param interaction
     */
    @Override
    public void releaseConsult(InteractionInterface interaction) {
        
      // Check validity of action parameters
      if (checkForFailureCondition(26))
          return;
      // Get CallID as a string out of the interaction
      String callID = String.valueOf(getUCCXCallIDFromInteraction(interaction));
      
      // Get deviceId out of interaction
      String connectionDeviceID =  (String)((TelephonyInteraction)interaction).getAdditionalValue(CONNECTION_DEVICE_ID);
      
      // Check for associated call
      String consultCallID;
      
  		if(isConsultationCall(callID)){
  			consultCallID = callID;
  		}else{
  			if(hasConsultationCall(callID)){
  				consultCallID = getAssociatedCallID(callID);
  		      // Check consult call ID is not null or empty, otherwise it cannot be released
        		if(consultCallID == null || consultCallID.equals("")) {
  		          addErrorLogMessage("No consultation call retrieved from " + callID+" to release");
  		          sendAcknowledgement(26, "Failed before event sent: No consult call to release");
  		          return;
  		        }
  			}else{
  				sendAcknowledgement(26, "Failed before event sent: No consult call to release");
  				return;
  			}
  		}
        if(consultCallID==null){
        	sendAcknowledgement(26, "Action attempted on a call unknown to Cisco: " + consultCallID);
        	return;
        }
        addInfoLogMessage("Requesting Call Release for consult call: " + consultCallID);
        
        ClearConnectionReq req = new ClearConnectionReq(Long.valueOf(consultCallID).longValue(), 1, connectionDeviceID, instrument);
        conn.sendMsg(req);

    }
    
    
    /**
     * Alternate active and held calls 
     * 
     * Alternate Call request sent
     * Write failure message if there is no interaction to alternate
     *
     * @param interaction
     */
    @Override
    public void alternate(InteractionInterface interaction) {
      
    	// Check validity of action parameters
      if (checkForFailureCondition(28))
          return;
      
      if(interaction == null){
    	  if(currentInteraction == null) {
	          sendAcknowledgement(28, "Failed before event sent: No current interaction");
	          return;
    	  }else{
    		  doAlternate(currentInteraction);
    	  }
      }else{
    	  doAlternate(interaction);
      }
      
    }
    
    private void doAlternate(InteractionInterface interaction){
    	
      long callID = getUCCXCallIDFromInteraction(interaction);
    
      // Get deviceconnectionid out of additionalTelephonyData
      String connectionDeviceID =  (String)((TelephonyInteraction)interaction).getAdditionalValue(CONNECTION_DEVICE_ID);
    
      addInfoLogMessage("Requesting alternate call for: " + callID);
    
      setAlternateInProgress(true);
      
      if(callHeldID == null){
    	  sendAcknowledgement(28, "Alternate not possible - no call held");
    	  return;
      }
      
	      AlternateCallReq req = new AlternateCallReq(callID, Long.valueOf(callHeldID).longValue(), connectionDeviceID, instrument);
	      conn.sendMsg(req);
    }

    
    /**
     * Extracts the UCCX call ID from the telephony data attached to an interaction
     * @param interaction: The interaction to extract the Call ID from
     * @return       The callId that was extracted
     */
    private long getUCCXCallIDFromInteraction(InteractionInterface interaction) {

        TelephonyData td = getTelephonyDataFromInteraction(interaction);
        String callID = td.getTelephonySystemCallID();
        
        return Long.valueOf(callID).longValue();
    }

    
    /**
     * Splits the user data into call variables and ECC variables, stores both on the interaction
     * and sends the user data to the server for the interaction's call.
     * 
     * @param interaction
     * @param userData
     */
	@Override
	public void setUserData(InteractionInterface interaction, List userData) {
		
		long callID = getUCCXCallIDFromInteraction(interaction);
		String connectionDeviceID =  (String)((TelephonyInteraction)interaction).getAdditionalValue(CONNECTION_DEVICE_ID);

        addInfoLogMessage("Requesting set call data for: "+callID);
        
        List eccNameValuePairList = new ArrayList();
        List callDataValuePairList = new ArrayList();
        
        Iterator iter = userData.iterator();
        while(iter.hasNext()){
        	String nameValuePair = (String)iter.next();
        	NameValuePair nvp = new NameValuePair(nameValuePair, nvpPrefix);
        	int callVariableConstant = getCallDataConstant(nvp.getName());
        	if(callVariableConstant == -1){
        		// Not a call variable, so treat it as an ECC variable
				addTraceLogMessage("ECC CallData : " + nvp.getName() + " = " + nvp.getValue());
				eccNameValuePairList.add(nameValuePair);
        	}else{
        		callDataValuePairList.add(nameValuePair);
        	}
        }
        
        numNamedVars = eccNameValuePairList.size();
        
        TelephonyInteraction ti = (TelephonyInteraction)interaction;
        ti.putAdditionalValue(CALL_DATA, callDataValuePairList);
        ti.putAdditionalValue(ECC_VARIABLES, eccNameValuePairList);
        
		SetCallDataReq req = new SetCallDataReq(callID, connectionDeviceID, 10, 15, userData, numNamedVars);
        conn.sendMsg(req);
	}
    
    public void addToUserData(String callId, List callVars, List namedVars){
    	
    	addInfoLogMessage("Setting/Updating call data on the interaction for call: " + callId);
    	
    	TelephonyInteraction interaction = getInteraction(callId);
    	List currentECCData = new ArrayList();
    	List currentCallData = new ArrayList();
    	
    	if(interaction != null){
    		if(interaction.getAdditionalValue(ECC_VARIABLES) != null)
    			currentECCData = (List) interaction.getAdditionalValue(ECC_VARIABLES);
    		if(interaction.getAdditionalValue(CALL_DATA) != null)
    			currentCallData = (List) interaction.getAdditionalValue(CALL_DATA);
    	}
    	
    	// If there is a set of Vars to add to the current callData that is on the interaction then update it
    	updateCurrentCallData(callVars, currentCallData);
    	
    	// If there is a set of Vars to add to the current ECC variables that is on the interaction then update it
    	updateCurrentECCData(namedVars, currentECCData);
    	
    	if(interaction != null){
    		interaction.putAdditionalValue(CALL_DATA, currentCallData);
    		interaction.putAdditionalValue(ECC_VARIABLES, currentECCData);
    	}
    	
    	if(currentECCData!=null)
        	numNamedVars = currentECCData.size();
    	
    	
    }

	protected void updateCurrentECCData(List namedVars, List currentECCData) {
		if(currentECCData != null){
    		if(currentECCData.size() == 0){
    			// If there is currently no ECC Vars on the interaction, set the variables from namedVars to be the current ECC Variables
	    		for(int i=0;i<namedVars.size(); i++){
	    			UCCXNamedVar variableToAdd = (UCCXNamedVar) namedVars.get(i);
	    			currentECCData.add(variableToAdd.getVariableName() + "=" + variableToAdd.getVariableValue());
	    		}
    		}else{
    			// For each of the variables in namedVars
    			for(int i=0; i<namedVars.size(); i++){
    				boolean found = false;
    				UCCXNamedVar variableToAdd = (UCCXNamedVar) namedVars.get(i);
    				// Cycle through the currently added ECC variables 
    				for(int j=0; j<currentECCData.size(); j++){
    					String currentVariable = (String) currentECCData.get(j);
    					// Construct a NameValuePair to check the name to see if there is a match
    					NameValuePair currentNVP = new NameValuePair(currentVariable, nvpPrefix);
    					if(currentNVP.getName().equals(variableToAdd.getVariableName())){
    						// Remove the initial variable 
    						currentECCData.remove(j);
    						// Add this variable instead as it has been updated
    						currentECCData.add(j, variableToAdd.getVariableName() + "=" + variableToAdd.getVariableValue());
    						found = true;
    						break;
    					}
    				}
    				if(!found){
    					currentECCData.add(variableToAdd.getVariableName() + "=" + variableToAdd.getVariableValue());
    				}	
    			}
    		}
    	}
	}
	
	protected void updateCurrentCallData(List callVars, List currentCallData){
		if(currentCallData != null){
    		if(currentCallData.size() == 0){
    			// If there is currently no callData on the interaction, set the variables to be the currentCallData
	    		for(int i=0;i<callVars.size(); i++){
	    			currentCallData.add(callVars.get(i));
	    		}
    		}else{
    			for(int i=0; i<callVars.size(); i++){
    				String variableToAdd = (String)callVars.get(i);
    				boolean found = false;
    				for(int j=0; j<currentCallData.size(); j++){
    					String currentVariable = (String) currentCallData.get(j);
    					NameValuePair currentNVP = new NameValuePair(currentVariable, nvpPrefix);
    					NameValuePair newNVP = new NameValuePair(variableToAdd, nvpPrefix);
    					if(currentNVP.getName().equals(newNVP.getName())){
    						currentCallData.remove(j);
    						currentCallData.add(j, variableToAdd);
    						found = true;
    						break;
    					}
    				}
    				if(!found){
    					currentCallData.add(variableToAdd);
    				}
    			}
    		}
    	}
	}

    /**
     * 
     * Connect to the UCCX server
     * 
     * @param initialiseProperties holding connection details
     * @exception ChannelProviderConnectFailureException
     */
    @Override
    public void initialise(List initialiseProperties) throws ChannelProviderConnectFailureException {
        String host;
        String port;
    	ChannelProperties channelProperties = new ChannelProperties(initialiseProperties, getChannelID());
    	IChannelProviderConfigurator configurator = ConfiguratorStore.getConfigConfigurator();
    	host = channelProperties.getPropertyValueToUse("host", configurator);
    	port = channelProperties.getPropertyValueToUse("port", configurator);

        if(!isOpen) {
        	if (host != null && port != null) {
	        	conn = new UCCXConnection(this);
	        	if(conn.initialise(host, port)) {
	        		serverIsUp();
	        	}
        	} else {
        		addFatalErrorLogMessage("No hostname or port have been configured");
        	}
        } else
            addInfoLogMessage("Already connected to server");
    }
    

    /**
     * 
     * Disconnect from UCCX server
     * 
     */
    @Override
    public void shutdown() {
        
        // If socket open, send close message to Express server
    	// Otherwise, make sure socket has been properly closed
        if(isOpen) {
    	    CloseReq req = new CloseReq(0);
    	    conn.sendMsg(req);
        	isOpen = false;
        } else if(conn != null) {
        	conn.shutdown();
        }
        
    }
    
    /**
     * 
     * Login to UCCX server
     * 
     * @param loginParams - providing agent's details
     * 
     */
    @Override
    public void register(LoginParameters loginParams) {
    	numNamedVars = 0;
        agentID = loginParams.getTelephonyUsername();
        password = loginParams.getTelephonyPassword();
        instrument = getPlaceToLogInto(loginParams);
        if(!loginParams.telephonyUsernameSupplied())
        {
          if ((agentID==null)||(agentID.length()==0)) {
            agentID = loginParams.getUsername();
            password = loginParams.getPassword();
          } 
      	}
        // Send Open Socket req if not open previously
        if(!isOpen) {
            OpenReq openReq = new OpenReq(agentID, password, instrument);
            conn.sendMsg(openReq);
        } else {
            // Login now that socket is open
            agentLogin(0, agentID, instrument, password);
        }
    }
    
    /**
     * Un-registers the agent with the UCCX server
     * 
     * @param reasonCode
     */
    @Override
    public void unregister(int reasonCode) {
        // Logout agent on Express
    	SetAgentStateReq logout = new SetAgentStateReq('\u0001', reasonCode, agentID, instrument, password);
    	setLastRequestedState(1);
    	conn.sendMsg(logout);
    }
    
    public boolean retryingLogin = false;
    /**
     * Login as agent to UCCX server
     * 
     * @param reasonCode
     * @param agentID
     * @param agentInstrument
     * @param agentPassword
     */
	public void agentLogin(int reasonCode, String agentID, String agentInstrument, String agentPassword) {
		retryingLogin = false;
        SetAgentStateReq login = new SetAgentStateReq('\0', reasonCode, 
                agentID, agentInstrument, agentPassword);
        setLastRequestedState(0);
        conn.sendMsg(login);
	}

    public void agentReloginStart() {
    	retryingLogin = true;
    	agentLogout(0);
    	
    }
    
    public void agentReloginComplete() {
    	retryingLogin = true;
    	SetAgentStateReq login = new SetAgentStateReq('\0', 0, 
                agentID, instrument, password);
    	setLastRequestedState(0);
    	conn.sendMsg(login);
    }
    
    /**
     * 
     * Set agent's status to logged out
     * 
     * @param reasonCode
     * 
     */
    public void agentLogout(int reasonCode) {
    	SetAgentStateReq logout = new SetAgentStateReq('\u0001', reasonCode, agentID, instrument, password);
        setLastRequestedState(1);
        conn.sendMsg(logout);
    }
    
    /**
     * 
     * Set agent's status to ready
     * 
     * @param reasonCode
     * @param workMode - not used
     * @param additionalState - not used
     * 
     */
    @Override
    public void setAvailable(int reasonCode, int workMode, int additionalState) {
        
        // Check validity of action parameters - Make sure agent logged in
        if (checkForFailureCondition(31))
        	return;
        
        SetAgentStateReq req = new SetAgentStateReq('\u0003', reasonCode, agentID, instrument, password);
        setLastRequestedState(3);
        conn.sendMsg(req);
        
    }

    /**
     * 
     * Set agent's status to not ready
     * 
     * @param reasonCode
     * @param workMode - not used
     * @param additionalState - not used
     * 
     */
    @Override
    public void setUnavailable(int reasonCode, int workMode, int additionalState) {
        
        // Check validity of action parameters
        if (checkForFailureCondition(32))
        	return;

        SetAgentStateReq req = new SetAgentStateReq('\u0002', reasonCode, agentID, instrument, password);
        setLastRequestedState(2);
        conn.sendMsg(req);
        
    }
	@Override
	public void setUnavailable(String reason, int workMode, int additionalState) {
		// This provider only supports the setUnavailable(int) signature 
		
	}
    
	/**
	 * Query agent's current state
	 *
	 */
	public void queryAgentState() {
		
        QueryAgentStateReq req = new QueryAgentStateReq(agentID);
        conn.sendMsg(req);
        
	}

	/**
	 * Not implemented - always returns false
	 */
	@Override
	public boolean isAvailable() {
		return false;
	}

    @Override
    public void accept(InteractionInterface interaction) {
        
        TelephonyData td = getTelephonyDataFromInteraction(interaction);
        String callID = td.getTelephonySystemCallID();
        
        AnswerCallReq req = new AnswerCallReq(Long.valueOf(callID).longValue(), (short)255, instrument);
        conn.sendMsg(req);
        
    }

	@Override
	public void release(InteractionInterface interaction) {
		
		      // Check validity of action parameters
	      if (checkForFailureCondition(26))
	          return;
		
	        TelephonyData td = getTelephonyDataFromInteraction(interaction);
	        String callID = td.getTelephonySystemCallID();
            String connectionDeviceId = (String)((TelephonyInteraction)interaction).getAdditionalValue(CONNECTION_DEVICE_ID);
	        int destinationAddress = 1;
	        
	        try{
	        	ClearConnectionReq req = new ClearConnectionReq(Long.valueOf(callID).longValue(), destinationAddress, connectionDeviceId, instrument);
	            conn.sendMsg(req);
	        }catch(NumberFormatException e){
	        	addWarningLogMessage("The call ID ["+callID+"] is not a valid number");
	        }
        
	}

	/**
	 * Not implemented for the UCCX Channel Provider.
	 */
	@Override
	public void markWorkDone(InteractionInterface interaction) {}

	/**
	 * Not implemented
	 */
	@Override
	public void execute(InteractionInterface interaction, String methodName, List methodParameters) {
		
	}

	/**
	 * Not implemented
	 */
	@Override
	public void execute(String methodName, List methodParameters) {
		
	}

	/**
	 * Gets the userdata that currently exists on that interaction. 
	 * Also sets the number of ECC variables to the count on that interaction (zero if there are none).
	 * @param interaction - allows the data to be retrieved from a specific interaction
	 * @param key - not used
	 * @return List of call data followed by ECC variables
	 */
	@Override
	public List getUserData(InteractionInterface interaction, String key) {
		
		TelephonyInteraction telephonyInteraction = (TelephonyInteraction)interaction;
		List newList = new ArrayList();
		List ecc = (List)telephonyInteraction.getAdditionalValue(ECC_VARIABLES);
		List callData = (List)telephonyInteraction.getAdditionalValue(CALL_DATA);
		if(callData!=null)
			newList.addAll(callData);
		
		if(ecc!=null){
			newList.addAll(ecc);
			numNamedVars = ecc.size();
		}else{
			numNamedVars = 0;
		}
		return newList;
	}

	/**
	 * Not implemented
	 */
	@Override
	public Object getProperty(InteractionInterface interaction, List parameters) {
		return null;
	}


	/**
	 * This method will be called when a call is deemed to be a consultation call.
	 * Must be called before any events are sent because otherwise the status of the call as a consultation call will
	 * not be known when the event is sent.
	 * @param cli
	 * @param dnis
	 * @param callID
	 * @param isOutboundCall
	 * @param uniqueContactID
	 * @param isConsultationCall
	 */
	public void setAsConsultationCall(String cli, String dnis, String callID,
			Boolean isOutboundCall, String uniqueContactID, boolean isConsultationCall) {
		TelephonyInteraction interaction = getInteractionWithOptionalUpdate(cli, dnis,
				isOutboundCall, null, uniqueContactID, callID);
		if(interaction!=null){
			if(isConsultationCall)
				associateConsultationCallIfPossible(callID,interaction);
		}
		
	}

	public void sendInteractionEvent(int type, String cli, String dnis, String callID, Boolean isOutboundCall, 
			String connDeviceID, boolean isConsultationCall, List callData) {

		TelephonyInteraction interaction = getInteractionWithOptionalUpdate(cli, dnis, isOutboundCall, 
				null, callID, callID);
		if(interaction!=null){
			interaction.putAdditionalValue(CONNECTION_DEVICE_ID,connDeviceID);
			if(callData != null){
				interaction.putAdditionalValue(CALL_DATA, callData);
				interaction.setUserData(callData);
			}
		}
		
		
		if(isConsultationCall){
			addInfoLogMessage("Consultation Call: "+callID);
		}
		TelephonyData td = getTelephonyDataFromInteraction(interaction);
		if(td!=null)
			td.setTelephonySystemCallID(callID);
		
		setCurrentInteraction(interaction);

		switch (type) {
	    case 6:
	    	if(isOutboundCall){
	    		dialling(callID,interaction);
	    	}else{
	    		ringing(callID, interaction);
	    	}
	    	break;
	    case 12:
	    	ringing(callID, interaction);
	    	break;
	    case 13:
	    	callInProgress(callID,interaction);
	    	break;
	    case 39:
	    	lineOpened(callID,interaction);
	    	break;
	    case 40:
	    	networkReached(callID,interaction);
	    	break;
	    case 41:
	    	controller.postServerFailoverEvent(getChannelID(), interaction);
        
			
	   	}

	}

	private void associateConsultationCallIfPossible(
			String consultationCallID, TelephonyInteraction consultationInteraction) {
		Collection<TelephonyInteraction> otherInteractions = getAllOtherInteractions(consultationInteraction);
		for(TelephonyInteraction interaction : otherInteractions){
			String callID = ((TelephonyData)interaction.getConnectionData()).getTelephonySystemCallID();
			if(!hasConsultationCall(callID) && !isConsultationCall(callID)){
				associateConsultationCall(callID, consultationCallID);
				break;
			}
		}
		
	}

	/**
	 * 
	 * Send acknowledgement back to interaction manager 
	 * so it can carry out appropriate actions. Is 
	 * actually the method that generates all the events 
	 * that get sent back to the server. The call IDs used throughout are always the 
	 * string version of the call ID.
	 *
	 * @param reportCode - what has happened on the interaction.  
	 * @param reason - details of what happened.
	 * */
	public void sendAcknowledgement(int reportCode, String reason) {
		sendAcknowledgement(reportCode,reason,null);
	}
	
	public void sendAcknowledgement(int reportCode, String reason, String callID) {

		
		TelephonyInteraction interaction = null;
		TelephonyData td = null;
		if(callID!=null){
			interaction = getInteractionWithOptionalUpdate(null, null, null, null, null, callID);
			td = getTelephonyDataFromInteraction(interaction);
		}
		
		int reasonCode = -1;

		switch (reportCode) {
		case 0:
			clientState = CLIENT_LOGGEDOUT;
			isOpen = true;
			agentLogin(0,agentID, instrument, password);
			break;
		case 1:
			clientState = CLIENT_UNCONNECTED;
			postConnectFailureEvent("TELEPHONY", reason);
			break;
		case 2:
			clientState = CLIENT_UNCONNECTED;
			serverIsDown();
			break;
		case 3:
			postDisconnectFailureEvent("TELEPHONY", reason);
			break;
		case 4:
			clientState = CLIENT_LOGGEDIN;
			
			setLoggedIn(true);
			loggedIn();

			queryAgentState();
			break;
		case 5:
			clientState = CLIENT_UNCONNECTED;
			setLoggedIn(false);
			postLoginFailureEvent("TELEPHONY", reason);
			break;
		case 6:
			ringing(callID, interaction);
			break;
		case 7:
			clientState = CLIENT_TALKING;
			setCurrentInteraction(interaction);
			established(callID, interaction);
			break;
		case 8:
			addTraceLogMessage("Removing call ID " + callID + " due to call ending");
			callsOnDevice.remove(callID);
			if(isConferenceCall(callID)){
				conferenceCallsOnDevice.remove(callID);
			}
			interaction = getRemainingInteraction(interaction);
			setCurrentInteraction(interaction);
			finished(callID);
			queryAgentState();
			break;
		case 9:
			clientState = CLIENT_LOGGEDIN;
			rejected(callID, reason);
			break;
		case 10:
			clientState = CLIENT_LOGGEDOUT;
			setLoggedIn(false);
			loggedOut();
			break;
		case 11:
			clientState = CLIENT_LOGGEDIN;
			postLogoutFailureEvent("TELEPHONY", reason);
			break;
		case 14:
			clientState = CLIENT_HELD;
			held(callID, interaction);
			this.callHeldID = String.valueOf(callID);
			break;
		case 15:
			clientState = CLIENT_TALKING;
			retrieved(callID, interaction);
			break;
			
		case 16:
			clientState = CLIENT_LOGGEDIN;
			
			try{
				reasonCode = Integer.parseInt(reason);
			}catch(NumberFormatException e){
				addWarningLogMessage("The reason code ["+reason+"] is not a valid number");
			}
			
			notReady(-1,-1,reasonCode);
			break;
		case 17:
			ready(-1,-1);
			break;
		case 19:
			clientState = CLIENT_LOGGEDIN;
			transferred(callID);
			callsOnDevice.remove(callID);
			if(isConferenceCall(callID)){
				conferenceCallsOnDevice.remove(callID);
			}
			break;
		case 20:
			clientState = CLIENT_TALKING;
			if(td!=null)
				td.transferAbandoned();
			postInteractionTransferFailureEvent("TELEPHONY", reason);
			break;
		case 23:
			clientState = CLIENT_TALKING;
			if(td!=null)
				td.conferenceComplete();
			addDebugLogMessage("Remaining call ID after conference completed: " + callID);
			conferenced(callID);
			conferenceCallsOnDevice.add(callID);
			break;
		case 24:
			clientState = CLIENT_TALKING;
			if(td!=null)
				td.conferenceAbandoned();
			postInteractionConferenceFailureEvent("TELEPHONY", reason);
			break;
		case 25:
			postInteractionFailureEvent("TELEPHONY", reason);
			break;
		case 26:
			postInteractionReleaseFailureEvent("TELEPHONY", reason);
			break;
		case 27:
			setAlternateInProgress(false);
			InteractionInterface alternatedInteraction = getInteraction(callID);
			setCurrentInteraction(alternatedInteraction);
			postInteractionAlternateSuccessEvent("TELEPHONY", alternatedInteraction);
			break;
		case 28:
			setAlternateInProgress(false);
			postInteractionAlternateFailureEvent("TELEPHONY", reason);
			break;
		case 29:
			postInteractionConsultFailureEvent("TELEPHONY", reason);
			break;
		case 30:
			postInteractionAcceptFailureEvent("TELEPHONY", reason);
			break;
		case 31:
			postSetAvailableFailureEvent("TELEPHONY", reason);
			break;
		case 32:
			postSetUnavailableFailureEvent("TELEPHONY", reason);
			break;
		case 33:
			postInteractionRetrieveFailureEvent("TELEPHONY", reason);
			break;
		case 34:
			postInteractionHoldFailureEvent("TELEPHONY", reason);
			break;
		case 36:
			postInteractionSetDataSuccessEvent("TELEPHONY", interaction);
			break;
		case 42:
			postInteractionFailureEvent("TELEPHONY", reason);
			addTraceLogMessage("Removing call ID " + callID + " due to call failing");
			callsOnDevice.remove(callID);
			if(isConferenceCall(callID)){
				conferenceCallsOnDevice.remove(callID);
			}
			interaction = getRemainingInteraction(interaction);
			setCurrentInteraction(interaction);
			finished(callID);
			queryAgentState();
			break;
		}
	}
	
    /**
     * Sets the interaction currently being worked on
     * @param currentInteraction
     */
    public void setCurrentInteraction(InteractionInterface currentInteraction) {
    	this.currentInteraction = currentInteraction;
    }

    /**
     * Add a callID to a list of callIDs held on the Agent's device as strings
     * 
     * @param callID
     */
    public void addCallToList(String callID) {
        callsOnDevice.add(callID);
    }
    /**
     *  Remove a callID from the list of callIDs held on the Agent's device as strings
     * 
     * @param callID
     */
    public void removeCallFromList(String callID) {
        callsOnDevice.remove(callID);
    }
    
    
	/**
	 * Check whether an action can be performed:
	 * once the reason is sent to the client there is no process by which the client can tell whether it is a feeback message
	 * or an acknowledgement from the server so we can deem it to be an action failure
	 * @param reasonCode - the report code sent if the action cannot be performed
     * @return true if the action cannot be performed
	 */
	public boolean checkForFailureCondition(int reasonCode) {
		
        String reason = "";
        
        // Check connected and agent logged in
        if(!isOpen) {
            addErrorLogMessage("Must be connected first");
            reason += "Failed before event sent: Session not connected";
        } else if(!isLoggedIn()) {
            addErrorLogMessage("No Agent logged in");
            reason += "Failed before event sent: No current Agent";
        }
        
        if(!reason.equals("")) {
            sendAcknowledgement(reasonCode, reason);
            return true;
        }
        
        return false;
		
	}

	/**
	 * Call the hook method on callIdChanged, with no unique contact ID
	 * @param oldCallId
	 * @param newCallId
	 */
	public void callIdHasChanged(String oldCallId, String newCallId) {
		callIdChanged(oldCallId, newCallId, null, null);
	}
	
    /**
     *  Main() for testing - pass in host, port, agent ID, password and instrument to use
     * 
     */
    public static void main(String[] args) throws ChannelProviderConnectFailureException {
    	
        CiscoUCCXChannelProvider cp = new CiscoUCCXChannelProvider();
        List initialiseProperties = new ArrayList();
        if(args.length > 0) {
        	initialiseProperties.add("host="+args[0]);
        	initialiseProperties.add("port="+args[1]);
        }
        cp.initialise(initialiseProperties);
        
        LoginParameters loginParams = new LoginParameters();
    	
        if(args.length > 2) {
        	cp.agentID = args[2];
        	loginParams.setUserName(args[2]);
        	cp.password = args[3];
        	loginParams.setPassword(args[3]);
        	cp.instrument = args[4];
        	loginParams.setPlace(args[4]);
        }
        
        try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
		cp.register(loginParams);
        cp.connect(null);
        
        try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
        try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
        
    }

    
    public int getLastRequestedState() {
    	return lastRequestedState;
    }
	
    private void setLastRequestedState(int agentState) {
        this.lastRequestedState = agentState;
    }
    
    public String getAgentInstrument() {
        return instrument;
    }
    
    private String getTransferDestinationFromInteraction(InteractionInterface interaction){
    	return interaction.getTransferURL();
    }

    
    private String getConferenceDestinationFromInteraction(InteractionInterface interaction){
    	return interaction.getConferenceURL();
    }

	@Override
	protected void concreteCleanUpHook() {
		shutdown();
	}

	@Override
	public boolean hasCapability(int capability) {
		switch (capability) {
		case 1001:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
		case 1006:
		case 1007:
		case 1008:
			return true;
		default:
			return false;
		}
	}

	public boolean isAlternateInProgress() {
		return alternateInProgress;
	}

	public void setAlternateInProgress(boolean alternateInProgress) {
		this.alternateInProgress = alternateInProgress;
	}

	
	public void participantInfoChanged(String cli, String dnis, String callID) {
		participantChanged(cli, dnis, callID);
	}

	
	public boolean isConferenceCall(String callID) {
		boolean isConferenceCall = false;
		for(int i=0; i<conferenceCallsOnDevice.size();i++){
			String callId = (String)conferenceCallsOnDevice.get(i);
			if(callId.equals(callID)){
				isConferenceCall = true;
			}
		}
		return isConferenceCall;
		
	}
	
	public void addConferenceCallToList(String callID){
		conferenceCallsOnDevice.add(callID);
	}
	
	public void removeConferenceCallFromList(String callID){
		conferenceCallsOnDevice.remove(callID);
	}
	
	public void setInteractionID(String uid){
		TelephonyData td = getTelephonyDataFromInteraction(getCurrentInteraction());
		td.setTelephonySystemCallID(uid);
	}
	
	public InteractionInterface getCurrentInteraction() {
		return currentInteraction;
	}
	
	private int getCallDataConstant(String name){
		if(name != null){
			if(name.equals("CallVariable1")){
				return 1;
			}else if(name.equals("CallVariable2")){
				return 1;
			}else if(name.equals("CallVariable3")){
				return 1;
			}else if(name.equals("CallVariable4")){
				return 1;
			}else if(name.equals("CallVariable5")){
				return 1;
			}else if(name.equals("CallVariable6")){
				return 1;
			}else if(name.equals("CallVariable7")){
				return 1;
			}else if(name.equals("CallVariable8")){
				return 1;
			}else if(name.equals("CallVariable9")){
				return 1;
			}else if(name.equals("CallVariable10")){
				return 1;
			}else if(name.equals("CallWrapupData")){
				return 1;
			}
		}
		return -1;
	}
	
}
