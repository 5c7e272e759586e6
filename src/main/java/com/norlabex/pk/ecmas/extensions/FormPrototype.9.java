package com.norlabex.pk.ecmas.extensions;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import com.norlabex.common.bpd.base.AccordionFormHolder;
import com.norlabex.common.bpd.base.Button;
import com.norlabex.common.bpd.base.Combo;
import com.norlabex.common.bpd.base.CustomComponent;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.EventComponent;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormHolder;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.FormObject;
import com.norlabex.common.bpd.base.FormParagraph;
import com.norlabex.common.bpd.base.ImageLabel;
import com.norlabex.common.bpd.base.ListComponent;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectHolder;
import com.norlabex.common.bpd.base.RadioButtonGroup;
import com.norlabex.common.bpd.base.TabbedFormHolder;
import com.norlabex.common.bpd.base.TextField;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.common.bpd.base.TimerComponent;
import com.norlabex.common.bpd.base.TreeComponent;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.WebLink;
import com.norlabex.common.channel.IConstants;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.layoutManager.LayoutableObject;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspSO_MESSAGE;
import com.norlabex.pk.bpd.grasp.GraspWEB_SO_MESSAGE;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClientEventResponse;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptForm;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.extensions.dialogue.GTFormDialogueExtension;
import com.norlabex.pk.ecmas.extensions.formControls.GTAccordionFormHolderControl;
import com.norlabex.pk.ecmas.extensions.formControls.GTRadioButtonGroupControl;
import com.norlabex.pk.ecmas.extensions.formControls.GTTabbedFormHolderControl;
import com.norlabex.pk.ecmas.extensions.formControls.ProcessLayerExceptionThrower;
import com.norlabex.pk.ecmas.extensions.json.ESToJSONConverter;
import com.norlabex.pk.ecmas.extensions.json.JSONToESConverter;
import com.norlabex.pk.ecmas.extensions.util.IteratorDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
  Extension to FESI, implements access to GT specific FormPrototype properties and behavior.
*/

public class FormPrototype extends GTFormControl implements IEventTranslator , IConstants, IEcmascriptForm, IFormatContext {

    // map of layout group states by layout group name
    private final Map<String, ESValue> layoutGroupStates = new Hashtable<String, ESValue>();


    /**
     * Each built-in method name is kept with its precomputed hash. callInstanceBuiltInMethod tests
     * the int hash first, so most names are rejected without a string comparison. The equals check
     * still guards against hash collisions.
     */
    private static final String applyV6ContextString = "applyV6Context".intern();
    private static final int applyV6ContextHash =  applyV6ContextString.hashCode();

    private static final String popupString = "popup".intern();
    private static final int popupHash =  popupString.hashCode();

    private static final String popdownString = "popdown".intern();
    private static final int popdownHash =  popdownString.hashCode();

    private static final String clearString = "clear".intern();
    private static final int clearHash =  clearString.hashCode();

    private static final String refreshString = "refresh".intern();
    private static final int refreshHash =  refreshString.hashCode();

    private static final String lowerString = "lower".intern();
    private static final int lowerHash =  lowerString.hashCode();

    private static final String raiseString = "raise".intern();
    private static final int raiseHash =  raiseString.hashCode();

    private static final String getInputStatusString = "getInputStatus".intern();
    private static final int getInputStatusHash =  getInputStatusString.hashCode();

    private static final String setInputStatusString = "setInputStatus".intern();
    private static final int setInputStatusHash =  setInputStatusString.hashCode();

    private static final String resetInputStatusString = "resetInputStatus".intern();
    private static final int resetInputStatusHash =  resetInputStatusString.hashCode();

    private static final String getStateString = "getState".intern();
    private static final int getStateHash =  getStateString.hashCode();

    

    /**
     * Entries stay null until getFormControl creates the control for that index. Slots for
     * component types 3 to 9 stay null even after that call.
     */
    private GTFormControl [] esComponents = null;

    private int state = 0;


    /**
     * Get the component that is the owner of a particular FormItem, creating it on first use.
     *
     * @return the corresponding GTFormControl.
     */
    public GTFormControl getFormControl (int componentId) throws EcmaScriptException {
        // componentId indexes both esComponents and getFormItems(), so it must be within both
        // arrays. The (int) casts do nothing, because componentId is already an int.
        GTFormControl fc = this.esComponents [(int) componentId];
        if (null == fc) {
            FormItem [] formItems = this.getFormItems();
            if (formItems[(int)componentId] instanceof TimerComponent)
                esComponents [(int)componentId] = new GTTimerControl (this, (int)componentId);
            else if (formItems[(int)componentId] instanceof TreeComponent)
                esComponents [(int)componentId] = new GTTreeControl (this, (int)componentId);
            else if (formItems[(int)componentId] instanceof ListComponent)
                esComponents [(int)componentId] = new GTListControl (this, (int)componentId);
            else if (formItems[(int)componentId] instanceof Combo)
                esComponents [(int)componentId] = new GTComboControl (this, (int)componentId);
            else if (formItems[(int)componentId] instanceof RadioButtonGroup)
                esComponents [(int)componentId] = new GTRadioButtonGroupControl (this, (int)componentId);
            else if (formItems[(int)componentId] instanceof ObjectHolder)
                esComponents [(int)componentId] = new GTObjectHolderControl (this, (int)componentId);
            else if (formItems[(int)componentId] instanceof FormObject) {
                FormObject fo = (FormObject) formItems[(int)componentId];
                
                // Types 3 to 9 create no control, so this method returns null for them and retries
                // on every call. Callers must check the result for null. Unknown types get a plain
                // GTFormControl.
                switch (fo.getComponentType()) {
                    case 0 :
                        esComponents[(int)componentId] = new GTActiveXControl (this, (int)componentId);
                        break;
                    case 1 :
                        esComponents[(int)componentId] = new GTFormHolderControl(this, (int)componentId, (FormHolder)fo);
                        break;
                    case 2 :
                        esComponents[(int)componentId] = new GTQuestionAreaControl(this, (int)componentId);
                        break;
                    case 3 :
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        break;
                    case 10:
                        esComponents[(int)componentId] = new GTTabbedFormHolderControl(this, (int)componentId, (TabbedFormHolder)fo);
                        break;
                    case 11:
                        esComponents[(int)componentId] = new GTAccordionFormHolderControl(this, (int)componentId, (AccordionFormHolder)fo, new ProcessLayerExceptionThrower());
                        break;
                    default:
                        esComponents[(int)componentId] = new GTFormControl (this, (int)componentId);
                        break;
                }
            }
            else if (formItems[(int)componentId] instanceof TextLabel) {
                esComponents[(int)componentId] = new GTTextLabelControl(this, (int)componentId);
            }
            else if (formItems[(int)componentId] instanceof ImageLabel) {
                esComponents[(int)componentId] = new GTImageLabelControl(this, (int)componentId);
            }
            else if (formItems[(int)componentId] instanceof TextField) {
                esComponents[(int)componentId] = new GTTextFieldControl(this, (int)componentId);
            }
            else if (formItems[(int)componentId] instanceof WebLink) {
                esComponents[(int)componentId] = new GTWebLinkControl(this, (int)componentId);
            }
            else if (formItems[(int) componentId] instanceof FormParagraph) {
                esComponents[(int)componentId] = new GTFormParagraphControl(this, (int)componentId);
            }
            else if (formItems[(int) componentId] instanceof Button) {
                esComponents[(int)componentId] = new GTButtonControl(this, (int)componentId);
            }
            else if (formItems[(int) componentId] instanceof CustomComponent) {
                CustomComponent customComponent = (CustomComponent)formItems[(int)componentId];
                esComponents[(int)componentId] = new GTCustomComponent(this, (int)componentId, customComponent.getCustomType());
            }
            else
                esComponents[(int)componentId] = new GTFormControl (this, (int)componentId);
            // Read the slot again so the caller gets the control just created, or null for types 3
            // to 9.
            fc = esComponents[(int) componentId];
        }
        return fc;
    }  
    /**
     * Holds two references. The bound list goes in the inherited data, and the selected field goes
     * in field. checkRequiredFields falls back to field when the list reference is not valid.
     */
    class ComboRecordFieldReference extends RecordFieldReference {
        private static final long serialVersionUID = 659384894244159609L;
        private IBoundFieldReference field;
        public ComboRecordFieldReference(IBoundFieldReference field, IBoundFieldReference list) {
            super(list);
            this.field = field;
        }
        
        /**
         * @return Returns the field.
         */
        public IBoundFieldReference getField() {
            return field;
        }
        /**
         * @param fieldDef The field to set.
         */
        public void setField(IBoundFieldReference fieldDef) {
            this.field = fieldDef;
        }
    }


    
    static class RecordFieldReference implements Serializable {     
        private static final long serialVersionUID = -7077276590877536198L;       
        private IBoundFieldReference data;
        
        public RecordFieldReference() {
            System.out.println("FOR TESTING PURPOSES ONLY ! ");
        }
        
        public RecordFieldReference(IBoundFieldReference data){
            this.data = data;
        }
        
        
        public IBoundFieldReference getData() {
            return data;
        }
        public void setData(IBoundFieldReference data) {
            this.data = data;
        }
    }

    /**
     * Response that carries a validation message back to the client. It always reports success
     * code 0.
     */
    private static class ValidationFailed implements IClientEventResponse, Serializable {
        private static final long serialVersionUID = 4562217034862538425L;

        String validationString;

        public int getSuccessCode(){
        	return 0;
        }
        
        public ValidationFailed(String validationString) {
            this.validationString = validationString;
        }
        
        public String getResponseString() {
            return validationString;
        }   
    }

    /**
     * Only stored here. Scripts read it through the getState method, and it starts at 0.
     */
    public void setState (int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Creates any missing controls first so that every component is switched. Slots that stay null
     * (types 3 to 9) are skipped.
     */
    private void setComponentsEnabled(boolean enabled) throws EcmaScriptException {
        if (this.esComponents != null) {
            for (int i = 0; i < this.esComponents.length; i++) {
                if (this.esComponents[i] == null)
                    this.getFormControl(i);
                if (this.esComponents[i] != null)
                    this.esComponents[i].setEnabled(enabled);
            }
        }    
    }

    /**
     * Builds a GTList session object of all controls and wraps it in an iterator. Like
     * setComponentsEnabled, it creates missing controls and skips the ones that stay null. It
     * throws when the GTList default document cannot be found.
     */
    private IteratorDefinitionPrototype getComponentIterator() throws EcmaScriptException {
        ListDefinitionConstructor constr = null;
        ListDefinitionPrototype list = null;
        
        TypeDefinition listDefinition = (TypeDefinition)Locator.getInstance().findQualifiedObject("GT.Runtime.DefaultDocuments.GTList");
        if (listDefinition != null) {
            constr = (ListDefinitionConstructor)((GtEvaluator)this.getEvaluator()).lookupSessionType(listDefinition);
            list = (ListDefinitionPrototype)constr.doConstruct(this, new ESValue[0]);
            for (int i = 0; i < this.esComponents.length; i++) {
                if (this.esComponents[i] == null)
                    this.getFormControl(i);
                if (this.esComponents[i] != null)
                    list.add(this.esComponents[i]);
            }
            IteratorDefinitionPrototype iter = new IteratorDefinitionPrototype(list);
            return iter;
        }
        else {
            throw new EcmaScriptException("Cannot create List: missing GTList default document under /GT/Runtime/DefaultDocuments/");
        }
        
    }
    /**
     * This is the master entry point for interpreting methods targeting this object instance.
     */
    public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName,
                                             int hash, ESValue[] arguments,
    		FormPrototypeReference callingReference)
        		throws EcmaScriptException {

        ESValue retval = ESNull.theNull;
        // Runs before dispatch so that client and formPrototype are set for every branch,
        // including the fallback to the superclass.
        this.setupFields();

        try {
        	if (hash == popupHash && functionName.equals(popupString))
        		callingReference.popup(arguments);
        	else if (hash == popdownHash && functionName.equals(popdownString))
        		callingReference.popdown();
        	else if (hash == clearHash && functionName.equals(clearString))
        		this.clear();
        	else if (hash == refreshHash && functionName.equals(refreshString))
        		this.refresh();
        	else if (hash == lowerHash && functionName.equals(lowerString))
        		this.lower();
        	else if (hash == raiseHash && functionName.equals(raiseString))
        		this.raise();
        	else if (hash == getInputStatusHash && functionName.equals(getInputStatusString))
        		retval = ESBoolean.makeBoolean(this.getInputStatus());
        	else if (hash == setInputStatusHash && functionName.equals(setInputStatusString))
        		this.setInputStatus();
        	else if (hash == resetInputStatusHash && functionName.equals(resetInputStatusString))
        		this.resetInputStatus();
        	else if (hash == getStateHash && functionName.equals(getStateString))
        		retval = ESNumber.valueOf(this.getState());
        	else if (hash == Form.esIMsetShortTitleHash && functionName.equals("setShortTitle"))        
        		this.setShortTitle(arguments);
        	else if (hash == Form.esIMenableAllHash && functionName.equals("enableAll"))        
        		this.setComponentsEnabled(true);
        	else if (hash == Form.esIMdisableAllHash && functionName.equals("disableAll"))        
        		this.setComponentsEnabled(false);   
        	else if (hash == Form.esIMgetComponentsHash && functionName.equals("getComponents"))        
        		retval = getComponentIterator();
        	else if (functionName.equals("getDialogueExtension")) {
        		// Matched by name only, with no hash check. A new extension object is created on
        		// every call.
        		retval = new GTFormDialogueExtension(this,this.getEvaluator());
        	}
        	else if (hash == setAttributeHash && functionName.equals("setAttribute")) {
        		// setAttribute is only forwarded when the first two arguments are strings.
        		this.checkFor2StringArgs(arguments);
        		this.setAttribute(arguments);
        	}
        	else if (hash == applyV6ContextHash && functionName.equals(applyV6ContextString)) {
        	    this.applyV6Context();
        	}
        	else if(hash == Form.esIMsetLayoutGroupStateHash && functionName.equals("setLayoutGroupState")) {
        		validateSetLayoutGroupStateArguments(arguments);
        		setLayoutGroupState(arguments);
        	}
        	else if(hash == Form.esIMgetLayoutGroupStateHash && functionName.equals("getLayoutGroupState")) {
        		validateGetLayoutGroupStateArguments(arguments);
        		retval = getLayoutGroupState(arguments);
        	}
        	else if(hash == Form.esIMcheckRequiredFieldsHash && functionName.equals("checkRequiredFields")){
				retval = checkRequiredFields();
			}
        	else
        		retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
        	// The return is inside the try so that a ClientCommunicationException from any branch
        	// reaches the script as an EcmaScriptException. Only its toString text is kept.
        	return retval;

        } catch (ClientCommunicationException e) {
        	throw new EcmaScriptException(e.toString());
        }

	}

	/**
	 * Returns a GTList of the required controls that are empty, or an empty list when all are
	 * filled. Only controls that already exist in esComponents are checked. Unlike enableAll, this
	 * method does not create missing controls.
	 */
	private ESValue checkRequiredFields() throws EcmaScriptException {
		ListDefinitionConstructor constr = null;      
		TypeDefinition listDefinition = (TypeDefinition)Locator.getInstance().findQualifiedObject("GT.Runtime.DefaultDocuments.GTList");
        if (listDefinition != null) {
            constr = (ListDefinitionConstructor)((GtEvaluator)this.getEvaluator()).lookupSessionType(listDefinition);
            
            ListDefinitionPrototype list = (ListDefinitionPrototype)constr.doConstruct(this, new ESValue[0]);
			
			for (int i = 0; i < this.esComponents.length; i++) {
				GTFormControl control = this.esComponents[i];
				if (control != null) {
					// The child form of a holder is always checked, whether or not the holder
					// itself is required. Its empty fields come before this form's own.
					if(control instanceof GTFormHolderControl){
						recurseFormHolderControls(list, control);
					}
					if (control.isRequired()) {
						FormItem item = this.getFormItem(i);
						if (control instanceof GTTreeControl) {
							GTTreeControl treeControl = (GTTreeControl) control;
							// A required tree counts as empty when no node is selected.
							if (treeControl.getSelectedNodes().size() == 0)
							{
								addComponentToEmptyRequiredFieldList(list, i, item);
							}
						}
						else {
							RecordFieldReference field = getBoundFields((DataComponent)item);
							if (field != null) {
								IBoundFieldReference reference = field.getData();
								// For a combo, the bound list may be invalid while the selected
								// field is still usable, so the field is checked instead.
								if (!reference.isValid() && control instanceof GTComboControl) {
									reference = ((ComboRecordFieldReference)field).getField();
								}
								if (reference != null && reference.isValid()) {
									ESValue esValue = reference.getValue();
									// A bound list value counts as empty when nothing in it is
									// selected.
									if (esValue instanceof ListDefinitionPrototype
											&& ((ListDefinitionPrototype)esValue).firstSelected() == ESNull.theNull) {
										addComponentToEmptyRequiredFieldList(list, i, item);
									}
									else if (esValue != null && 
											(esValue == ESNull.theNull
											|| esValue.equals(ESUndefined.theUndefined)
											|| (esValue.isStringValue()&& esValue.toString().equals("")))) {
										addComponentToEmptyRequiredFieldList(list, i, item);
									}
									else {
										ShipsLog.out.asDebug("Required component: " + this.esComponents[i].getComponentName() + " of type: " + item.getTypeName() + " filled in"); 
									}
								}
							}
						}
					}	
				}
				
			}
			return list;
		}
		else {
			throw new EcmaScriptException("Cannot create List: missing GTList default document under /GT/Runtime/DefaultDocuments/");			
		}
	}

	// adds the empty required fields of the form held by a form holder control
	private void recurseFormHolderControls(ListDefinitionPrototype list, GTFormControl control)
			throws EcmaScriptException {
		GTFormHolderControl fhControl = (GTFormHolderControl) control;
		FormPrototypeReference prototypeReference = fhControl.getChildForm();
		if (prototypeReference != null) {
			FormPrototype prototype = prototypeReference.getFormInstance();
			if (prototype != null) {
				// Recursion depth follows the nesting of form holders. Each child form adds its
				// own empty required controls.
				ListDefinitionPrototype returnedList = (ListDefinitionPrototype) prototype.checkRequiredFields();
				list.addAll(returnedList.getList());
			}
		}
	}

	private void addComponentToEmptyRequiredFieldList(
			ListDefinitionPrototype list, int i, FormItem item) throws EcmaScriptException {
			ShipsLog.out.asDebug("Required component: " + this.esComponents[i].getComponentName() + " of type: " + item.getTypeName() + " not filled in");
			list.add(this.esComponents[i]);
	}

	private void validateGetLayoutGroupStateArguments(ESValue[] arguments)
			throws EcmaScriptException {
		// At least one argument is needed and the first must be a string. Extra arguments are
		// ignored.
		if(arguments.length < 1){
			throw new EcmaScriptException("Wrong number of arguments. One is required");
		}
		if(!arguments[0].isStringValue()){
			throw new EcmaScriptException("Argument is not of type string");
		}
	}

	private ESValue getLayoutGroupState(ESValue[] arguments) {
		// Groups that have no stored state return ESNull, never a Java null.
		ESValue state = (ESValue) layoutGroupStates.get(arguments[0].toString());
		if(state!=null){
			return state;
		}
		else{
			return ESNull.theNull;
		}
		
	}

	private void validateSetLayoutGroupStateArguments(ESValue[] arguments)
			throws EcmaScriptException {
		// Needs a string group name and an object state. Extra arguments are ignored.
		if(arguments.length < 2){
			throw new EcmaScriptException("Wrong number of arguments. Two are required");
		}
		
		if(!arguments[0].isStringValue()){
			throw new EcmaScriptException("First argument is not of type string");
		}
		if(!(arguments[1] instanceof ESObject)){
			throw new EcmaScriptException("Second argument is not an instace of a GTObject"); 
		}
	}

	/**
	 * Stores the state of a layout group and sends it to the client as JSON.
	 */
	private void setLayoutGroupState(ESValue[] arguments) throws EcmaScriptException {
		
		String layoutGroupName = arguments[0].toString();
		ESObject state = (ESObject) arguments[1];
		// The state is stored before it is sent. If sending fails, getLayoutGroupState still
		// returns the new state.
		this.layoutGroupStates.put(layoutGroupName, state);
		ESToJSONConverter toJSON = new ESToJSONConverter.Builder().build();
		String jsonState = toJSON.convert(state);
		// The id combines the form id with the group name. updateLayoutGroupState reverses it with
		// getLayoutNameFromLayoutId, so both places must use the same LayoutableObject scheme or
		// the map keys will not match.
		String layoutGroupId = LayoutableObject.createLayoutId(getFormId(), layoutGroupName);
		Command updateStateCommand = new Command(730,
								this.getFormId(), layoutGroupId, jsonState);
		client.sendCommand(updateStateCommand);		
	}

	/**
	 * Applies state reported by the client. It sends nothing back. When the JSON converts to null,
	 * the previous state is kept.
	 */
	public void updateLayoutGroupState(String layoutGroupId, String jsonState) {
		JSONToESConverter fromJSON = new JSONToESConverter((IEcmascriptInterpreter)getEvaluator());
		ESValue stateObject = fromJSON.convertJSONEncodedString(jsonState);
		if(stateObject!=null){
			String layoutGroupName = LayoutableObject.getLayoutNameFromLayoutId(layoutGroupId);
			this.layoutGroupStates.put(layoutGroupName, stateObject);
		}
	}

    protected void setupFields() {
        this.formPrototype = this;
        // The form itself has an empty component name. Its components carry their own names.
        this.componentName = "";

        this.client = formPrototype.getGtEvaluator().getClientInterface();
    }



    /**
     *  Translates a posted event: GraspSO_MESSAGE and GraspWEB_SO_MESSAGE events are processed as
     *  server messages, other events as client events of this form or one of its components.
     */ 

    public IEcmascriptEvent translateEvent(IEvent postedEvent)
            throws EcmaScriptException {
        // Server messages of both kinds are handled apart from client events and skip the
        // component lookup.
        if (postedEvent instanceof GraspSO_MESSAGE || 
        		postedEvent instanceof GraspWEB_SO_MESSAGE) {
        	return processGraspSOMessage(postedEvent);
        }
        else {
            // Any other event must be an IClientInterfaceEvent. This cast sits outside the try, so
            // a wrong type is not wrapped.
            IClientInterfaceEvent clientEvent = (IClientInterfaceEvent) postedEvent;
            int componentIndex = findFormItemIndex(clientEvent.getObjectID());
            FormItem formItem = this.getFormItem(componentIndex);
            IEcmascriptEvent translatedEvent = null;

            try {
                // A null form item is handled as an event on the form itself.
                if (formItem == null) {
                    translatedEvent = translateFormEvent(clientEvent);
                }
				else {
					translatedEvent = translateComponentEvent(clientEvent, componentIndex, formItem);
				}

                return translatedEvent;
     
            } catch (NavigationRequestInterrupt nri) {
                // Listed before the Exception catch so that the navigation interrupt passes
                // through unchanged instead of being wrapped.
                throw nri;
            }
            catch (Exception e) {
                throw new EcmaScriptException("while handling client event: ", e);
            }
        }
    }

	private IEcmascriptEvent translateComponentEvent(
			IClientInterfaceEvent clientEvent, int componentIndex,
			FormItem formItem) throws EcmaScriptException {
			
		IEcmascriptType component = this.getFormControl(componentIndex);
		IEcmascriptEvent translatedEvent = null;

		// Items that are neither an EventComponent nor a FormObject yield a null event. Creating
		// the control above still happens for them.
		if (formItem instanceof EventComponent) {
               translatedEvent = translateEventComponentEvent(clientEvent, (EventComponent) formItem, component);
		}
		else if (formItem instanceof FormObject) {
			translatedEvent = translateFormObjectEvent(clientEvent, (FormObject) formItem, component);
		}   
		return translatedEvent;
	}
}
