package com.norlabex.interactionManager.diallerInteraction;

import FESI.Interpreter.Evaluator;

import com.norlabex.interactionManager.ExceptionHandler;
import com.norlabex.interactionManager.IConnectionData;
import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.interactions.ESDiallerInteraction;
import com.norlabex.pk.ecmas.extensions.interactions.ESInteraction;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The DiallerInteraction class represents a Dialler interaction object. DiallerInteraction
 * and provides functionality to provide a link between an ESInteraction and it's associated
 * ESI, in this case the dialler integration module.
 * 
 */
public class DiallerInteraction extends TelephonyInteraction {

	/**
	 * Keep this fixed so serialized instances stay compatible with peers that hold the class.
	 */
	private static final long serialVersionUID = -3974907375956576378L;
	
	/**
	 * setDiallerMode stores any string without checking it against these constants.
	 */
	public static final String PROGRESSIVE_MODE = "PROGRESSIVE_MODE";
	public static final String PREDICTIVE_MODE = "PREDICTIVE_MODE";
	public static final String PREVIEW_MODE = "PREVIEW_MODE";
	public static final String DIALLER_TRANSFER="DIALLER_TRANSFER";
	
	/** 
	 * Holds data associated with this interaction.
	 */
	private IConnectionData data;
	
	/** 
	 * Reference to the object that created this interaction.
	 */
	private IDiallerChannelProviderInterface providerInterface;
	private String campaignCode;
	private String diallerMode;
	private boolean isPendingContact;
	private boolean isRejected;
	private boolean callFailed;
	/**
	 * Constructs a DiallerInteraction object using the supplied ESI.
	 * @param diallerChannelProviderInterface The ESI that created this interaction.
	 */
	public DiallerInteraction(IDiallerChannelProviderInterface diallerChannelProviderInterface)
	{
		super();
		this.providerInterface = diallerChannelProviderInterface;
		// isPendingContact and isRejected are left at the Java default of false.
		this.callFailed = false;
	}

	/**
	 * Accept the interaction.
	 */
	public void answer(){
		// Failures are passed to ExceptionHandler as a CommandException with a new GtEvaluator and
		// are not rethrown. Callers get no signal beyond that. This method, the consult methods,
		// dropConnection, execute, hold and retrieve catch any Exception. The other commands catch
		// only RemoteException.
		try{
			providerInterface.accept(this);
		}
		catch(Exception e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}


	public void consultConferenceExecute() {
		try{
			providerInterface.consultConferenceExecute(this);
		}
		catch(Exception e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}

	}

	public void consultConferenceStart(String conferenceWith) {
		// The target is set only when dialler data is present. The provider call goes ahead either
		// way, even without a stored conference target.
		if(hasDiallerData())
			getDiallerData().setConferenceWith(conferenceWith);			
		try{
			providerInterface.consultConferenceStart(this);
		}
		catch(Exception e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}

	public void consultTransferExecute() {
		try{
			providerInterface.consultTransferExecute(this);
		}
		catch(Exception e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Returns the DiallerData associated with this interaction.
	 */
	public DiallerData getDiallerData()
	{
    	// The cast is unchecked. It returns null when no data is attached, and it assumes any
    	// attached data is a DiallerData. The optional paths test hasDiallerData first and
    	// makeConnection tests the class; the single step methods do not.
    	return (DiallerData) data;
	}

	public void consultTransferStart(String transferTo) {
		// As in consultConferenceStart, the provider is still called when no DiallerData holds the
		// transfer target.
		if(hasDiallerData())
			getDiallerData().setTransferTo(transferTo);
		try{
			providerInterface.consultTransferStart(this);
		}
		catch(Exception e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Creates a scripting interaction object.
	 */
    public ESInteraction createESInteraction(Evaluator evaluator)
    {
    		// The script object wraps this instance, so script calls act on this interaction.
    		return new ESDiallerInteraction(evaluator, this);
    }

	/**
	 * Releases the Interaction.
	 */
	public void dropConnection()
	{
		try{
			providerInterface.release(this);
		}
		catch (Exception e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Releases the Interaction, specifying a termination reason.
	 * @param reason String, the termination reason.
	 */
	public void dropConnection(String reason)
	{
		try{
			providerInterface.release(this, reason);
		}
		catch (Exception e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}


	/**
	 * Execute method that allows generic method invokation from the scripting language.
	 */
	public void execute(String methodName, List methodParameters)
	{
		try{
			providerInterface.execute(this, methodName , methodParameters);
		}
		catch(Exception e){
			ExceptionHandler.handleException(e,
											 e.getMessage() , 
											 "CommandException",
											 new GtEvaluator(false) );
		}
	}

	/**
	 * Returns the conference with value from the DiallerData.
	 */
	public String getConferenceURL() {
		// Returns null when no dialler data is attached.
		if(hasDiallerData())
			return getDiallerData().getConferenceWith();
		return null;
	}

	/**
	 * Returns the IConnectionData associated with this interaction.
	 */
	public IConnectionData getConnectionData()
	{
		return data;
	}

	/**
	 * Returns the destination URL
	 */
	public String getConnectionURL()
	{
		// Returns the DNIS of the dialler data, or null when none is attached.
		if(hasDiallerData())
			return getDiallerData().getDNIS();		
		return null;
	}

	/**
	 * On RemoteException this returns null, so callers cannot tell a failure from a null property.
	 * Only RemoteException is caught.
	 */
	public Object getProperty(List parameters){
		try{
			return this.providerInterface.getProperty(this,parameters);
		}
		catch(RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
			return null;
		}
	}

	/**
	 * Returns the transfer from the DiallerData.
	 */
	public String getTransferURL() {
		// Returns null when no dialler data is attached.
		if(hasDiallerData())
			return getDiallerData().getTransferTo();
		return null;
	}

	/**
	 * Committed interfaces can have additional values appended to them once asked for. It
	 * is not wise to expect the DiallerData to be there at all times.
	 * @return boolean true if there is DiallerData attached.
	 */
	private boolean hasDiallerData() {
		// Null data is treated as no dialler data, so the URL getters return null instead of
		// failing.
		return data != null && isDiallerData(data);
	}

	// Utility method for checking if some IConnectionData is of type DialerData
	private boolean isDiallerData(IConnectionData data2) {
		// Only the types INBOUND_DIALLER and OUTBOUND_DIALLER count as dialler data. With any
		// other type, the URL getters return null.
		return !data2.getType().equals("") &&
				(data2.getType().equals("INBOUND_DIALLER") ||
						data2.getType().equals("OUTBOUND_DIALLER"));
	}

	/**
	 * On RemoteException this returns null, not an empty list.
	 */
	public List getUserData( String nameValuePair ){
		try{
			return providerInterface.getUserData(this, nameValuePair);
		}
		catch(RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
			return null;
		}
	}

	/**
	 * PUT call on hold
	 */
	public void hold() {
		try{
			providerInterface.hold(this);
		}
		catch (Exception e){
				ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Sets the destination URL, and tells the interaction to connect to 
	 * the specified url.
	 * @param destination String, the destination of the call.
	 */
	public void makeConnection(String destination) 
	{
		try{
			// The destination is stored only when DiallerData is attached. The provider call goes
			// ahead either way. Only RemoteException is caught here.
			if(data instanceof DiallerData)
				getDiallerData().setDNIS(destination);
			providerInterface.connect(this);
		}
		catch (RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}

	public void markWorkDone(String outcome) {
		try{
			providerInterface.markWorkDone(this, outcome);
		}
		catch (RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Releases a consultation call 
	 * Back in the original connection
	 */
	public void releaseConsult() {
		try{
			providerInterface.releaseConsult(this);
		}catch(RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}



	public void retrieve()
	{
		try{
			providerInterface.retrieve(this);
			}
		catch( Exception re){
			ExceptionHandler.handleException(re,re.getMessage(),"CommandException", new GtEvaluator(false));
			}
	}

	/**
	 * Attaches the IConnectionData to this interaction, associating it with the
	 * corresponding backend interaction so commands can be issued to the 
	 * ESI which make reference to the corresponding backend interaction object.
	 */
	public void setConnectionData(IConnectionData data)
	{
		// Any IConnectionData is accepted. Dialler getters use it only when its type passes
		// isDiallerData.
		this.data = data;
	}

	public void setUserData(List nameValuePair){
		try{
			providerInterface.setUserData(this, nameValuePair);
		}catch(RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}
	
	public void singleStepConference(String conferenceWith) {
		try {
			// This requires DiallerData to be attached. The target is stored on the data before
			// the provider is told, so the provider reads it from there.
			DiallerData data = getDiallerData();
			data.setConferenceWith(conferenceWith);	
			providerInterface.singleStepConference(this);
		}catch(RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}

	public void singleStepTransfer(String transferTo) {
		try {
			// As in singleStepConference, the transfer target must be on the DiallerData before
			// the provider call.
			DiallerData data = getDiallerData();
			data.setTransferTo(transferTo);		
			providerInterface.singleStepTransfer(this);
		}catch(RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}

	
	public void doNotCall()
	{
		try {
			providerInterface.doNotCall(this);
		}catch (RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}

	public void registerCallback(Date callTime, String customerName, String contactToCall) 
	{
		try {
			providerInterface.setCallback(this,callTime, customerName, contactToCall);
		}catch (RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}
	
	public void singleStepTransferToJob(String newJobName) {
		try {
			providerInterface.singleStepTransferToJob(this, newJobName);
		}catch (RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}
	
	public void consultTransferTojobStart(String jobName) {
		try {
			providerInterface.consultTransferToJobStart(this, jobName);
		}catch (RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}
	
	public void consultTransferToJobExecute() {
		try {
			providerInterface.consultTransferToJobExecute(this);
		}catch (RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}
	
	public void singleStepConferenceToJob(String newJobName) {
		try {
			providerInterface.singleStepConferenceToJob(this, newJobName);
		}catch (RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}
	
	public void consultConferenceToJobStart(String jobName) {
		try {
			providerInterface.consultConferenceToJobStart(this, jobName);
		}catch (RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}
	
	public void consultConferenceToJobExecute() {
		try {
			providerInterface.consultConferenceToJobExecute(this);
		}catch (RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
	}

	public void putAdditionalValues(Map additionalValues) {
		// Keys are read as Strings and values are passed through one by one. An empty map changes
		// nothing.
		Iterator<Map.Entry<String, Object>> iter = additionalValues.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			putAdditionalValue(entry.getKey(),entry.getValue());
		}		
	}

	/**
	 * This overload gives the callback time as a base date plus a delta string, not as one
	 * absolute Date.
	 */
	public void registerCallback(Date protocolBaseDateTime,
            String deltaTime,
            String customerName,
            String phoneToPlace) {
		try {
			providerInterface.setCallback(this,protocolBaseDateTime, deltaTime, customerName, phoneToPlace);
		}catch (RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}		
	}

	public String getCampaignCode() {
		return this.campaignCode;
	}
	
	public void setCampaignCode(String code) {
		this.campaignCode=code;
	}
	/**
	 * It returns false both when the provider answers false and when the remote call fails.
	 */
	public boolean commence(Boolean manuallyMakeCall) {
		try {
			return providerInterface.commence(this,manuallyMakeCall);
		}catch (RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
		return false;
	}

	public void rejectCall() {
		try {
			providerInterface.rejectCall(this);
		}catch (RemoteException e){
			ExceptionHandler.handleException(e,e.getMessage(),"CommandException", new GtEvaluator(false));
		}
		
	}

	public void setDiallerMode(String mode) {
		this.diallerMode = mode;
	} 
	
	public String getDiallerMode() {
		return this.diallerMode;
	}

	public void setAsPendingContact(boolean pendingContact) {
		this.isPendingContact = pendingContact;		
	} 
	
	public boolean isPendingContact() {
		return this.isPendingContact;
	}

	public boolean isRejected() {
		return this.isRejected;
	}

	public void setRejected(boolean isRejected) {
		this.isRejected = isRejected;
	}

	public void setCallFailed(boolean didCallFail) {
		this.callFailed = didCallFail;		
	}

	public boolean isCallFailed() {
		return callFailed;
	}

	
}
