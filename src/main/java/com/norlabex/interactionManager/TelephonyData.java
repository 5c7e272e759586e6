package com.norlabex.interactionManager;

import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.interactions.GTConnectionDataPrototype;
import com.norlabex.pk.ecmas.extensions.interactions.GTTelephonyDataPrototype;

/**
 * Per-call telephony details. CLI, DNIS, UCID and collected digits start as "" and their setters
 * turn null into "", so their getters never return null. transferTo and conferenceWith stay null
 * until set.
 */
public class TelephonyData extends ConnectionData
{
	/**
	 * Changing this value stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 5720920731008639513L;
    
	private String cli = "";
	private String dnis = "";
	private String telephonySystemCallID = ""; // call reference on the telephony server
	private String ucid = ""; // unique to a TELEPHONY call
	private String transferTo; // holds the DNIS transferred to on 'singleStepTransfer'.
	private String conferenceWith; // holds the DNIS conferenced with on 'singleStepConference'.
	private String collectDigits = "";
	private String associatedCallID = ""; // The other call in a consult transfer/conference situation	

	private boolean isMainCall;
	private boolean isConsultCall;
	private boolean isOutboundDiallerCall;
	
	/**
	 * Constructs a TelephonyData object
	 * 
	 * @param type -
	 *            The connection data type
	 * @param cli -
	 *            The CLI
	 * @param dnis -
	 *            The DNIS
	 * @param collectDigits -
	 *            The collected digits
	 */
	public TelephonyData(String type, String cli, String dnis, String collectDigits)
	{
		super(type);
		setCLI(cli);
		setDNIS(dnis);
		setCollectDigits(collectDigits);
	}

	/**
	 * Constructs a TelephonyData object
	 * 
	 * @param type -
	 *            The connection data type
	 */
	public TelephonyData(String type)
	{
		super(type);
	}

	public void setCLI(String cli)
	{
		this.cli = (cli == null ? "" : cli);
	}

	public void setDNIS(String dnis)
	{
		this.dnis = (dnis == null ? "" : dnis);
	}

	public void setUCID(String ucid)
	{
		this.ucid = (ucid == null ? "" : ucid);
	}

	public void setCollectDigits(String collectDigits)
	{
		this.collectDigits = (collectDigits == null ? "" : collectDigits);
	}

	public String getCLI()
	{
		return cli;
	}

	public String getDNIS()
	{
		return dnis;
	}

	public String getUCID()
	{
		return ucid;
	}

	public String getCollectDigits()
	{
		return collectDigits;
	}

	/**
	 * Make a telephony data prototype for this communicaton data
	 * 
	 * @see com.norlabex.pk.ecmas.extensions.interactions.GTConnectionDataPrototype
	 * @param ev -
	 *            The evaluator object
	 * @return The telephony data object
	 */
	public GTConnectionDataPrototype makePrototype(Evaluator ev)
	{
		return new GTTelephonyDataPrototype(ev, this);
	}

	/**
	 * Gets the Telephony system call ID.
	 * 
	 * @see #setTelephonySystemCallID
	 * @return The telephony system call ID.
	 */
	public synchronized String getTelephonySystemCallID()
	{
		return telephonySystemCallID;
	}

	/**
	 * Sets the telephony system call ID. This is used as an internal reference
	 * number, on the telephony server which is used for an interaction.
	 * 
	 * @see #getTelephonySystemCallID
	 * 
	 * @param telephonySystemCallID -
	 *            The telephony system call ID.
	 */
	public synchronized void setTelephonySystemCallID(String telephonySystemCallID)
	{
		// Unlike the CLI, DNIS, UCID and digits setters, a null is stored as given.
		this.telephonySystemCallID = telephonySystemCallID;
	}

	/**
	 * Get get the dnis we transferred to on 'singleStepTransfer'.
	 * 
	 * @see #setTransferTo
	 * @return The transferTo.
	 */
	public String getTransferTo()
	{
		return transferTo;
	}

	/**
	 * Sets the DNIS we transferred to on a 'singleStepTransfer'.
	 * 
	 * @see #getTransferTo
	 * 
	 * @param transferTo -
	 *            The transferTo.
	 */
	public void setTransferTo(String transferTo)
	{
		this.transferTo = transferTo;
	}

	/**
	 * Clear the transferTo field...usually you'd do this if the transfer
	 * failed.
	 */
	public void transferAbandoned()
	{
		transferTo = null;
	}

	/**
	 * Get get the dnis we Conferenced with on 'singleStepConference'.
	 * 
	 * @see #setConferenceWith
	 * @return The conferenceWith.
	 */
	public String getConferenceWith()
	{
		return conferenceWith;
	}

	/**
	 * Sets the DNIS we Conferenced with on a 'singleStepConference'.
	 * 
	 * @see #getConferenceWith
	 * 
	 * @param conferenceWith -
	 *            The conferenceWith.
	 */
	public void setConferenceWith(String conferenceWith)
	{
		this.conferenceWith = conferenceWith;
	}

	/**
	 * Clears the conferenceWith field once the conference is complete.
	 */
	public void conferenceComplete()
	{
		// Has the same effect as conferenceAbandoned; both leave conferenceWith null.
		this.conferenceWith = null;
	}

	public void conferenceAbandoned()
	{
		this.conferenceWith = null;
	}

	/**
	 * Get the call the is associated with this call during a consult
	 * transfer/conference
	 * 
	 * @return The associated call.
	 */
	public String getAssociatedCallID()
	{
		return associatedCallID;
	}

	/**
	 * Return true if this call is the main call for a consult transfer, or
	 * conference.
	 * 
	 * @return True if this call is the main call.
	 */
	public boolean isMainCall()
	{
		return isMainCall;
	}

	/**
	 * Return true if this call is the consult call for a consult transfer, or
	 * conference.
	 * 
	 * @return True if this call is the consult call.
	 */
	public boolean isConsultCall()
	{
		return isConsultCall;
	}

	/**
	 * Associate this call with another call, and also specify if it the main
	 * call, or the consult call
	 * 
	 * @param associatedCallID
	 *            The associated call.
	 * @param isMainCall
	 *            True if this call is the main call.
	 */
	public void setAssociatedCallId(String associatedCallID, boolean isMainCall)
	{
		// After this call, isMainCall and isConsultCall are always opposite.
		this.associatedCallID = associatedCallID;
		this.isMainCall = isMainCall;
		this.isConsultCall = !isMainCall;
	}

	/**
	 * This method clears all the call reference data that show this call as
	 * consult or main call after a transfer or conference.
	 */
	public void dissociateCall()
	{
		// Sets the ID to null rather than the initial "", so getAssociatedCallID can return null
		// after dissociation.
		this.associatedCallID = null;
		this.isMainCall = false;
		this.isConsultCall = false;
	}

	public void setIsOutboundDiallerCall(boolean isOutboundDiallerCall)
	{
		this.isOutboundDiallerCall = isOutboundDiallerCall;
	}
	
	public boolean isOutboundDiallerCall()
	{
		return isOutboundDiallerCall;
	}
}
