package com.norlabex.interactionManager;

import FESI.Interpreter.Evaluator;

import com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider;
import com.norlabex.interactionManager.init.IReturnValue;
import com.norlabex.interactionManager.init.InteractionReturnValue;
import com.norlabex.interactionManager.workItemContent.IWorkItemContent;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.interactions.ESInteraction;
import com.norlabex.pk.ecmas.extensions.interactions.ESTelephonyInteraction;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps functions available on telephony channel providers for the ES to call.
 */
public class TelephonyInteraction implements InteractionInterface,
		Serializable {
	/**
	 * Changing this value stops previously serialized interactions from being deserialized.
	 */
	private static final long serialVersionUID = 2837662838135947929L;

	/**
	 * This stays null when the no-argument constructor is used. Every provider call then throws a
	 * NullPointerException, which the catch blocks below report like any other failure.
	 */
	private ITelephonyChannelProviderInterface providerInterface;

	private IConnectionData data;

	/**
	 * Extension values live only on this object. The map is a plain HashMap, so it accepts null
	 * keys and values and is not synchronized.
	 */
	private final HashMap<String, Object> additionalValues = new HashMap<String, Object>();

	private boolean isConsultCall;

	/**
	 * Creates an interaction without a channel provider.
	 */
	public TelephonyInteraction() {
	}

	/**
	 * An interaction is attached to a channel provider by passing it into its
	 * constructor.
	 * 
	 * @param channelProvider
	 *            The object capable of implementing the channel specific
	 *            aspects of the functions of the interaction (eg answer).
	 */
	public TelephonyInteraction(AbstractTelephonyChannelProvider channelProvider) {
		// The provider must be non-null, because its interface is read here and not stored.
		this.providerInterface = channelProvider
				.getTelephonyChannelProviderInterface();
	}

	/**
	 * Guards every cast of data to TelephonyData below. The type must be one of the two telephone
	 * kinds. getType() must not return null, or equals throws.
	 */
	private boolean hasTelephonyData() {
		return data != null
				&& (data.getType().equals("OUTBOUND_TELEPHONE") || data
						.getType().equals("INBOUND_TELEPHONE"));
	}

	/**
	 * An interaction is attached to a channel provider by passing it into its
	 * constructor.
	 * 
	 * @param channelProvider
	 *            The object capable of implementing the channel specific
	 *            aspects of the functions of the interaction (eg answer).
	 */
	public TelephonyInteraction(ITelephonyChannelProviderInterface channelProvider) {
		this.providerInterface = channelProvider;
	}

	/**
	 * Answers an incoming call. Calls accept on the supplying interaction.
	 */
	public void answer() {
		// Provider failures are reported through ExceptionHandler as "CommandException" with a new
		// GtEvaluator(false) and are not rethrown, so the caller always returns normally. Every
		// provider call below follows the same pattern.
		try {
			providerInterface.accept(this);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * @return Returns the connectionData.
	 */
	public IConnectionData getConnectionData() {
		return this.data;
	}

	/**
	 * @param data
	 *            The connectionData to set.
	 */
	public void setConnectionData(IConnectionData data) {
		this.data = data;
	}

	/**
	 * Start a outbound call. Calls connect on the supplying
	 * interaction.
	 * 
	 * @param url
	 *            The number to dial out
	 */
	public void makeConnection(String url) {
		// CLI and DNIS are written into the data before connect, so the provider sees the dialled
		// number on the interaction itself. Without telephony data the url is dropped, but connect
		// is still called.
		if (hasTelephonyData()) {
			try {
				// The channel provider must be an AbstractTelephonyChannelProvider or null. Any
				// other type throws ClassCastException, which this catch does not handle, and
				// connect is then never reached.
				AbstractTelephonyChannelProvider provider = (AbstractTelephonyChannelProvider) providerInterface.getChannelProvider();
				if (provider != null) {
					((TelephonyData) data).setCLI(provider.getTelephonyPlace());
				}
			} catch (RemoteException e) {
				// CLI is left unset; the connection is still attempted
			}
			((TelephonyData) data).setDNIS(url);
		}
		// Runs whether or not CLI and DNIS could be set.
		try {
			providerInterface.connect(this);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Returns the number or URL that will be or was connected to.
	 * 
	 * @return returns the connected URL
	 */
	public String getConnectionURL() {
		// Returns null when there is no data or it is not of a telephone type.
		if (hasTelephonyData()) {
			return ((TelephonyData) data).getDNIS();
		}
		return null;
	}

	/**
	 * Returns the number or URL that will be or was transferred to.
	 * 
	 * @return returns the transfer URL
	 */
	public String getTransferURL() {
		if (hasTelephonyData()) {
			return ((TelephonyData) data).getTransferTo();
		}
		return null;
	}

	/**
	 * Returns the number or URL that will be or was conferenced with.
	 * 
	 * @return returns the conference URL
	 */
	public String getConferenceURL() {
		if (hasTelephonyData()) {
			return ((TelephonyData) data).getConferenceWith();
		}
		return null;
	}

	/**
	 * Drops a connected call.
	 */
	public void dropConnection() {
		try {
			providerInterface.release(this);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Drops a connected call; the reason is ignored.
	 * 
	 * @param reason
	 *            why you wish to drop the call.
	 */
	public void dropConnection(String reason) {
		// The reason is discarded; this behaves exactly like dropConnection().
		dropConnection();
	}

	/**
	 * Put the interaction on hold. Calls hold on the supplying interaction.
	 */
	public void hold() {
		try {
			providerInterface.hold(this);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}

	}

	/**
	 * Retrieve the interaction from a held state.
	 * 
	 */
	public void retrieve() {
		try {
			providerInterface.retrieve(this);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}

	}

	/**
	 * Ends the consult stage of a conference.
	 * 
	 */
	public void consultConferenceExecute() {
		try {
			providerInterface.consultConferenceExecute(this);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Starts an interaction with a third party for conferencing. Adds the third
	 * party to the data.
	 * 
	 * @param url
	 *            The third party number or URL
	 */
	public void consultConferenceStart(String url) {
		// The target is stored before the provider call so the provider can read it from the data.
		// Without telephony data the provider is called with no target recorded.
		if (hasTelephonyData()) {
			((TelephonyData) data).setConferenceWith(url);
		}
		try {
			providerInterface.consultConferenceStart(this);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Ends a consult transfer stage of a transfer.
	 */
	public void consultTransferExecute() {
		try {
			providerInterface.consultTransferExecute(this);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Starts an interaction with a third party for transferring.
	 * 
	 * @param url
	 *            The third party number or URL
	 */
	public void consultTransferStart(String url) {
		// Transfer target is recorded first for the provider to read; single step transfer below
		// uses the same field.
		if (hasTelephonyData()) {
			((TelephonyData) data).setTransferTo(url);
		}
		try {
			providerInterface.consultTransferStart(this);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Cancels a consult transfer or consult conference stage.
	 */
	public void releaseConsult() {
		try {
			providerInterface.releaseConsult(this);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Performs a single step transfer.
	 * 
	 * @param url
	 *            The third party number or URL
	 */
	public void singleStepTransfer(String url) {
		if (hasTelephonyData()) {
			((TelephonyData) data).setTransferTo(url);
		}
		try {
			providerInterface.singleStepTransfer(this);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Performs a single step conferencing.
	 * 
	 * @param url
	 *            The third party number or URL
	 */
	public void singleStepConference(String url) {
		// Shares the conferenceWith field with consultConferenceStart, so a later call overwrites
		// the earlier target.
		if (hasTelephonyData()) {
			((TelephonyData) data).setConferenceWith(url);
		}
		try {
			providerInterface.singleStepConference(this);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Finishes processing the interaction.
	 */
	public void markWorkDone() {
		try {
			providerInterface.markWorkDone(this);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Does nothing for telephony interactions.
	 * 
	 * @param reason
	 *            The reason the interaction is being marked as done
	 */
	public void markWorkDone(String reason) {
	}

	/**
	 * Returns specified user data from the interaction.
	 * 
	 * @param key
	 *            The data key to return the data from
	 * @return a list of values
	 */
	public List getUserData(String key) {
		// A failed lookup is reported and then yields null rather than an empty list.
		try {
			return providerInterface.getUserData(this, key);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
		return null;
	}

	/**
	 * Assigns data to the interaction.
	 * 
	 * @param nameValuePair
	 *            List of String pairs
	 */
	public void setUserData(List nameValuePair) {
		try {
			providerInterface.setUserData(this, nameValuePair);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Executes an arbitrary command on the interaction for the channel provider
	 * to implement.
	 * 
	 * @param methodName
	 *            A string supplied to the channel provider.
	 * @param methodParameters
	 *            A list of parameters to be passed to the channel provider.
	 */
	public void execute(String methodName, List methodParameters) {
		try {
			providerInterface.execute(this, methodName, methodParameters);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Obtains a property value from the interaction object in the channel
	 * provider.
	 * 
	 * @param parameters
	 *            List of string URLs reading down an object hierarchy
	 * @return Contents of the property
	 */
	public Object getProperty(List parameters) {
		// Returns null both when the provider has no value and when the call fails.
		try {
			return providerInterface.getProperty(this, parameters);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
		return null;
	}

	// ------------------------------EXTENSIONS--------------------------------
	/**
	 * Places an addition value into this interaction under the specified key.
	 */
	public void putAdditionalValue(String key, Object value) {
		this.additionalValues.put(key, value);
	}

	/**
	 * Obtains an additional value from the interaction.
	 */
	public Object getAdditionalValue(String key) {
		return this.additionalValues.get(key);
	}

	/**
	 * Obtains the complete map of additional values from the interaction.
	 */
	public Map getAdditionalValues() {
		// Returns the live map, not a copy, so changes made through it change this interaction.
		return this.additionalValues;
	}

	/**
	 * Tests if this interaction is a consult call.
	 * 
	 * This method implements InteractionInterface
	 */
	public boolean isConsultCall() {
		return isConsultCall;
	}

	/**
	 * Sets this interaction as being a consult one.
	 */
	public void setAsConsultCall(boolean consultCall) {
		this.isConsultCall = consultCall;
	}

	public ESInteraction createESInteraction(Evaluator evaluator) {
		return new ESTelephonyInteraction(evaluator, this);
	}

	/**
	 * All work-item operations return code 0 with this message instead of acting on a call.
	 */
	public IReturnValue send() {
		return new InteractionReturnValue(0,
				"Unimplemented for Teleophony interaction");
	}

	public IReturnValue reassign(String queueName, String agentId) {
		return new InteractionReturnValue(0,
				"Unimplemented for Teleophony interaction");
	}

	public IReturnValue accept() {
		return new InteractionReturnValue(0,
				"Unimplemented for Teleophony interaction");
	}

	public IReturnValue restore() {
		return new InteractionReturnValue(0,
				"Unimplemented for Teleophony interaction");
	}

	public IReturnValue reschedule(Date scheduledTime) {
		return new InteractionReturnValue(0,
				"Unimplemented for Teleophony interaction");
	}

	public IReturnValue remove() {
		return new InteractionReturnValue(0,
				"Unimplemented for Teleophony interaction");
	}

	public IReturnValue suspend() {
		return new InteractionReturnValue(0,
				"Unimplemented for Teleophony interaction");
	}

	public IReturnValue pend() {
		return new InteractionReturnValue(0,
				"Unimplemented for Teleophony interaction");
	}

	public IReturnValue submit() {
		return new InteractionReturnValue(0,
				"Unimplemented for Teleophony interaction");
	}

	/**
	 * Returns an empty string rather than null, so callers need no null check.
	 */
	public String getQueueName() {
		return "";
	}

	public void setQueueName(String queueName) {
		// not applicable to telephony
	}

	public String getWorkItemReference() {
		return "";
	}

	public void setWorkItemReference(String workItemReference) {
		// not applicable to telephony
	}

	public void setWorkItemContent(IWorkItemContent content) {
		// not applicable to telephony
	}

}
