/*
 * Sends frame forms to the client by reference and serves their content only when the client asks
 * for it by id. newFormInstance takes a form from the pool or creates one, then records it in
 * graspFormHashMap under its form id. runFormInFrame sends command 300 with that id, the
 * URL-timestamp-locale key and the frame name. requestForm sends the content and drops the entry.
 * Event and SO message lookups fall back to this map for forms not found in formsSent, and command
 * 692 gets its second argument built from the mapped form.
 */
package com.norlabex.pk.comms.cachingClient;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.client.grasp.SO_MESSAGE_Transportable;
import com.norlabex.common.util.StyleManager;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspForm;
import com.norlabex.pk.bpd.grasp.GraspFormType;
import com.norlabex.pk.bpd.grasp.GraspSO_MESSAGE;
import com.norlabex.pk.bpd.grasp.LocalisedForm;
import com.norlabex.pk.comms.ClientSession;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IClientFormType;
import com.norlabex.pk.ecmas.common.IClientInstance;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.StyleManagerHelper;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

import java.util.HashMap;
import java.util.Map;

/**
 * A ClientSession that supports the use of top-level frame-style forms on GRASP-enabled
 * clients for client-side form caching. 
 */
public class CachingClientSession extends ClientSession {

	private static final long serialVersionUID = 2492425526865973606L;

	/**
	 * Keys are the Integer ids from getFormID. Entries are added in newFormInstance and removed
	 * only in requestForm.
	 */
	private final HashMap graspFormHashMap = new HashMap(); 	
	// Form id to the GraspForm
	
	/**
	 * Constructs and initialises a ClientSession
	 * 
	 * @param agent The implementation-specific agent through which communication is made with the client
	 * @param clientRuntimeParams The runtime parameters of the client.
	 */
	public CachingClientSession(IAgent agent, Map clientRuntimeParams) {
		super(agent, clientRuntimeParams);
	}
	
	@Override
	public void sendCommand(Command command) {
		// Command 692 carries the form id as decimal text. Unparsable text or an unmapped id
		// leaves the command unchanged.
		if(command.CommandID == 692){
			Integer formID = Integer.valueOf(-1);			
			GraspForm graspForm = null;
			try {
				formID = Integer.valueOf(command.CommandCharArg);
				graspForm = (GraspForm) this.graspFormHashMap.get(formID);
			} catch (NumberFormatException nfe) {
			}
			if (graspForm != null) {
				Form form = graspForm.getForm();
				LocalisedForm localisedForm = (LocalisedForm) graspForm.getLocalisedItem(getFormLocaleId(), getFormLocale());
				// The URL comes from the variant for the session's form locale, but the trailing
				// locale is the form's own id. Example: URL "forms/a", timestamp T and locale L
				// give "forms.a[T]L".
				command.CommandCharArg2 = localisedForm.getFormURL().replace('/', '.')+"["+form.getTimestamp()+"]"+graspForm.getLocaleId();
			}
		}
		super.sendCommand(command);
	}

	@Override
	public void sendFormComplete(int id, String url, long timestamp, int localeID) {
		COMMAND_Transportable command = new COMMAND_Transportable();
		command.CommandID = 69;
		command.CommandArg = id;
		command.CommandCharArg = url.replace('/', '.')+"["+timestamp+"]"+localeID;
		sendToClient(command);
	}

	/**
	 * Only GraspForm instances are sent; any other form is ignored. The kernel-side prototype has
	 * its state set up before the command goes out. A form with no Form object is sent without its
	 * key.
	 */
	protected void runFormInFrame(IClientFormInstance clientForm, String frameName)
	{
	  if(clientForm instanceof GraspForm) {
		
		GraspForm graspForm = (GraspForm) clientForm;
		int locale = graspForm.getLocaleId();				
		FormPrototype fp = (FormPrototype)graspForm.getKernelInstance();
		if( fp != null ){
			fp.setStateUp();
		}

		COMMAND_Transportable command = new COMMAND_Transportable();		
		command.CommandID = 300;
		command.CommandArg = graspForm.getItemId();
		command.CommandCharArg2 = frameName;
						
		Form form = graspForm.getForm();
		if(form != null){
			command.CommandCharArg = form.getLogicalUrl()+"["+form.getTimestamp()+"]"+locale;
		}
		graspForm.setFrame(frameName);
		sendToClient(command);
	  }
	}
	
	/**
	 * Sends the default script first if no script has started. Returns null for types other than
	 * GraspFormType. Pooled instances are looked up by type, form locale id and style manager, and
	 * a reused one gets the new kernel instance.
	 */
	public IClientFormInstance newFormInstance(IClientFormType clientForm, IEventTranslator kernelInstance, Form form, boolean isMainScreen) throws ClientCommunicationException
	{
		if(!scriptStarted){
			sendDefaultScript();
		}
		if (clientForm instanceof GraspFormType)
		{
			StyleManager styleManager = StyleManagerHelper.configure(form, (TypeDefinitionPrototype) kernelInstance);
			GraspForm graspForm = (GraspForm) formInstancePool.get(clientForm, getFormLocaleId(), styleManager);
			// Create a new form instance when the pool has none to re-use
			if(graspForm == null) {
				graspForm = (GraspForm) clientForm.newInstance(kernelInstance, form, specificPlatformName, getNextFormId(), isMainScreen);
				
			} else {
				ShipsLog.out.asDebug("CS101", graspForm, "Re-using client form instance [{0}]");
				graspForm.setKernelInstance(kernelInstance);
			}
			graspForm.getLocalisedItem(getFormLocaleId(), getFormLocale());
			Integer i = graspForm.getFormID();	
			graspFormHashMap.put(i, graspForm); // required so that we can subsequently retrieve the form with the same id as the i sent off in the COMMAND_Transportable
			return graspForm;
		} else
			return null;
	}
	
	/**
	 * The entry is removed before sending, so each id is served once, and a repeated request logs
	 * CS105. A success response is sent in both cases.
	 */
	protected void requestForm(COMMAND_Transportable t) {
		Integer i = Integer.valueOf(t.CommandArg);
		ShipsLog.out.asDebug("Received request for form id ["+i+"], processing...");
		
		// Check that it actually exists
		GraspForm graspForm = ((GraspForm) graspFormHashMap.get(i));

		if(graspForm != null) {
			graspFormHashMap.remove(i);
			LocalisedForm localisedForm = (LocalisedForm) graspForm.getLocalisedItem(getFormLocaleId(), getFormLocale());
			Form form = graspForm.getForm();
			sendForm(localisedForm, getFormLocaleId(), form.getTimestamp());
		}
		else
			ShipsLog.out.asError("CS105", "No GraspForm found " );
		sendSuccessResponse(t.CommandID,1,"", false);
		ShipsLog.out.asDebug("Request for form id ["+i+"], processed");
	}
	
	/**
	 * Looks in formsSent first, then in forms registered but not yet requested, and finally asks
	 * the kernel session for a look-ahead form.
	 */
	protected IEventTranslator getKernelSideForm(CLIENT_EVENT_Transportable t) {
		IEventTranslator kernelSideForm = null;
		
		int formID = t.ParentID;
		IClientInstance clientSideForm = formsSent.get(formID,-1);
		if(clientSideForm != null) {
			kernelSideForm = clientSideForm.getKernelInstance();
		} else {
			clientSideForm = ((GraspForm)graspFormHashMap.get(t.ParentID));
			if(clientSideForm != null) {
				kernelSideForm = clientSideForm.getKernelInstance();
			}
		}				
		if(kernelSideForm == null) {
			kernelSideForm = kernelSession.getLookAheadForm(t.ParentID);
		}
		return kernelSideForm;
		
	}

	/**
	 * Uses the same two lookups as event handling but has no look-ahead fallback. A message whose
	 * form has no kernel instance is dropped.
	 */
	protected void handleSO_MESSAGE(SO_MESSAGE_Transportable t) {

		IClientInstance clientInstance = formsSent.get(t.FormID, -1);
		if (clientInstance == null) {
			clientInstance = (GraspForm) graspFormHashMap.get(t.FormID);
		}
		IEventTranslator kernelInstance = clientInstance == null ? null : clientInstance.getKernelInstance();

		if (kernelInstance != null) {
			GraspSO_MESSAGE graspSO_MESSAGE = new GraspSO_MESSAGE(t,
					kernelInstance);
			kernelSession.handleEvent(graspSO_MESSAGE);
		}
	}

	/**
	 * Counts forms registered but not yet requested by the client, not the instances held in
	 * formInstancePool.
	 */
	public int getFormPoolCount() {
		return this.graspFormHashMap.size();
	}
	
}
