package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.client.grasp.DISPLAY_MESSAGE_CLEAR_Transportable;
import com.norlabex.common.client.grasp.DISPLAY_MESSAGE_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.extensions.json.ESToJSONConverter;
import com.norlabex.pk.ecmas.extensions.util.ArgumentConvert;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;

/**
 * Implementation of the IDisplayMessage interface for the standard 
 * GTDisplayMessage object. 
 * 
 * This class when instantiated must be given the group id that this 
 * GTDisplayMessage instance represents. Clear operations only affect the
 * messages with this group id, except clearAll.
 * 
 * This object is only safe for use for a single client, because it keeps
 * a reference to the last client a message was sent to.
 * 
 */
public class GTDisplayMessageImplementation implements IDisplayMessage
{
	/**
	 * Construct a GTDisplayMessageImplementation with specifed messageGroup identifier.
	 * 
	 * @param groupId
	 */
	public GTDisplayMessageImplementation(int groupId)
	{
		// A group id of -1 means the finalizer never sends a clear. It is also the group value
		// that clearAll sends to reach every group.
		this.groupId = groupId;
	}
	
	/**
	 * Check that the list definition provided is able to be converted to 
	 * an ArrayList of Strings and convert it.
	 * 
	 * @param messageList Array of (potential) strings
	 * 
	 * @return The converted messageList
	 * 
	 * @throws EcmaScriptException If messageList could not be converted
	 */
	private static ArrayList getESStringArray(ListDefinitionPrototype messageList) 
			throws EcmaScriptException
	{
		// Validating first means a list with any non-string element fails as a whole, and no
		// transportable is built or sent for it.
		ArgumentConvert.checkIsListOfStrings(messageList);
		return ArgumentConvert.convertListDefinitionToArrayList(messageList);
	}
	
	/**
	 * Fetch the form object id for this form.
	 * @param form This form.
	 * @return This form id.
	 * @throws EcmaScriptException if the form id can not be determined.
	 */
	private static int getFormId(FormPrototypeReference form) 
			throws EcmaScriptException
	{
		final int formId = form.getFormID();
		// -1 cannot be passed through, because the methods below use -1 in the form field to mean
		// "not tied to a form".
		if (formId == -1)
		{
			throw new EcmaScriptException(
					"Can not determine form id for form: " + form.getESClassName());
		}
		
		return formId;
	}
	
	/**
	 * Fetch the form object id for this form control.
	 * @param formControl This form control.
	 * @return This form control form id.
	 * @throws EcmaScriptException if the form id can not be determined.
	 */
	private static int getFormId(GTFormControl formControl) 
			throws EcmaScriptException
	{
		final int formId = formControl.getFormId();
		// As for forms, an unknown id (-1) is rejected so it is never mistaken for "no form".
		if (formId == -1)
		{
			throw new EcmaScriptException(
					"Can not determine form id for form control: " + formControl.getESClassName());
		}
		
		return formId;
	}
	
	/**
	 * Fetch the form control object id for this form control.
	 * @param formControl This form control.
	 * @return This form control form object id.
	 * @throws EcmaScriptException if the form object id can not be determined.
	 */
	private static int getFormControlObjectId(GTFormControl formControl) 
			throws EcmaScriptException
	{
		final int formControlObjectId = formControl.getFormControlObjectID();
		// An unknown control id (-1) is rejected because -1 in the object field means "not tied to
		// a control".
		if (formControlObjectId == -1)
		{
			throw new EcmaScriptException(
					"Can not determine form control id for form control: " + formControl.getESClassName());
		}
		
		return formControlObjectId;
	}
	
	/**
	 * Initialize all the standard transportable fields for a display message.
	 * @param transportable Transportable to initialse.
	 * @param formId Form id for display message.
	 * @param formControlObjectId Form control id for display message.
	 * @param message Message to be displayed.
	 */
	private void setTransportableFields(DISPLAY_MESSAGE_Transportable transportable, 
			                            int formId, int formControlObjectId, ESValue message)
	{
                ESToJSONConverter converter = new ESToJSONConverter.Builder().build();
                
		// Every message carries this instance's group, which is what clear() later matches on.
		transportable.setGroupID(groupId);
                transportable.setFormID(formId);
                transportable.setObjectID(formControlObjectId);
		// If conversion fails, the error is logged and the message is still sent with an empty
		// value. The caller sees no exception.
		String converted = "";
                try
                {
                    converted = converter.convert(message);
                }
                catch (EcmaScriptException e)
                {
                    ShipsLog.out.asError(e);
                }
		transportable.setValue(converted);
	}

        /**
         * @see IDisplayMessage#clearAll(IClient)
         */
	public void clearAll(IClient client)
	{
		DISPLAY_MESSAGE_CLEAR_Transportable transportable = new DISPLAY_MESSAGE_CLEAR_Transportable();
		// Once every group is cleared the finalizer has nothing left to clear, so the remembered
		// client is dropped.
		lastClient = null;
		// Group -1 addresses every group, not only this instance's.
		transportable.setGroupID(-1);
		client.sendToClient(transportable);
	}
	
        /**
         * @see IDisplayMessage#clear(IClient)
         */
	public void clear(IClient client)
	{
		DISPLAY_MESSAGE_CLEAR_Transportable transportable = new DISPLAY_MESSAGE_CLEAR_Transportable();
		// After this clear nothing of this group is outstanding, so the finalizer has no client to
		// clear.
		lastClient = null;
		transportable.setGroupID(groupId);
		// Form -1 and object -1 widen the clear to all of this group's messages, whatever form or
		// control they were attached to.
		transportable.setFormID(-1);
		transportable.setObjectID(-1);
		client.sendToClient(transportable);
	}
	
        /**
         * @see IDisplayMessage#clear(IClient, com.norlabex.pk.ecmas.extensions.GTFormControl)
         */
	public void clear(IClient client, GTFormControl control) 
			throws EcmaScriptException
	{
		DISPLAY_MESSAGE_CLEAR_Transportable transportable = new DISPLAY_MESSAGE_CLEAR_Transportable();
		// The client is dropped before the ids are resolved, so it stays null even if resolution
		// throws and nothing is sent.
		lastClient = null;
		transportable.setGroupID(groupId);
		transportable.setFormID(getFormId(control));		
		transportable.setObjectID(getFormControlObjectId(control));		
		client.sendToClient(transportable);
	}
	
        /**
         * @see IDisplayMessage#addMessage(IClient, FESI.Data.ESValue)
         */
	public void addMessage(IClient client, ESValue message)
	{
		DISPLAY_MESSAGE_Transportable transportable = new DISPLAY_MESSAGE_Transportable();
                // Remembered so the finalizer can later clear this group on the same client.
                lastClient = client;
		setTransportableFields(transportable, -1, -1, message);
		client.sendToClient(transportable);
	}
	
        /**
         * @see IDisplayMessage#addMessages(IClient, com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype)
         */
	public void addMessages(IClient client, ListDefinitionPrototype messageList) 
			throws EcmaScriptException
	{
		final ArrayList arrayList = getESStringArray(messageList);
                final int size = arrayList.size();
                // The client is remembered even for an empty list, so the finalizer may still send
                // a clear for it.
                lastClient = client;
                if (size == 0)
                {
                    return;
                }
		// All messages of the list go to the client in a single send call.
		Transportable[] transportables = 
				new Transportable[size];
		
		for (int i = 0; i < size; ++i)
		{
			final ESValue message = (ESValue)arrayList.get(i);
			DISPLAY_MESSAGE_Transportable transportable = 
					new DISPLAY_MESSAGE_Transportable();
			setTransportableFields(transportable, -1, -1, message);
			transportables[i] = transportable;
		}
		
		client.sendToClient(transportables);
	}
	
        /**
         * @see IDisplayMessage#addMessage(IClient, com.norlabex.pk.ecmas.extensions.FormPrototypeReference, FESI.Data.ESValue)
         */
	public void addMessage(IClient client, FormPrototypeReference form, ESValue message) 
			throws EcmaScriptException
	{
		final int formId = getFormId(form);
		DISPLAY_MESSAGE_Transportable transportable = new DISPLAY_MESSAGE_Transportable();
                lastClient = client;
		setTransportableFields(transportable, formId, -1, message);
		client.sendToClient(transportable);				
	}
	
        /**
         * @see IDisplayMessage#addMessages(IClient, com.norlabex.pk.ecmas.extensions.FormPrototypeReference, com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype)
         */
	public void addMessages(IClient client, FormPrototypeReference form, 
			                ListDefinitionPrototype messageList) 
			throws EcmaScriptException 
	{
		final ArrayList arrayList = getESStringArray(messageList);
                final int size = arrayList.size();
                lastClient = client;
                // Returning before getFormId means an empty list never fails on an unresolvable
                // form.
                if (size == 0)
                {
                    return;
                }
                
		final int formId = getFormId(form);
		
		Transportable[] transportables = 
				new Transportable[size];
		
		for (int i = 0; i < size; ++i)
		{
			final ESValue message = (ESValue)arrayList.get(i);
			DISPLAY_MESSAGE_Transportable transportable = 
					new DISPLAY_MESSAGE_Transportable();
			setTransportableFields(transportable, formId, -1, message);
			transportables[i] = transportable;
		}
		
		client.sendToClient(transportables);		
	}
	
        /**
         * @see IDisplayMessage#addMessage(IClient, com.norlabex.pk.ecmas.extensions.GTFormControl, FESI.Data.ESValue)
         */
	public void addMessage(IClient client, GTFormControl formControl, ESValue message)
			throws EcmaScriptException
	{
		// Both ids are resolved before anything else, so an unresolvable control throws without
		// sending and without changing lastClient.
		final int formId = getFormId(formControl);
		final int componentId = getFormControlObjectId(formControl);
		
		DISPLAY_MESSAGE_Transportable transportable = new DISPLAY_MESSAGE_Transportable();
                lastClient = client;
		setTransportableFields(transportable, formId, componentId, message);
		client.sendToClient(transportable);				
	}
	
        /**
         * @see IDisplayMessage#addMessages(IClient, com.norlabex.pk.ecmas.extensions.GTFormControl, com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype)
         */
	public void addMessages(IClient client, GTFormControl formControl, ListDefinitionPrototype messageList)
			throws EcmaScriptException 
	{
		final ArrayList arrayList = getESStringArray(messageList);
                final int size = arrayList.size();
                lastClient = client;
                // As above, an empty list returns before the control ids are checked.
                if (size == 0)
                {
                    return;
                }
                
		final int formId = getFormId(formControl);
		final int componentId = getFormControlObjectId(formControl);
		
		Transportable[] transportables = 
				new Transportable[size];
		
		for (int i = 0; i < size; ++i)
		{
			final ESValue message = (ESValue)arrayList.get(i);
			DISPLAY_MESSAGE_Transportable transportable = 
					new DISPLAY_MESSAGE_Transportable();
			setTransportableFields(transportable, formId, componentId, message);
			transportables[i] = transportable;
		}
		
		client.sendToClient(transportables);		
	}
        
        /**
         * Clear this group's outstanding messages before the object is garbage collected.
         */
        protected void finalize() throws Throwable
        {
            try
            {
                // Only clears when messages were added since the last clear. Group -1 is excluded
                // because clearing it would address every group.
                if ((lastClient != null) && (groupId != -1))
                {
                    clear(lastClient);
                }
            }
            finally
            {
                // Runs even if the clear throws.
                super.finalize();
            }
        }
	
	/**
	 * Reference to the last client that a message was sent to
	 * on this display message, used to clear the messages in the finalizer.
	 */
	private IClient lastClient = null;
	
	/**
	 * GroupID used for messages to the client from this instance.
	 */
	private final int groupId;
}
