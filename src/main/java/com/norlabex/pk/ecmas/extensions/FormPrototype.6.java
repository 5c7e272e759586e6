package com.norlabex.pk.ecmas.extensions;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import com.norlabex.common.bpd.base.Asset;
import com.norlabex.common.bpd.base.AssetLink;
import com.norlabex.common.bpd.base.Combo;
import com.norlabex.common.bpd.base.CustomComponent;
import com.norlabex.common.bpd.base.CustomComponentProperty;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormHolder;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.FormParagraph;
import com.norlabex.common.bpd.base.FormParagraphObject;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.common.bpd.base.GTParagraphContent;
import com.norlabex.common.bpd.base.GTParagraphObject;
import com.norlabex.common.bpd.base.ListBox;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.MultipleFormHolder;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ObjectDefinitionReference;
import com.norlabex.common.bpd.base.ObjectHolder;
import com.norlabex.common.bpd.base.ObjectViewDefinition;
import com.norlabex.common.bpd.base.ObjectViewField;
import com.norlabex.common.bpd.base.ObjectViewItem;
import com.norlabex.common.bpd.base.ProcedureReference;
import com.norlabex.common.bpd.base.TranslationCatalogueKey;
import com.norlabex.common.bpd.base.TreeComponent;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.channel.IConstants;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.client.json.JSONUtil;
import com.norlabex.common.translation.IFormItemTranslation;
import com.norlabex.common.translation.TranslationUtils;
import com.norlabex.common.util.HTMLTagsTeleporter;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IEcmascriptBlob;
import com.norlabex.pk.ecmas.common.IEcmascriptClob;
import com.norlabex.pk.ecmas.common.IEcmascriptForm;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.pk.ecmas.extensions.formControls.GTMultipleFormHolderControl;
import com.norlabex.pk.ecmas.extensions.formControls.IMultipleFormHolder;
import com.norlabex.pk.ecmas.extensions.json.ESToJSONConverter;
import com.norlabex.pk.ecmas.extensions.util.IRefreshCompleteListener;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ObjectViewDescriptor;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FormPrototype extends GTFormControl implements IEventTranslator,IConstants,IEcmascriptForm,IFormatContext {  //NOPMD
	//caches the list values retrieved for object view fields, keyed by view field name
    private final Map objectViewLists = new Hashtable();
	/**
	 * Cleared in popdownImpl after it has been told of the popdown.
	 */
	private IFormHolder gfhc;
	private GTObjectHolderControl parentObjectHolder;	
	/**
	 * True until the first popup has sent all values.
	 */
	private boolean mustSendAllValues = true;
	private GTFormControl[] esComponents = null;
	protected IClientFormInstance clientFormInstance;
	protected RecordDefinitionPrototype parentObject;
	protected ProcessDefinitionPrototype parentProcess;
	/**
	 * Stays a NullEventProcessor until setEventProcessor runs, which popup always does.
	 */
	protected IDeferredEventProcessor eventProcessor = new NullEventProcessor();	
	/**
	 * 0 while the form is down, 1 once it is up.
	 */
	private int state = 0;
	private static class DefaultEventProcessor implements IDeferredEventProcessor {
		private final IEcmascriptProcess process;
		public DefaultEventProcessor(IEcmascriptProcess eventProcessor) {
			process = eventProcessor;
		}
        public IEcmascriptProcess getProcess() {
  	    	return process;
  	    }  
	}	
	/**
	 * Returns the bound field value, except for a Combo or ListBox inside an object holder, where
	 * it returns the list from calling the view field's list procedure on the list object's
	 * constructor. The result is cached per view field name.
	 */
	private ESValue getValueOfRecordFieldRef(DataComponent dataComponent, IBoundFieldReference ref)
        throws EcmaScriptException {
        ESValue esValue = ref.getValue();

        //we may need to do an extra call to retrieve the list values
        if ((dataComponent instanceof Combo || (dataComponent instanceof ListBox)) &&
                getParentObjectHolder() != null) {
            ObjectViewDescriptor objViewDesc = (ObjectViewDescriptor) parentObjectHolder
                .getViewDescriptor();
            ObjectViewDefinition objView = objViewDesc.getObjectView();
            String viewFieldName = getListNameForObjectViewComp(dataComponent.getName());
            // Only a cached ESValue is returned; a null or non-ESValue entry falls through and the
            // list is fetched again.
            if (objectViewLists.containsKey(viewFieldName)) {
                Object val = objectViewLists.get(viewFieldName);
                if ((val != null) && (val instanceof ESValue)) {
                    return (ESValue)val;
                }
            }
            
            ObjectViewItem item = objViewDesc.getObjectViewItem(viewFieldName);
            if ((item != null) && (item instanceof ObjectViewField)) {
                ObjectViewField viewField = (ObjectViewField) item;
                ObjectDefinitionReference objRef = viewField.getListObjectRef();
                ProcedureReference procRef = viewField.getListProcRef();
                // Both references are required; with either missing, the bound value is returned
                // unchanged.
                if ((objRef != null) && (procRef != null)) {
                    Locator.getInstance().resolveReference(objRef, objView);
                    ObjectDefinition objectDef;
                    try {
                        objectDef = objRef.getObjectDefinition();
                        if (objectDef == null) {
                            // A null definition is turned into a ClassCastException so that a
                            // missing definition and a wrong type share one catch, which logs the
                            // problem and returns the field's own bound value.
                            throw new ClassCastException();
                        }
                    } catch (ClassCastException cce) {
                        ShipsLog.out
                            .asError("The ObjectDefinition '" + objRef.getName() + "' referenced by " +
                                "View '" + objView.getName()
                                +
                                "' is not a ObjectDefinition or cannot be found, referenced type IGNORED");
                        return esValue;
                    }

                    ObjectDefinitionConstructor objConstructor = (ObjectDefinitionConstructor)ObjectDefinitionConstructor.initializeConstructor(objectDef,
                            (GtEvaluator)getGtEvaluator());
                    
                    try {
                        // The list procedure is called with no arguments (null).
                        esValue = objConstructor
                            .doIndirectCall((GtEvaluator)getGtEvaluator(), objConstructor,
                                procRef.getName(), null);
                        if (esValue != null) {
                              // Only non-null results are cached, so a null list is fetched again
                              // on the next call.
                              objectViewLists.put(viewFieldName, esValue);
                          }

                    } catch (NoSuchMethodException e) {
                        ShipsLog.out
                            .asError("Unable to obtain list for objectView: " + objView.getName() +
                                " using method " + procRef.getName() + " on object " +
                                objConstructor.getESClassName());
                        return esValue;
                    }                    
                }
            }
                
        }

        return esValue;
    }

	/**
	 * Dispatches on component type first, then on value type. A CustomComponent always gets JSON
	 * whatever its value, and null/undefined are tested before any instanceof branch. Only the
	 * list and paragraph-content branches return a listener; every other path returns null.
	 */
	private IRefreshCompleteListener sendDataComponentValueInner(
		DataComponent dataComponent,
		ESValue esValue,
		IBoundFieldReference ref,
		ViewDefinition viewDefinition,
		int modificationNumber)
		throws ClientCommunicationException, EcmaScriptException {
		
		IRefreshCompleteListener listener = null;		
		if (dataComponent instanceof CustomComponent) {
			sendValueAsJSON((CustomComponent)dataComponent, esValue);
		}
		else {			   
		    // For null or undefined, a list component first gets an empty list. A tree gets an
		    // empty tree, and every non-tree component, lists included, then gets its formattable
		    // value.
		    if (esValue.equals(ESNull.theNull) || esValue.equals(ESUndefined.theUndefined)) {
		    	if (dataComponent instanceof ListBox || dataComponent instanceof Combo) {
		    		sendEmptyListValue(dataComponent, viewDefinition);
		    	}
		    	if (dataComponent instanceof TreeComponent) {
		    		sendEmptyTreeValue((TreeComponent) dataComponent);		    	
		    	}
		    	else {
		    		sendFormattableValue(dataComponent, ref);
		    	}
		    }
		    else {
		    	// The tree view is loaded from the form definition before the record's values are
		    	// sent into it.
		    	if (dataComponent instanceof TreeComponent && esValue instanceof RecordDefinitionPrototype) {
		    		loadTreeView((TreeComponent) dataComponent, getForm());
		    		sendTreeComponentValues((TreeComponent) dataComponent, (RecordDefinitionPrototype) esValue);
		    	}
		    	else if (esValue instanceof ListDefinitionPrototype) {
		    		listener = sendListComponentValues(dataComponent, (ListDefinitionPrototype) esValue,viewDefinition, modificationNumber);
		    	}
		    	else if (dataComponent instanceof FormParagraph && esValue instanceof GTParagraphContentPrototype) {
		    		listener = sendFormParagraphValues(dataComponent, (GTParagraphContentPrototype) esValue);
		    	}
		    	else if (dataComponent instanceof FormParagraph && esValue instanceof AssetPrototype) {
		    		sendFormParagraphValues(dataComponent, (AssetPrototype) esValue);
		    	}
		    	else if (esValue instanceof IEcmascriptClob) {
					sendClobValue(dataComponent, (IEcmascriptClob)esValue);
				}
				else if (esValue instanceof IEcmascriptBlob) {
					sendBlobValue(dataComponent, (IEcmascriptBlob)esValue);
				}
				else {
					sendFormattableValue(dataComponent, ref);
				}
		    } 
		}
		return listener;
	}

    /**
     * Sends the value as JSON along with the component's custom properties. If two properties
     * share a name, the later one wins. With no properties, null is sent rather than an empty JSON
     * object.
     */
    private void sendValueAsJSON(CustomComponent component, ESValue esValue) throws EcmaScriptException {
    	ESToJSONConverter converter = new ESToJSONConverter.Builder().build();
		String json = converter.convert(esValue);
		CustomComponentProperty[] customProperties = component.getCustomPropertys();
		HashMap propertyMap = new HashMap();
        for (int i = 0; i < customProperties.length; i++) {
			propertyMap.put(customProperties[i].getName(), customProperties[i].getValue());
		}
        String propertiesJson = null;
        if (!propertyMap.isEmpty()) {
        	propertiesJson = JSONUtil.getInstance().toJSON(propertyMap);
        }
        client.setJSONComponentValue(clientFormInstance, component, json, propertiesJson);
	}

	/**
	 * The translated label takes precedence over the locale variant's text. When neither exists,
	 * the text is "". The paragraph is sent only if that text is non-empty or it has at least one
	 * embedded object.
	 */
	private void sendStaticFormParagraphValues(FormParagraph para)
    	throws ClientCommunicationException, EcmaScriptException {
    	
    	//Constructs and populates a GTParagraphContent object from the default
    	//values in the form definition and sends it to the client
    	
    	String locale = client.getFormLocale();
    	ESValue[] args = null;
    	
    	//Create a new GTParagraphContent object
    	GTParagraphContentConstructor gpcc = (GTParagraphContentConstructor)((GtEvaluator) getEvaluator()).
    		getInternalObjectsTable().lookup(((GtEvaluator) getEvaluator()),
                GTParagraphContent.getESClassname(), GTParagraphContent.getESClassname().hashCode());
    	GTParagraphContentPrototype gpcp = (GTParagraphContentPrototype) gpcc.doConstruct(this, new ESValue[]{});
    	
    	//Set the locale and text
    	    	
    	//grab translated value first, as this overrides the default value
    	TranslationCatalogueKey key = para.getTranslationKey();
    	String text = null;
    	if (key != null) {
			IFormItemTranslation formItemTranslation = TranslationUtils.getFormItemTranslation(key, locale);
			if (formItemTranslation != null) {
				text = formItemTranslation.getLabel();
			}
    	}
    	
    	//If the translated value is null, use the default value
    	if (text == null) {
        	FormParagraph.Locale paraLocale = para.getFormParagraphLocale();		
        	// The matched variant is dereferenced directly, so this must never return null.
        	paraLocale = paraLocale.matchFormParagraphVariant(locale);
        	text = paraLocale.getText();
        	if (text == null) {
        		text = "";
        	}
    	}
    	
    	//Create ESStrings and add them to the GPCP object
    	ESValue para_loc = new ESString(locale);
    	ESValue para_text = new ESString(text);
    	
    	//Set the paragraph values
    	args = new ESValue[] {para_text, para_loc};    	
    	// setText takes the text first, then the locale.
    	gpcp.setText(args);
    	    	    	
    	//Loop through the paragraph objects (hyperlinks, inline images, etc) and store in the GPCP
    	FormParagraphObject[] paraobjs = para.getObjects();
    	
    	// A null object array is treated as empty so that the loop and the send check below both
    	// work.
    	if (paraobjs == null) {
    		paraobjs = new FormParagraphObject[0];
    	}
    	    	    	
    	for (int j = 0; j < paraobjs.length; j++) {
    		FormParagraphObject paraobj = paraobjs[j];
    		
    		//Get the default (or translated) text
    		FormParagraphObject.Locale paraobjLocale = paraobj.getLocale();
    		paraobjLocale = paraobjLocale.matchFormParagraphObjectVariant(locale);
    		    		
    		//Convert from Java Strings to ESStrings or ESNumbers
    		ESValue obj_text = new ESString(paraobjLocale.getText());
    		ESValue obj_url = new ESString(paraobj.getUrl());
    		ESValue obj_type  = ESNumber.valueOf(paraobj.getType());
    		ESValue obj_action  = ESNumber.valueOf(paraobj.getAction());
    		ESValue obj_loc = new ESString(locale);   
    		ESValue obj_idx = ESNumber.valueOf(paraobj.getIndex());
    		ESValue obj_tag = new ESString("");
    		
    		//Set up array to pass into constructor; the tag is not passed
    		args = new ESValue[] {obj_text, obj_url, obj_type, obj_action, obj_loc, obj_tag};
    		args = new ESValue[] {obj_text, obj_url, obj_type, obj_action, obj_loc};
    		
    		GTParagraphObjectConstructor gpoc = (GTParagraphObjectConstructor)((GtEvaluator) getEvaluator()).
    			getInternalObjectsTable().lookup(((GtEvaluator) getEvaluator()),
                	GTParagraphObject.getESClassname(), GTParagraphObject.getESClassname().hashCode());
    		GTParagraphObjectPrototype gpop = (GTParagraphObjectPrototype) gpoc.doConstruct(this, args);
        	
        	// Each paragraph object is stored under the index given in the form definition.
        	args = new ESValue[] {obj_idx, gpop};
        	gpcp.putParagraphObject(args);
		}
    	
    	//Only send the record if the text is not blank or there are one or more embedded objects or images
    	
    	if (!((ESString)para_text).toString().equals("") || paraobjs.length != 0) {
    		// Reached only for non-blank text or at least one object; a blank paragraph with no
    		// objects is never sent.
    		this.sendFormParagraphValues(para, gpcp);
    	}
    }    

    /**
     * Builds paragraph content from an asset's markup and links for the current form locale.
     * Unlike the static version, this always sends, even when the markup is empty and there are no
     * links.
     */
    private void sendFormParagraphValues(DataComponent para, AssetPrototype assetproto)
    	throws ClientCommunicationException, EcmaScriptException {
    	
    	String locale = client.getFormLocale();
    	    	
    	// Assumes the prototype's type definition is an Asset; any other type throws
    	// ClassCastException.
    	Asset asset = (Asset)assetproto.getConstructor().getTypeDefinition();
    	Asset.Locale assetLocale = asset.getAssetLocale().matchAssetVariant(locale);
    	ESValue[] args = null;
    	
    	//Create a new GTParagraphContent object
    	GTParagraphContentConstructor gpcc = (GTParagraphContentConstructor)((GtEvaluator) getEvaluator()).
    		getInternalObjectsTable().lookup(((GtEvaluator) getEvaluator()),
                GTParagraphContent.getESClassname(), GTParagraphContent.getESClassname().hashCode());
    	GTParagraphContentPrototype gpcp = (GTParagraphContentPrototype) gpcc.doConstruct(this, new ESValue[]{});
    	  
    	
    	String text = assetLocale.getMarkup();
    	if (text == null) {
    		text = "";
    	}
    	
    	//Create ESStrings and add them to the GPCP object
    	ESValue para_loc = new ESString(locale);
    	ESValue para_text = new ESString(text);
    	
    	args = new ESValue[] {para_text, para_loc};    	
    	gpcp.setText(args);

    	//loop through the assets links and create GPoc objects
    	for (int i=0;i < asset.getNumberLinkEntrys(); ++i) {
    		AssetLink link = asset.getLinkEntry(i);
    		
    		//Get the default (or translated) text
    		AssetLink.Locale linkLocale = link.getLocale().matchAssetLinkVariant(locale);
    		    		
    		//Convert from Java Strings to ESStrings or ESNumbers
    		ESValue obj_text = new ESString(linkLocale.getText());
    		ESValue obj_url = new ESString(linkLocale.getUrl());
    		ESValue obj_type  = ESNumber.valueOf(link.getType());
    		ESValue obj_action  = ESNumber.valueOf(link.getAction());
    		ESValue obj_loc = new ESString(locale);   
    		// Link ids serve as the paragraph object indexes.
    		ESValue obj_idx = ESNumber.valueOf(link.getId());
    		// The link's tag is passed through HTMLTagsTeleporter before it reaches the paragraph
    		// object.
    		ESValue obj_tag = new ESString(HTMLTagsTeleporter.getHTMLTagTransferString(linkLocale.getTag()));
    		
    		//Set up array to pass into constructor
    		args = new ESValue[] {obj_text, obj_url, obj_type, obj_action, obj_loc, obj_tag};
    		
    		GTParagraphObjectConstructor gpoc = (GTParagraphObjectConstructor)((GtEvaluator) getEvaluator()).
    			getInternalObjectsTable().lookup(((GtEvaluator) getEvaluator()),
            		GTParagraphObject.getESClassname(), GTParagraphObject.getESClassname().hashCode());
    		GTParagraphObjectPrototype gpop = (GTParagraphObjectPrototype) gpoc.doConstruct(this, args);
    	
    		args = new ESValue[] {obj_idx, gpop};
    		gpcp.putParagraphObject(args);
    	}
    	
    	this.sendFormParagraphValues(para, gpcp);
    }	
	

    public Form getForm() {
        return (Form) getTypeDefinition();
    }
    
    public String getFormName() {
    	return getForm().getName();
    }
    
    /**
     * esComponents is indexed in step with getFormItems(). Only MultipleFormHolder items that are
     * not FormHolders receive the raw process, and null controls at those positions are skipped.
     */
    public void setEventProcessor(IEcmascriptProcess eventProcessor) {
      this.eventProcessor = new DefaultEventProcessor(eventProcessor);
      
      FormItem[] formItem = getFormItems();
      for(int i=0; i<formItem.length; i++) {      	
      	if (!(formItem[i] instanceof FormHolder)) {
      		if (formItem[i] instanceof MultipleFormHolder) {
      			//The FormHolder could be a MultipleFormHolder
      			GTMultipleFormHolderControl gtmfhc = (GTMultipleFormHolderControl)esComponents[i];
      			if (gtmfhc != null) { 
	      			gtmfhc.setEventProcessor(eventProcessor);
      			}
      		}
      	}
      }
    }

    /**
     * The first argument may be a form holder (direct or wrapped), a frame name string, or
     * null/undefined/absent, which leaves placement to the client. Any other type throws. The
     * event processor is set before the form is shown.
     */
    public void popup(ESValue[] arguments,FormPrototypeReference callingReference)        
        throws ClientCommunicationException, EcmaScriptException {
        IEcmascriptInterpreter gte = getGtEvaluator();
        IFormHolder formHolder = null;
        String frameName = null;

        //First - work out what arguments we have been given:
        // 1. a formHolder object - we show the form into this, else
        // 2. a frameName string - we attempt to show the form into this named frame, else
        // 3. nothing - we defer this task to the client
        if (arguments != null && arguments.length > 0) {        	
            ESValue formHolderArgument = arguments[0];
            // Compared by identity against the FESI singletons.
            if ((formHolderArgument == ESNull.theNull) || (formHolderArgument == ESUndefined.theUndefined)) {
            	//do nothing
            }
            else if (formHolderArgument instanceof IFormHolder) {
                formHolder = (IFormHolder) formHolderArgument;
            } else if (formHolderArgument.toJavaObject() instanceof IFormHolder) {
                formHolder = (IFormHolder) formHolderArgument.toJavaObject();
            } else if (formHolderArgument instanceof ESString) {
                //store the frame name
                frameName = ((ESString) formHolderArgument).toString();
            } else {
                throw new EcmaScriptException("Argument should be a form holder"); 
            }
        }
        
        //make sure the event processor is set for this form
        setEventProcessor(gte.getCallingEcmaProcess());

        //let the client popup the form (or pass the formHolder to the
        //embedded multiple form holder)
        if (formHolder != null) {
            //this makes the call going into the client for the embedded multiple form holder
            formHolder.showForm(callingReference);
        } else {
            // Lists with no view are processed only before the first client instance exists, and
            // before the client pops up the form.
            if (clientFormInstance == null) {               	
               processListsWithNoView(true);                
            }
                        
            //This is where the initial pop up client side call happens
            //for a top level (non-embedded) form
            client.popupForm(clientFormInstance, frameName);

            //Register the form with the kernel session
            getGtEvaluator().getKernelSession().pushForm(callingReference);
        }
        //all values are only sent on the first popup
        if (mustSendAllValues) {
        	// Every component is sent before any listener is told that its refresh is complete.
        	List listeners = sendAllData(-1);
        	refreshListeners(listeners);
        	
        	// Cleared only after a successful send. If sendAllData throws, the flag stays true and
        	// the next popup sends everything again.
        	mustSendAllValues = false;
        }
        
        // State goes up before the controls are initialised, and the modification number is
        // incremented last.
        setStateUp();
        initialiseControls();
        getGtEvaluator().incrementModificationNumber();
    }
    
    private void refreshListeners(List refreshListeners) {
        if (refreshListeners != null) {
        	for (Iterator listeners = refreshListeners.iterator(); listeners.hasNext();) {
        		IRefreshCompleteListener listener = (IRefreshCompleteListener) listeners.next();
        		listener.refreshComplete();
        	}
        }
	}

	/**
	 * The state field and the STATE attribute are kept in step: 1/"UP" here and 0/"DOWN" in
	 * popdownImpl.
	 */
	public void setStateUp() {
        state = 1;
        attributes.put("STATE", "UP");
    }
    
    /**
     * Embedded object holder forms are hidden first, then the form leaves the kernel session and
     * the client. The holder is notified once and then cleared, so a second popdown does not
     * notify it again.
     */
    public void popdownImpl(FormPrototypeReference instanceReference) throws EcmaScriptException {
    	//if the form has ObjectHolder controls, pop down all the embedded forms first
    	popdownObjectHolderForms();    
        
        //Remove it from the kernel session
       getGtEvaluator().getKernelSession().popForm(instanceReference);
        client.popdownForm(clientFormInstance);
        state = 0;
        attributes.put("STATE", "DOWN");
        if (gfhc != null) {
            gfhc.onPopdownForm(instanceReference);
            gfhc = null;
        }
    }

    /**
     * Hides the child forms shown in the object holder controls of this form.
     */
    private void popdownObjectHolderForms() throws EcmaScriptException {       
    	//if we have no object holder controls there is no point continuing
    	if (!formHasObjectHolderControls) {
    		// Depends on processObjectHolders having run; until then the flag is false and nothing
    		// is hidden.
    		return;
    	}
    	    	    	    	
    	//get all the form items
    	FormItem[] formItem = getFormItems();
    	if (formItem == null) {
    		return;
    	}
    	    	    	
    	for(int i=0; i<formItem.length; i++) {
    		if (formItem[i] instanceof ObjectHolder) {
    			// Form controls share indexes with the form items, and every ObjectHolder item is
    			// expected to have a GTObjectHolderControl.
    			GTObjectHolderControl objectHolderControl = (GTObjectHolderControl) getFormControl(i);
    			if (objectHolderControl.getChildForm() != null) {
    				objectHolderControl.hideForm();
    			}
    		}
    	}
    }
    
   /**
    * For each FormHolder, constructs each static form with parentObject and parentProcess and
    * shows it in the holder. A missing constructor is logged and that form is skipped. A multiple
    * holder with a non-null static list then gets tab 0 activated, even if no form was built.
    */
   public void processFormHolderStatics() throws EcmaScriptException {        
        FormItem[] formItem = getFormItems();
               
        if (formItem == null) {
            return;
        }

        for (int i = 0; i < formItem.length; i++) {
            if (formItem[i] instanceof FormHolder) {
                IFormHolder ifh = (IFormHolder) getFormControl(i);
                FormReference[] staticForms = ifh.getStaticForms();
                if (staticForms != null) {
                    for (int j = 0; j < staticForms.length; j++) {
                        FormReference fr = staticForms[j];
                        // The reference must be resolved before fr.getForm() is used for the
                        // session type lookup.
                        Locator.getInstance().resolveReference(fr, getForm());

                        //we lookup the session type
                        ESValue sessionType = ((IEcmascriptInterpreter) getEvaluator()).lookupSessionType(fr.getForm());
                        
                        // A null lookup passes the cast and is handled by the else branch; a value
                        // of another type throws ClassCastException here.
                        FormConstructor innerConstructor = (FormConstructor) sessionType;                        
                        
                        if (innerConstructor != null) {
                            FormPrototypeReference innerFrmInstance = (FormPrototypeReference) innerConstructor
                                    .doConstruct(null, new ESValue[] { parentObject, parentProcess });
                            //this construction of the ref creates a new form instance
                            ifh.showForm(innerFrmInstance);                            
                        } else {
                            ShipsLog.out.asError("Unable to find constructor for form [" + fr.getName() + "]");
                        }
                    } 
                    
                    //set the active tab
                    if (ifh instanceof IMultipleFormHolder) {
                    	((IMultipleFormHolder)ifh).setActiveTabAndNotifyClient(0);
                    }
                }
            }
        }        
    }

    private void processObjectHolders() throws EcmaScriptException {
    	// Reset first so that the flag reflects only the current form items.
    	formHasObjectHolderControls = false;
    	FormItem[] formItem = getFormItems();
        if (formItem == null) {
        	return;
        }

        for (int i = 0; i < formItem.length; i++) {
            if (formItem[i] instanceof ObjectHolder) {
            	formHasObjectHolderControls = true;      
            	// True while the holders are processed. After the loop it is always false,
            	// overriding any value set through setIsChildFormOfObjectHolder.
            	isChildFormOfObjectHolder = true;
                processObjectHolder((ObjectHolder)formItem[i],i);
            }
        }
        isChildFormOfObjectHolder = false;
    }
    
    private boolean formHasObjectHolderControls = false;
    private boolean isChildFormOfObjectHolder;
    
    public boolean isChildFormOfObjectHolder() {
    	return isChildFormOfObjectHolder;
    }
    
    //sets if the form is a child of an object holder
    public void setIsChildFormOfObjectHolder(boolean childBoolean) {
    	isChildFormOfObjectHolder = childBoolean;
    }
}
