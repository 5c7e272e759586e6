/*
 * Holds the call state of one extension: the current call, the held call and its parking
 * extension, the current channel, and the call, extension and target phone of a pending transfer.
 * Accessors for the mutable fields are synchronized on the instance, so each single read or write
 * is atomic. The extension phone is set once in the constructor and read without locking.
 */
package com.norlabex.pbx.asterisk;

import com.norlabex.common.routing.GTPhone;

public class AsteriskPhoneState 
{
	private GTPhone extensionNumber;

	private String currentCallID;
	private String heldCall;
	private String heldCallExtension;
	private String myCurrentChannelID;
	
	private String transferCallID;
	private String transferCallExtension;
	private GTPhone transferPhone;

	public AsteriskPhoneState(String extensionNumber)
	{
		// The extension string is wrapped as a GTPhone of the default type, and isMyPhone compares
		// against its uri.
		this.extensionNumber = new GTPhone(GTPhone.getTypeName(), extensionNumber);
	}
	
    /**
     * Both values are replaced together under the lock; passing nulls, as executeTransfer does,
     * clears the held call.
     */
    public synchronized void  setHeldCall (String callID, String parkingSpace)
    {
        heldCall = callID;
        heldCallExtension = parkingSpace;
    }
    
    public synchronized void setCurrentCall (String callID)
    {
        this.currentCallID = callID;
    }
    
    public synchronized String getCurrentCallID()
    {
        return currentCallID;
    }

    public synchronized String getHeldCallID()
    {
        return heldCall;
    }

    public synchronized String getParkedExtension()
    {
        return heldCallExtension; 
    }

    public boolean isMyPhone(String extensionNumber) 
    {
    	return this.extensionNumber.uri.equals(extensionNumber);
	}

    /**
     * True when callID matches either the held call or the transfer call; with heldCall "A" and
     * transferCallID "B", both "A" and "B" return true, and a null callID always returns false.
     */
    public synchronized boolean isHoldingCall(String callID)
    {
        return ((heldCall != null) && (heldCall.equals(callID))) ||
        						((transferCallID != null) && (transferCallID.equals(callID)));
    }

    public synchronized GTPhone getTransferPhone()
    {
        return transferPhone;
    }

    public synchronized void setTransferPhone(GTPhone phone)
    {
        this.transferPhone = phone;
    }
    
	public synchronized void setTransferCall(String transferCallID,
			String extension) 
	{
		this.transferCallID = transferCallID;
		this.transferCallExtension = extension;
	}
	
    public synchronized String getTransferCallID()
    {
        return transferCallID;
    }
    
	public synchronized boolean isTransferCallID(String channelID) 
	{
		return transferCallID != null && transferCallID.equals(channelID);
	}
	
    public synchronized String getTransferCallExtension()
    {
        return transferCallExtension;
    }

	public synchronized String getMyCurrentChannelID() 
	{
		return myCurrentChannelID;
	}

	public synchronized void setMyCurrentChannelID(String myCurrentChannelID) 
	{
		this.myCurrentChannelID = myCurrentChannelID;
	}

	public GTPhone getMyPhone() 
	{
		return extensionNumber;
	}
}
