/*
 * Wraps a received SO_MESSAGE transportable as a client event: the constructor copies its form ID,
 * object name and data, keeps the event translator it was given, and the getters return those
 * values unchanged.
 */
package com.norlabex.pk.bpd.grasp;

import com.norlabex.common.client.grasp.SO_MESSAGE_Transportable;
import com.norlabex.pk.bpd.base.BaseEvent;
import com.norlabex.pk.ecmas.common.IClientSO_MESSAGEInterface;
import com.norlabex.pk.ecmas.common.IEventTranslator;

public class GraspSO_MESSAGE extends BaseEvent implements
		IClientSO_MESSAGEInterface {

	private IEventTranslator kernelInstance;
	private int formID;
	private String objectName;
	private byte[] data;

	public GraspSO_MESSAGE() {
		super();
	}

	/**
	 * The data array is kept by reference, so the event shares it with the transportable.
	 */
	public GraspSO_MESSAGE(SO_MESSAGE_Transportable t,
			IEventTranslator kernelInstance) {
		this.kernelInstance = kernelInstance;
		formID = t.FormID;
		objectName = t.ObjectName;
		data = t.Data;
	}

	@Override
	public IEventTranslator getEventTranslator() {
		return kernelInstance;
	}

	@Override
	public int getEventClassCode() {
		return 123;
	}

	@Override
	public int getFormID() {
		return formID;
	}

	@Override
	public String getObjectName() {
		return objectName;
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public String toString() {
		return "GraspSO_MESSAGE";
	}
}
