package com.norlabex.pk.ecmas.extensions;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import com.norlabex.common.bpd.base.ActiveXFormObject;
import com.norlabex.common.bpd.base.Bind;
import com.norlabex.common.bpd.base.Combo;
import com.norlabex.common.bpd.base.CompoundComponent;
import com.norlabex.common.bpd.base.CustomComponent;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.EventComponent;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.FormObject;
import com.norlabex.common.bpd.base.ListComponent;
import com.norlabex.common.bpd.base.MultipleFormHolder;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.Prompt;
import com.norlabex.common.bpd.base.RadioButtonGroup;
import com.norlabex.common.bpd.base.TreeComponent;
import com.norlabex.common.channel.IConstants;
import com.norlabex.common.channel.dialogue.DynamicPrompt;
import com.norlabex.common.channel.dialogue.EventComponentUtils;
import com.norlabex.common.channel.grasp.ImageDescriptor;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.DialogueGraspEvent;
import com.norlabex.pk.bpd.grasp.GraspSO_MESSAGE;
import com.norlabex.pk.bpd.grasp.GraspWEB_SO_MESSAGE;
import com.norlabex.pk.ecmas.common.IClientEventResponse;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptForm;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.pk.nav.KernelProperties;
import com.norlabex.pk.tpl.ecmas.IFormFinder;
import com.norlabex.pk.tpl.ecmas.IFormLocation;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FormPrototype extends GTFormControl implements IEventTranslator, IConstants, IEcmascriptForm, IFormatContext {
    /** A map to hold dynamic prompts posted to the form,
     * keyed by the component id.
     */
    private final Map dynamicPrompts = new Hashtable();

    private FormField formField = null;

	private boolean inputStatus = false;
	private GTFormControl esComponents[] = null;

	/** Client form instance */
	protected IClientFormInstance clientFormInstance;

	/** Parent Record object */
	protected RecordDefinitionPrototype parentObject;

	/** Parent Process instance */
	protected ProcessDefinitionPrototype parentProcess;

    /** The process we were within when the event was posted to the process */
    protected IDeferredEventProcessor eventProcessor = new NullEventProcessor();
    
    private ITplScopingContext m_tplScopingContext;
    
    /**
     * Holds the list that fills a combo as its data, and the field that receives the combo's
     * selection separately.
     */
    class ComboRecordFieldReference extends RecordFieldReference
    {
		private static final long serialVersionUID = 659384894244159609L;
		private IBoundFieldReference field;

        public ComboRecordFieldReference(IBoundFieldReference field, IBoundFieldReference list)
        {
            super(list);
            
            this.field = field;
        }

        public IBoundFieldReference getField()
        {
            return this.field;
        }

        public void setField(IBoundFieldReference field)
        {
            this.field = field;
        }
    }

    /**
     * Holds a reference to the field (list or other) which received data from the record in
     * which the form was run.
     */
    static class RecordFieldReference implements Serializable
    {
		private static final long serialVersionUID = -7077276590877536198L;
		private IBoundFieldReference data;

        /**
         * This constructor is for testing
         */
        public RecordFieldReference()
        {
            System.out.println("FOR TESTING PURPOSES ONLY ! ");
        }

        public RecordFieldReference(IBoundFieldReference data)
        {
            this.data = data;
        }

        public IBoundFieldReference getData()
        {
            return data;
        }

        public void setData(IBoundFieldReference data)
        {
            this.data = data;
        }
    }
    private static class ValidationFailed implements IClientEventResponse,Serializable
    {
		private static final long serialVersionUID = 4562217034862538425L;
		String validationString;
        @Override
        public int getSuccessCode()
        {
            // 0 signals that validation failed
            return 0;
        }
        public ValidationFailed(String validationString)
        {
            this.validationString = validationString;
        }
        @Override
        public String getResponseString()
        {
                return validationString;
        }
    }
    
    private IEcmascriptEvent translateFormObjectEvent(
		IClientInterfaceEvent clientEvent,
		FormObject componentDef,
		IEcmascriptType component)
		throws EcmaScriptException {
		// For multi-form holders, the tab switch happens before the event is built. All other form
		// objects yield null.
		if (componentDef instanceof MultipleFormHolder) {
			/** Switch to the tab of the event */
			setActiveTab((MultipleFormHolder) componentDef, clientEvent);
			return getGtEvaluator().newClientEventInstance(
				clientEvent,
				component,
				this.eventProcessor.getProcess());
		} else {
			return null;
		}
	}

	/**
	 * Translates an event component event into an event
	 * @param rawClientEvent the event received from the client
	 * @param componentDef the component definition
	 * @param component the script component
	 * @return the translated event, or null
	 * @throws EcmaScriptException
	 */
	protected IEcmascriptEvent translateEventComponentEvent(
		IClientInterfaceEvent rawClientEvent,
		EventComponent componentDef,
		IEcmascriptType component)
		throws EcmaScriptException {

		IClientInterfaceEvent clientEvent = rawClientEvent;
		// Dialogue events are first converted into the client event form. A null result means the
		// dialogue event maps to nothing on this component, and no event is produced.
		if (clientEvent instanceof DialogueGraspEvent)
		{
		    // Convert the incoming DialogueGraspEvent into a Grasp event
		    //
		    clientEvent = DialogueEventTranslator.translate((DialogueGraspEvent)clientEvent, componentDef, this);
		    if (clientEvent == null)
		    	return null;
		}
		
		// Selection, bound value and tree expansion are updated before, and whether or not, the
		// component supports the event type. The form's state therefore follows the client even
		// when no script event is raised.
		if (clientEvent.isSelection())
			setSelectionFromEvent(clientEvent, componentDef);

		if (componentDef instanceof DataComponent)
			setValueFromEvent(clientEvent, componentDef);

		if (clientEvent.isTreeExpand() && (componentDef instanceof TreeComponent))
		{
			// Initialise the tree as well
			setExpansion(componentDef, clientEvent);
		}

		// We do not need to translate if the component does not support
		// the given event type
		IEcmascriptEvent ecmaEvent = null;
		
		if (EventComponentUtils.supportsEvent(componentDef, clientEvent.getEventType())) {
			
			// Event type 30 is a custom event, which is converted separately
			if (clientEvent.getEventType() == 30) {
				ecmaEvent = convertCustomEvent(clientEvent, componentDef, component);
			} else {
				ecmaEvent = getGtEvaluator().newClientEventInstance(
						clientEvent,
						component,
						eventProcessor.getProcess());
			}
			
		}

		return ecmaEvent;
	}

	private IEcmascriptEvent convertCustomEvent(
			IClientInterfaceEvent clientEvent,
			EventComponent componentDefinition,
			IEcmascriptType component) {

		IEcmascriptEvent ecmaEvent = null;

		// Only a payload that parses to a script event is accepted. Any other value is logged and
		// yields null.
		ESValue event = convertJsonToESValue(clientEvent.getParam1());
		if (event instanceof IEcmascriptEvent) {
			ecmaEvent = (IEcmascriptEvent)event;

			String eventName = ecmaEvent.getTypeDefinition().getLogicalUrl();
			// The event is bound to this form's process and component only if the component
			// declares it. An event that is not listed is dropped.
			if( isAllowedEvent(componentDefinition, eventName)){
			    ecmaEvent.setProcess(eventProcessor.getProcess());
			    ecmaEvent.setSource(component);					
			}
			else{
			    ecmaEvent = null;
	            ShipsLog.out.asError("Event [" + eventName + "] posted is not in the list of Allowed Events for Custom Component '" + componentDefinition.getName() + "'");			    
			}
		}
		else {
			ShipsLog.out.asError("Custom Component posted Event of type which was not a defined event");
		}

		return ecmaEvent;
	}

	private boolean isAllowedEvent(EventComponent componentDefinition, String eventName) {
		// Only custom components have an allowed-events list. Every other event component allows
		// nothing, so its custom events are always dropped.
		if (componentDefinition instanceof CustomComponent)
		{
			CustomComponent customComponent = (CustomComponent) componentDefinition;
			EventDefinitionReference[] allowedEvents = customComponent.getAllowedEvents();
			// Events are matched by exact, case-sensitive logical URL.
			for (EventDefinitionReference eventDefinitionReference : allowedEvents) {
				if (eventName.equals(eventDefinitionReference.getLogicalUrl()))
						return true; 
			}	
		}
		return false;
	}


    /**
     * Allows a FormPrototype to set the value of a component  based
     * on some change which has been received from the presentation layer
     */
    private void setValueFromEvent(IClientInterfaceEvent clientEvent, EventComponent componentDef)
		throws EcmaScriptException {
		
		DataComponent dataComponent = (DataComponent) componentDef;
		// Data changes are applied only when the form runs within a record. Each applied change
		// overwrites inputStatus with the result of the latest validation.
		if (parentObject != null && clientEvent.isDataModificationEvent())
		{
			inputStatus = handleDataModificationEvent( clientEvent, dataComponent);
		}
	}
    
    /**
     * Sets selection on relevant controls using the
     * event information
     */
    private void setSelectionFromEvent(IClientInterfaceEvent clientEvent, EventComponent componentDef) throws EcmaScriptException
	{
		if( componentDef instanceof ListComponent || 
			 componentDef instanceof TreeComponent || 
			 componentDef instanceof Combo )
		{
			setSelection(componentDef, clientEvent);
		}

		if( componentDef instanceof TreeComponent)
		{
			// Select the node
			int selectedNodeIndex = clientEvent.getSubObjectID();
			// For trees, the event's sub-object id is used as the node index to select on the
			// client.
			client.selectTreeNode(clientFormInstance.getFormID(), componentDef.getObjectId(), selectedNodeIndex);
		}
	}
    
    /**
     * Translates an event received at Form Level to
     * an ecmascript event, if the form has been defined to listen;
     * returns null otherwise
     * @param clientEvent the event received from the client
     * @return the translated event, or null
     * @throws EcmaScriptException
     */
    private IEcmascriptEvent translateFormEvent(IClientInterfaceEvent clientEvent) throws EcmaScriptException {
    
        // The top bit is added to the events the form listens to.
        //
        // If the form has been defined to listen to this event, send it to the
        // formprototype from the event translator
        //
        long formEvents = getForm().getEvents();
        // Adds bit 31 (1L << 31 = 2147483648) to the form's event mask, so event type 32 passes
        // the test below even when the form does not list it. Because this is an addition and not
        // an OR, a mask that already has bit 31 set carries into bit 32 instead.
        formEvents += 2147483648L;

        // Event type n is tested against bit n - 1. For example, type 5 tests the bit worth 16.
        // Because the test is "> 0", a result holding only bit 63 never counts. In Java, 1L << -1
        // shifts by 63, so event type 0 is never accepted.
        if ((formEvents & (1L << (clientEvent.getEventType() - 1))) > 0)
        {
            return getGtEvaluator().newClientEventInstance(clientEvent, this, eventProcessor.getProcess());
        }
        else
        {
            return null;
        }
    }	
        

    /**
     * Passes the message on to the ActiveX control it names
     * @param postedEvent the posted message
     * @return the translated event, or null if no such control exists
     * @throws EcmaScriptException
     */
    private IEcmascriptEvent processGraspSOMessage(IEvent postedEvent)
        throws EcmaScriptException
    {
        String objectName = getObjectName(postedEvent);

        // Find the ActiveX control with the given name in the Form
        // 
        GTActiveXControl control = findActiveXControl(objectName);
        return (control == null) ? null : control.translateEvent(postedEvent);
    }

    /*
     * Obtain the objectname from the event
     */
    private String getObjectName(IEvent postedEvent)
    {
        // make the assumption that if not instanceof GraspSO_MESSAGE must be instanceof GraspWEB_SO_MESSAGE
        return (postedEvent instanceof GraspSO_MESSAGE) ? ((GraspSO_MESSAGE) postedEvent).getObjectName() : ((GraspWEB_SO_MESSAGE) postedEvent).getObjectName();
    }

    /**
     * find active x control with the given name
     * @param objectName the name of the control
     * @return the control, or null if not found
     * @throws EcmaScriptException 
     */
    private GTActiveXControl findActiveXControl(String objectName) throws EcmaScriptException
    {
        FormItem[] formItems = getFormItems();

        // The index into the form items is passed as the control index. This relies on controls
        // being numbered in the same order as the items.
        for (int componentID = 0; componentID < formItems.length; componentID++)
        {
            if (formItems[componentID] instanceof ActiveXFormObject)
            {
                ActiveXFormObject axObj = (ActiveXFormObject) formItems[componentID];
                if (axObj.getName().equals(objectName))
                {
                    GTFormControl gtfc =  getFormControl(componentID);
                    // The first item with a matching name wins. The cast throws if that item's
                    // control is not an ActiveX control.
                    return (GTActiveXControl)gtfc;
                }
            }
        }
        return null;
    }
    
    /**
     * Handles a data modification event
     * 
     * @param clientEvent
     *            The posted CSR Event
     * @param dataComponent
     *          The component
     * @return  boolean
     *          true if it has been changed, false if validation has failed
     * @throws EcmaScriptException
     */
	private boolean handleDataModificationEvent(
			IClientInterfaceEvent clientEvent,
			DataComponent dataComponent)
			throws EcmaScriptException 
	{
		
		boolean status = false;
		
		// setBoundValue returns null when the value was accepted. Any other value is the
		// validation message sent back to the client.
		String validationString = setBoundValue( dataComponent, clientEvent);
		if( validationString != null)
		{
			clientEvent.setResponse(new ValidationFailed(validationString));	
		}
		else
		{
			status = true;
		}
		return status;
	}   

    /**
     * Returns the index of the FormItem with the given object id; radio button
     * groups are matched by their radio labels. Falls back to matching the
     * dialogue id.
     * @param objectID
     * @return int the index, or -1 if there is none
     */
    private int findFormItemIndex(int objectID)
    {
        FormItem[] formItems = getFormItems();

        if (formItems == null)
            return -1;

        for (int componentIndex = 0; componentIndex < formItems.length; componentIndex++)
        {
            FormItem localFormItem = formItems[componentIndex];

            // Compound components are never compared by their own object id, only through the
            // labels they contain.
            if (localFormItem instanceof CompoundComponent)
            {
                if (matchesCompoundComponent((CompoundComponent) localFormItem, objectID))
                    return componentIndex;
            }
            else if (objectID == localFormItem.getObjectId())
            {
                return componentIndex;
            }
        }
        // The fallback runs only when no object id matches, so an object id that equals another
        // item's name hash still resolves to the first item.
        return findFormItemByDialogueID(objectID);
    }
    
    /**
     * Matches the id sent by the dialogue against the name hash of
     * each form item.
     * 
     * @param objectID
     * @return the index, or -1 if there is none
     */
    private int findFormItemByDialogueID(int objectID)
    {
        FormItem[] formItems = getFormItems();

        for (int componentIndex = 0; componentIndex < formItems.length; componentIndex++)
        {
            FormItem localFormItem = formItems[componentIndex];
			if( objectID == localFormItem.getNameHash() )
			{
			    return componentIndex;
			}
        }
        return -1;
    }

    /**
     * Uses the given process to expand the placeholders in the label;
     * returns the label unchanged if the process is null or the
     * expansion fails.
     * 
     * @param label
     * @param process
     * @return the expanded label
     */
    protected String expandPlaceholders(String label, IEcmascriptProcess process)
    {
        if ( process == null )
        {
            ShipsLog.out.asError("Expand placeholder procedure has failed in FormPrototype, \n" +
                                 "the process that it was called within was null.");

            return label;
        }

        // The label is passed as the only argument to the configured expand procedure, within the
        // given process.
        Procedure expandProc = KernelProperties.getExpandProcedure();

        ESValue[] args = { new ESString(label) };

        ESValue retval;
        try
        {
            retval = process.callProcedure(expandProc, args);
        }
        catch(Exception e)
        {
            ShipsLog.out.asError("Expand placeholder procedure has failed in FormPrototype"+e.toString());
            return label;
        }
        
        return retval.toString();
    }

    /**
     * Checks whether a compound component matches an OBJECT_ID given as the second
     * parameter.
     * The compound component is not given an OBJECT_ID we only check the components which
     * can exist within the compound component.
     * @param cComp      CompoundComponent
     * @param objectID   int
     * @return boolean
     */
    private boolean matchesCompoundComponent(CompoundComponent cComp, int objectID)
    {
        // Only radio button groups can match. Any other compound component never matches by object
        // id.
        if (cComp instanceof RadioButtonGroup)
        {
            RadioButtonGroup rbg = (RadioButtonGroup) cComp;
            int numberRadioLabels = rbg.getNumberRadioLabels();

            for (int j = 0; j < numberRadioLabels; j++)
            {
                if (objectID == rbg.getRadioLabel(j).getObjectId())
                    return true;
            }
        }

        return false;
    }




    public void initialiseControls() throws EcmaScriptException {
		int size = esComponents.length;
		for( int i=0; i<size; i++ )
		{
			// Slots without a script control are skipped.
			if( esComponents[i] != null )
			{
				esComponents[i].initialiseAttributes();
			}
		}
	}

    /**
     * Resets the attributes of the form's components
     * 
     * @throws EcmaScriptException
     */
    protected void resetControls() throws EcmaScriptException {
		int size = esComponents.length;
		for( int i=0; i<size; i++ )
		{
			// Slots without a script control are skipped.
			if( esComponents[i] != null )
			{
				esComponents[i].resetAttributes();
			}
		}
	}


    @Override
    public boolean isCallAgainstMasterPrototype() {
        boolean callAgainstMasterPrototype = super.isCallAgainstMasterPrototype();
        // A prototype that is already a master call keeps that result. A missing constructor only
        // ever turns the result on.
        if ( (callAgainstMasterPrototype == false) && (getConstructor() == null))
        {
            // Without a constructor this prototype is fetched by name.
            callAgainstMasterPrototype = true;
        }
        
        return callAgainstMasterPrototype;
    }


    /**
     * Returns a HashMap  of all the Bound Field name/value pairs.
     */
    public HashMap getBoundFieldNameValuePairs()
    {
    	
    	HashMap nvpMap = new HashMap();
    	FormItem[] formItems = getForm().getItems();
        for(int i=0;i<formItems.length;i++)
        {
            if(formItems[i] instanceof DataComponent)
            {
            	DataComponent dcmp = (DataComponent)formItems[i];
            	String name = dcmp.getName();
            	RecordFieldReference ref = getBoundFields(dcmp);
            	// Items with no bound reference, or with no data on that reference, are left out
            	// of the map.
            	if ( ref != null && ref.getData() != null)
                {
                		// For combos the selected field is reported, not the list that fills the
                		// combo.
                		final IBoundFieldReference data =
	                    (ref instanceof ComboRecordFieldReference)?
	                    ( ( ComboRecordFieldReference )ref ).getField() :
	                        ref.getData();
	    	            if( isValidFieldReference( data ) )
	    	            {
	    	                ESValue value =data.getValue();
	    	                // Items are keyed by name, so a later item with the same name replaces
	    	                // an earlier one.
	    	                nvpMap.put(name,value);
	    	            }
                }            	
            }
        }
        return nvpMap;
    }

    /**
     * Takes the deferred event processor, the calling record and the scoping
     * context of this form from the current TPL context.
     *
     * @throws EcmaScriptException
     * @throws ClientCommunicationException
     */
    private void applyV6Context() throws EcmaScriptException, ClientCommunicationException
    {
    	// The event processor and the parent record are set before the form is located. If the
    	// lookup fails, both stay set.
    	this.setDeferredEventProcessor
			( getGtEvaluator().getTplContext().getDeferredEventProcessor() );
    	
    	final IEcmascriptProcess callingProcess = getGtEvaluator().getCallingEcmaProcess();
    	// The calling process becomes the parent only when it is a record. Otherwise the parent is
    	// left unchanged.
    	if ( callingProcess instanceof RecordDefinitionPrototype )	
		{
			this.setParentObject( (RecordDefinitionPrototype) callingProcess, false);

		}

		
		final ITplContext context = getGtEvaluator().getTplContext();
	    final IFormFinder finder = context.getFormFinder();

	    final IFormLocation location = finder.findFormOfType( getConstructor()
	                                                        .getFunctionName(), context);
	    
	    // The form is located by its constructor's function name. A missing location is a TPL
	    // error.
	    if( location == null )
        {
          throw new TplException( "Could not find form \""
                    + getConstructor().getFunctionName() + "\"" );
        }
	    
        setTplScopingContext( location.getScopingContext() );
    }

    
    /**
     * Sets the event processor for this form - i.e. the process within which the event listeners are
     * defined.
     * 
     * @param  processor
     */
    public void setDeferredEventProcessor (IDeferredEventProcessor processor) {
    	this.eventProcessor = processor;
    }
    
    /**
     * Stores a dynamic prompt in the form's lists of dynamic prompts.
     * 
     * This replaces any existing equal prompt, or adds the prompt to the list if it
     * does not exist.
     * 
     */
    public void setDynamicPrompt( DynamicPrompt prompt ) {  	
    	List tempPrompts = this.getDynamicPrompts(prompt.getCmpID());
    	if (tempPrompts == null) {
    		tempPrompts = new ArrayList();
    	}
    	//Remove the prompt if it already exist    
    	tempPrompts.remove(prompt);
    	tempPrompts.add(prompt);
    	
		// The component id is boxed as the Hashtable key. Lookups in getDynamicPrompts box it the
		// same way.
		dynamicPrompts.put(prompt.getCmpID(), tempPrompts);
    }
    
    /**
     * Returns the list of DynamicPrompts for the specific component
     * 
     * @param cmpID
     * @return the prompts, or null if there are none
     */
    public List getDynamicPrompts(int cmpID) {
        return (List) dynamicPrompts.get(cmpID);
    }
    
    /**
     * Returns the full list of dynamic Prompts for this form
     * 
     * @return the prompts
     */
    public List getAllDynamicPrompts() {
    	List list = new ArrayList();
    	// A new list is built on each call. Components come in Hashtable iteration order, not id
    	// order, and no prompts gives an empty list.
    	Iterator itr = dynamicPrompts.keySet().iterator();
    	while(itr.hasNext()) {
    		list.addAll( (Collection) dynamicPrompts.get( itr.next() ) );
    	}
    	return list;
    }
    
    @Override
    protected void setPromptString( int componentID, String promptString, int timeoutPeriod ) {
    	Prompt prompt = new Prompt();
		prompt.setTimeout( timeoutPeriod );
		prompt.setPromptText( promptString );
		
		DynamicPrompt dynamicPrompt = new DynamicPrompt(componentID, prompt);
		setDynamicPrompt(dynamicPrompt);
    }
    
    public String getLocale() {
    	return client.getFormLocale();
    }

    /*
     * Return the ECMA process instance which we should use
     * to fire any events on
     */
    public IEcmascriptProcess getEventProcessor()
    {
        return eventProcessor.getProcess();
    }

    /**
     * Sets the client form instance.
     * @param instance
     */
    public void setClientFormInstance(IClientFormInstance instance) {
        clientFormInstance = instance;
    }
    
    /**
     * Returns the scoping context within which this form sits
     * 
     * @return the scoping context
     */
    public ITplScopingContext getTplScopingContext() {
    	return m_tplScopingContext;
    }
    
    /**
     * Sets the scoping context within which this form sits
     * 
     * @param executionContext
     */
    public void setTplScopingContext( ITplScopingContext executionContext ) {
    	m_tplScopingContext = executionContext;
    }
    
    /**
     * Returns the form control of the component bound to the given data name
     */
    public GTFormControl findComponentBoundToName( String dataName ) {
    	String componentName = componentNameFromDataName( dataName );
    	return formControlFromComponentName( componentName );
    }
    
    /**
     * Returns the form control with the given component name
     * 
     * @param componentName
     * @return the control, or null if not found
     */
    public GTFormControl formControlFromComponentName( String componentName ) {
    	GTFormControl formControl = null;
    	try {
    		int numControls = getForm().getItems().length;
			// The loop stops at the first control whose script class name matches. A null name
			// matches nothing, so the result is null.
			for( int i=0; i<numControls && formControl == null; i++ ) {
				GTFormControl tmpControl = getFormControl( i );
				if( tmpControl.getESClassName().equals( componentName ) ) {
					formControl = tmpControl;
				}
			} 				
		} catch (EcmaScriptException e) {
			e.printStackTrace();
		}
    	
    	return formControl;
    }
    
    /*
     * Returns the componentName of the component that is bound to the given dataName
     */
    private String componentNameFromDataName( String dataName ) {
    	Bind[] binds = formField.getBinds();
    	String componentName = null;
    	// Data names are compared without regard to case, and the first matching bind wins. Binds
    	// with no data are skipped.
    	for( int i=0; i<binds.length && componentName == null; i++ ) {
    		String data = binds[i].getData();
    		if( data != null && data.equalsIgnoreCase( dataName ) ) {
    			componentName = binds[i].getDataComponent();
    		}
    	}
    	
    	return componentName;
    }
    
    /**
     * Event processor callback
     */
    private static class DefaultEventProcessor implements IDeferredEventProcessor
    {
        private final IEcmascriptProcess process;

        public DefaultEventProcessor(IEcmascriptProcess eventProcessor)
        {
            this.process = eventProcessor;
        }

        @Override
        public IEcmascriptProcess getProcess()
        {
            return process;
        }
    }
    
    /**
     * Event processor callback without a process
     */
    static class NullEventProcessor implements IDeferredEventProcessor
    {
		@Override
		public IEcmascriptProcess getProcess() {
			return null;
		}
	}    
    public ImageDescriptor getImageDescriptor(int componentId, String attributeType) {
        return clientFormInstance.getImageDescriptor(getFormLocaleId(),
            componentId, attributeType);
    }

    public void setImageDescriptor(int componentId, String attributeType,
        ImageDescriptor descriptor) {
        clientFormInstance.setImageDescriptor(getFormLocaleId(),
            componentId, attributeType, descriptor);
    }
    
    
    /**
     * Processes the form's lists without caching
     * 
     * @throws EcmaScriptException
     */
	public void processObjectViewForm()
			throws EcmaScriptException {
		processListsWithNoView( false );
	}
    
    
    /**
     * Returns the locale id of the parent process if it has a locale,
     * otherwise the locale id of the form.
     * 
     * @return int The locale id.
     */
    private int getFormLocaleId()
    {
    	// A locale on the parent process takes precedence over the form's own locale for images.
    	if ((this.parentProcess != null) && (this.parentProcess.getLocale() != null))
    	{
    		return client.getLocaleId(this.parentProcess.getLocale());
    	}
 
    	return client.getFormLocaleId();
    }
}
