/*
 * Decodes a received event whose fields unmarshal reads in sequence into a customer name, transfer
 * job name, unit id and original job name. The getters expose these values, and accept dispatches
 * the event to a visitor.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class AORNotify extends AbstractAvayaPCMessage {
	
	private String customerName;
	private String transferJobName;
	private String unitId;
	private String originalJobName;
	
	public AORNotify(byte[] rawMessage) {
		super(rawMessage);
	}
	
	/**
	 * The base unmarshal runs first; then each getNextSegmentFieldValue call takes the next field.
	 * The assignment order therefore fixes which field lands in which member, and until this runs
	 * every getter returns null.
	 */
	public void unmarshal() {
		super.unmarshal();
		customerName = getNextSegmentFieldValue();
		transferJobName = getNextSegmentFieldValue();
		unitId = getNextSegmentFieldValue();
		originalJobName = getNextSegmentFieldValue();
	}
	
	public String getCustomerName() {
		return customerName;
	}
	
	public String getTransferJobName() {
		return transferJobName;
	}
	
	public String getUnitId() {
		return unitId;
	}
	
	public String getOriginalJobName() {
		return originalJobName;
	}

	@Override
	public boolean accept(IAvayaPCVisitor operation) {
		return operation.handle(this);
	}
}
