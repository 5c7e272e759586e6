package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.CheckBox;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.Prompt;
import com.norlabex.common.bpd.base.RadioButton;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.common.channel.dialogue.DynamicPrompt;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class has two definitions for function prototypes. The first is for
 * all GraspTahoe bpd forms, and is defined in this class, and the second allows
 * for the automatic creation of function prototypes based on the bpd definitions.
 * This prototype may still be used, for example, for controls that have objects as their values
 */
public class GTFormControl extends TypeDefinitionPrototype implements IDialogueComponent {

	private static final long serialVersionUID = 7062107012871811649L;

	// Property ids
	public static final String OBJECT_ID = "OBJECT_ID";
	public static final String NAME = "name";
	public static final String FORM = "form";
	public static final String REQUIRED = "REQUIRED";

	protected FormPrototype formPrototype;
	protected String formName;
	protected int objectID;			// The FC's object id
	protected String componentName; // name used from bpd form control definition
	protected IClient client;
	protected int componentId;

	protected Map attributes = new HashMap();
	private boolean isRequired;

	/**
	 * componentId is an index into the form's item array. The name, required flag and object id
	 * are copied from that item once, here.
	 */
	public GTFormControl(FormPrototype fPrototype, int componentId) {
		super(null, (fPrototype.getEvaluator()).getObjectPrototype(), fPrototype.getEvaluator());
		this.componentId = componentId;
		formPrototype = fPrototype;
		formName = fPrototype.getFormName();
		FormItem[] formItems = fPrototype.getFormItems();
		componentName = formItems[componentId].getName();
		isRequired = formItems[componentId].getRequired();
		objectID = formItems[componentId].getObjectId();
		client = fPrototype.getGtEvaluator().getClientInterface();

	}

	/**
	 * This constructor takes no form prototype, so getClientFormInstance returns null for such an
	 * object. The component name comes from the type definition's form when a constructor is
	 * given.
	 */
	public GTFormControl(FormConstructor constructor,
			ESObject prototype, Evaluator evaluator) {
		super(constructor, prototype, evaluator);
		if (constructor != null) {
			componentName = constructor.getForm().getName();
		}
	}

	/**
	 * This constructor is used in place of a super(...) call
	 * from within the automatically generated Constructor Classes.
	 */
	public GTFormControl() {
		super();
	}

	/**
	 * Returns the name of the extension class for use with Typeof
	 *
	 * @return the name of this class. (interface implementation)
	 */
	public String getESClassName() {
		return componentName;
	}

	public boolean isCallAgainstMasterPrototype() {
		return false;
	}

	// ---------------------------------------------------------------------
	//						Property methods
	// ---------------------------------------------------------------------

	protected AbstractProperty findInstanceProperty(String propertyName,
			int hash) throws EcmaScriptException {
		AbstractProperty retval = null;

		// A new property object is built on each lookup. Its getValue reads the field at read
		// time, so it shows the current value rather than a snapshot.
		if (propertyName.equals(OBJECT_ID)) {
			retval = new ReadOnlyProperty(OBJECT_ID) {
				public ESValue getValue() throws EcmaScriptException {
					return ESNumber.valueOf(objectID);
				}
			};
		} else if (propertyName.equals(NAME)) {
			retval = new ReadOnlyProperty(NAME) {
				public ESValue getValue() throws EcmaScriptException {
					return new ESString(componentName);
				}
			};
		} else if (propertyName.equals(FORM)) {
			retval = new ReadOnlyProperty(FORM) {
				public ESValue getValue() throws EcmaScriptException {
					// The form prototype object itself is returned, so scripts reach the live form
					// through it.
					return formPrototype;
				}
			};
		}

		// Only names not matched above are passed to the superclass lookup.
		if (retval == null)
			retval = super.findInstanceProperty(propertyName, hash);
		return retval;
	}

	// ---------------------------------------------------------------------
	//						Property Methods
	// ---------------------------------------------------------------------

	public FormPrototype getParentForm() {
		return formPrototype;
	}

	protected void setEnabled(boolean enabled)
			throws EcmaScriptException {
		String enabledString = "FALSE";
		if (enabled)
			enabledString = "TRUE";
		sendControl("ENABLED", enabledString);
	}

	// Method names
	private static final String disableString = "disable";
	/**
	 * Hashes are computed once so that dispatch can compare ints before strings.
	 */
	private static final int disableHash = disableString.hashCode();
	private static final String enableString = "enable";
	private static final int enableHash = enableString.hashCode();
	static final String setEnabledString = "setEnabled";
	static final int setEnabledHash = setEnabledString.hashCode();
	private static final String setEditableString = "setEditable";
	private static final int setEditableHash = setEditableString.hashCode();

	private static final String hideString = "hide";
	private static final int hideHash = hideString.hashCode();
	private static final String showString = "show";
	private static final int showHash = showString.hashCode();

	protected static final String setPictureString = "setPicture";
	protected static final int setPictureHash = setPictureString.hashCode();
	protected static final String setLabelString = "setLabel";
	protected static final int setLabelHash = setLabelString.hashCode();
	protected static final String setForegroundString = "setForeground";
	protected static final int setForegroundHash = setForegroundString.hashCode();
	protected static final String setBackgroundString = "setBackground";
	protected static final int setBackgroundHash = setBackgroundString.hashCode();

	protected static final String setHintTextString = "setHintText";
	protected static final int setHintTextHash = setHintTextString.hashCode();

	private static final String setHelpContextString = "setHelpContext";
	private static final int setHelpContextHash = setHelpContextString.hashCode();

	public static final String setAttributeString = "setAttribute";
	public static final int setAttributeHash = setAttributeString.hashCode();

	private static final String setRepresentationParameterString = "setRepresentationParameter";
	private static final int setRepresentationParameterHash = setRepresentationParameterString.hashCode();
	
	private static final String setPromptString = "setPromptString";
	private static final int setPromptHash = setPromptString.hashCode();
	
	private static final String getComponentNameString = "getComponentName";
	private static final int getComponentNameHash = getComponentNameString.hashCode();

	private static final String getAssociatedLabelTextString = "getAssociatedLabelText";
	private static final int getAssociatedLabelTextHash = getAssociatedLabelTextString.hashCode();
	
	private static final String isRequiredString = "isRequired";
	private static final int isRequiredHash = isRequiredString.hashCode();


	// ---------------------------------------------------------------------
	//					Evaluate Methods Command Processing
	// The methods we support here are put on the form control object.
	// This allows one to access form controls in a consistent manner
	// the user does not need to have the name of the control, but
	// can get the control by a getControl(String name) method and then
	// apply the setEnabled(...) methods to it
	// ---------------------------------------------------------------------

	public ESValue callInstanceBuiltInMethod(Evaluator evaluator,
			ESObject target, String functionName, int hash, ESValue[] arguments)
			throws EcmaScriptException {
		// Setter methods return null to the script. Only the getters below replace this value.
		ESValue retval = ESNull.theNull;

		// The precomputed hash is only a cheap filter. The string comparison confirms the match,
		// since different names can share a hash.
		if (hash == disableHash && functionName.equals(disableString))
			setEnabled(false);
		else if (hash == enableHash && functionName.equals(enableString))
			setEnabled(true);
		else if (hash == setEnabledHash && functionName.equals(setEnabledString)) {
			sendControl("ENABLED", checkFor1BooleanArg(arguments));
		} else if (hash == setEditableHash && functionName.equals(setEditableString)) {
			sendControl("EDITABLE", checkFor1BooleanArg(arguments));
		} else if (hash == hideHash && functionName.equals(hideString)) {
			sendControl("VISIBLE", "FALSE");
		} else if (hash == showHash && functionName.equals(showString)) {
			sendControl("VISIBLE", "TRUE");
		} else if (hash == setPictureHash && functionName.equals(setPictureString)) {
			sendControl("PICTURE", checkFor1StringArg(arguments));
		} else if (hash == setLabelHash && functionName.equals(setLabelString)) {
			// setLabel with no arguments does nothing. Any argument type is accepted and converted
			// with toString.
			if(arguments.length>0)
				sendControl("LABEL", arguments[0].toString());
		} else if (hash == setForegroundHash && functionName.equals(setForegroundString)) {
			sendControl("FG_COLOUR", checkFor1StringArg(arguments));
		} else if (hash == setBackgroundHash && functionName.equals(setBackgroundString)) {
			sendControl("BG_COLOUR", checkFor1StringArg(arguments));
		} else if (hash == setHintTextHash && functionName.equals(setHintTextString)) {
			// The same text is sent as both HINT_TEXT and TAB_BUTTON_HINT_TEXT. Each goes through
			// the cache check on its own.
			sendControl("HINT_TEXT", checkFor1StringArg(arguments));
			sendControl("TAB_BUTTON_HINT_TEXT", checkFor1StringArg(arguments));
		} else if (hash == setHelpContextHash && functionName.equals(setHelpContextString)) {
			sendControl("HELP_CONTEXT", checkFor1StringArg(arguments));
		} else if (hash == setAttributeHash && functionName.equals(setAttributeString)) {
			// Any attribute type can be sent this way, and it is cached like the named setters.
			// For example, setAttribute("REQUIRED", "true") changes what isRequired() returns.
			checkFor2StringArgs(arguments);
			sendControl(arguments[0].toString(), arguments[1].toString());
		} else if (hash == setRepresentationParameterHash && functionName.equals(setRepresentationParameterString)) {
			checkForParamArgs(arguments);
			// Representation parameters are not cached, so each call is sent. The value is passed
			// as the script value itself, not as text.
			sendRepresentationParameter(arguments[0].toString(), arguments[1]);
		} else if (hash == setPromptHash && functionName.equals(setPromptString)) {
			// The two-argument form is tried first. Three arguments fail it on the count and fall
			// through to the second check.
			if(checkFor1Int1StringArgs(arguments)) {
				// A timeout of -1 is passed when the script gives no timeout.
				setPromptString(arguments[0].toInt32(), arguments[1].toString(), -1);
			} else if(checkFor1Int1String1IntArgs(arguments)){
				setPromptString(arguments[0].toInt32(), arguments[1].toString(), arguments[2].toInt32());
			} else {
				throw new EcmaScriptException("setPromptString has argument list (int, String) or (int, String, int)");
			}
		} else if (hash == getComponentNameHash && functionName.equals(getComponentNameString))
		{
			retval = new ESString(componentName);
		} else if (hash == getAssociatedLabelTextHash && functionName.equals(getAssociatedLabelTextString))
		{
			retval = getAssociatedLabelTextForComponent();
		} else if (hash == isRequiredHash && functionName.equals(isRequiredString)) {
			retval = ESBoolean.makeBoolean(isRequired());
		}
		else {
			// Names not handled here go to the superclass, which decides what an unknown method
			// does.
			retval = super.callInstanceBuiltInMethod(evaluator,target, functionName, hash, arguments);
		}
		return retval;
	}
	
	/**
	 * Check boxes and radio buttons use their own locale label. Any other component looks for a
	 * TextLabel whose labelFor equals this component's name. An empty string is returned when no
	 * non-empty label is found.
	 */
	private ESValue getAssociatedLabelTextForComponent() {
		ESValue esValue = new ESString("");
		FormItem formItem = formPrototype.getFormItem(componentId);
		
		if (formItem instanceof CheckBox) {
			CheckBox chkBox = (CheckBox) formItem;
			String chkBoxLabel = chkBox.getICheckBoxLocale().getLabel();
			if (chkBoxLabel != "" && chkBoxLabel.length() > 0) {
				esValue = new ESString(chkBoxLabel);
			}
		} else if (formItem instanceof RadioButton) {
			RadioButton radioButton = (RadioButton) formItem;
			String rdoButtonLabel = radioButton.getRadioButtonLocale().getLabel();
			if (rdoButtonLabel != "" && rdoButtonLabel.length() > 0) {
				esValue = new ESString(rdoButtonLabel);
			}
		} else {
			// Check if the label is associated with other components
			FormItem[] formItems = formPrototype.getFormItems();
			// The loop does not stop at the first match, so the last matching label with text
			// wins.
			for (int i = 0; i < formItems.length; i++) {
				if (formItems[i] instanceof TextLabel) {
					TextLabel label = (TextLabel) formItems[i];
					String labelFor = label.getLabelFor();
					if (labelFor.equals(componentName)) {
						String labelText = label.getLabelLocale().getLabel();
						if (labelText != "" && labelText.length() > 0) {
							esValue = new ESString(labelText);
						}
					}
				}
			}
		}
		
		return esValue;
	}
	
	private boolean checkFor1Int1StringArgs(ESValue[] args) {
		// A null argument array counts as zero arguments and fails the count check.
		int argc = (args != null) ? args.length : 0;
		if (argc != 2)
			return false;

		ESValue theInt = args[0];
		ESValue theStr = args[1];
		if( (theInt != null) && theInt.isNumberValue()) {
			if( (theStr != null) && theStr.isStringValue()) {
				return true;
			}
		}
		return false;
	}
	
	private boolean checkFor1Int1String1IntArgs(ESValue[] args) {
		int argc = (args != null) ? args.length : 0;
		if (argc != 3)
			return false;

		ESValue theInt1 = args[0];
		ESValue theStr = args[1];
		ESValue theInt2 = args[2];
		if( (theInt1 != null) && theInt1.isNumberValue()) {
			if( (theStr != null) && theStr.isStringValue()) {
				if( (theInt2 != null) && theInt2.isNumberValue()) {
					return true;
				}
			}
		}
		return false;
	}
	
	

	protected void checkForParamArgs(ESValue[] args)
		throws EcmaScriptException {
		int argc = (args != null) ? args.length : 0;
		if (argc != 2)
			throw new EcmaScriptException("Wrong number of arguments");

		// The first argument must be a string. The second may be any non-null value.
		if ( (args[0] == null) || (!(args[0].isStringValue()))  || (args[1] == null )) {
			throw new EcmaScriptException(
				"Wrong arguments for " + setRepresentationParameterString + "(String, Object)!!!!");
		}
	}

	protected String checkFor1StringArg(ESValue[] args)
			throws EcmaScriptException {
		int argc = (args != null) ? args.length : 0;
		if (argc != 1)
			throw new EcmaScriptException("Wrong number of arguments");

		if (!(args[0].isStringValue()))
			throw new EcmaScriptException("Argument is not of type String");

		return args[0].toString();
	}

	protected String checkFor1BooleanArg(ESValue[] args)
			throws EcmaScriptException {
		int argc = (args != null) ? args.length : 0;
		if (argc != 1)
			throw new EcmaScriptException("Wrong number of arguments");

		if (!(args[0].isBooleanValue()))
			throw new EcmaScriptException("Argument is not of type Boolean");

		// The boolean is turned into the same "TRUE"/"FALSE" text that setEnabled sends.
		return args[0].booleanValue() ? "TRUE" : "FALSE";
	}

	protected void checkFor2StringArgs(ESValue[] args)
		throws EcmaScriptException {
		int argc = (args != null) ? args.length : 0;
		if (argc != 2)
			throw new EcmaScriptException("Wrong number of arguments");

		if (!(args[0].isStringValue()) || !(args[1].isStringValue())) {
			throw new EcmaScriptException("Argument is not of type String");
		}

	}

	protected int checkFor1IntegerArg(ESValue[] args)
			throws EcmaScriptException {
		int argc = (args != null) ? args.length : 0;
		if (argc != 1)
			throw new EcmaScriptException("Wrong number of arguments");

		if (!(args[0].isNumberValue()))
			throw new EcmaScriptException("Argument is not of type Number");

		// Non-integral numbers are converted with toInt32.
		return args[0].toInt32();
	}

	/**
	 * Send a UI presentation control setting to the client and cache it.
	 * A value equal to the cached one is only resent for the types
	 * accepted by shouldAlwaysUpdate.
	 *
	 * @param type --
	 *            the type of control setting
	 * @param value --
	 *            the value of the setting
	 *
	 * @throws EcmaScriptException if sending to the client failed.
	 */
	public void sendControl(String type, String value)
			throws EcmaScriptException {

		try {

			String existingValue = getAttributeValue(type);
			// Sends only when nothing is cached for the type, the cached value differs, or the
			// type is one shouldAlwaysUpdate accepts. For example, calling show() twice sends
			// VISIBLE=TRUE once, while setFocus() twice sends FOCUS=TRUE both times.
			if ((existingValue == null) || (!existingValue.equals(value)) || shouldAlwaysUpdate(type)) {
				// The cache is written only after the send returns. If the send throws, the old
				// cached value stays, so a repeat of the same call is attempted again rather than
				// skipped.
				client.sendAttributeControlSetting(componentName, getFormId(), type, value);
				// Every setting that actually goes to the client marks the client form as not
				// cacheable. Settings skipped as duplicates leave that flag alone.
				setFormCacheable(false);
				// Update the cache if the update was sent through
				attributes.put(type, value);
			}

		} catch (ClientCommunicationException cce) {
			throw new EcmaScriptException("Client Session send when sending Control_Setting", cce);
		}
	}
	private boolean shouldAlwaysUpdate(String type) {

		// Settings of these types go out on every call, whatever value is cached for them.
		if( type.equals("INSERT_STRING") ||
			type.equals("FOCUS") ||
			type.equals("TIMER_LIMIT") ||
			type.equals("TIMER_VALUE")
		) {
			return true;
		}

		return false;
	}
	void setFormCacheable(boolean cacheable) {
		IClientFormInstance formInst = getClientFormInstance();
		if (formInst != null) {
			formInst.setFormCacheable(cacheable);
		}
	}
	/**
	 * Any control can be put on only one form and this is the form
	 *
	 * @return the client form instance, or null if there is no form prototype
	 */
	public IClientFormInstance getClientFormInstance() {
		if (formPrototype == null)
			return null;

		return formPrototype.getClientFormInstance();
	}

	/**
	 * Returns the appropriate form Id for the control. The main use is to have
	 * this remoted back to the clients.
	 */
	public int getFormId() {
		return formPrototype.getClientFormID();
	}

	public boolean isRequired() {
		// A REQUIRED entry in the attribute cache overrides the flag read from the form item.
		// Boolean.valueOf ignores case, so "TRUE" gives true and any other text, such as "yes",
		// gives false.
		String existingValue = getAttributeValue(REQUIRED);
		if( existingValue == null) {
			return isRequired;
		} else {
			return Boolean.valueOf(existingValue).booleanValue();
		}
	}

	/**
	* Sets a dynamic prompt for this component on its form
	* @param position
	* @param value
	* @param timeout
	*/
	protected void setPromptString(int position, String value, int timeout) {
		Prompt prompt = new Prompt();
		prompt.setTimeout(timeout);
		prompt.setPromptText(value);
		// The dynamic prompt is keyed by the hash code of this component's form item, not by its
		// name or index.
		int hashCode = formPrototype.getForm().getItem(componentId).hashCode();
		DynamicPrompt dynamicPrompt = new DynamicPrompt(hashCode, position, prompt);
		formPrototype.setDynamicPrompt(dynamicPrompt);

	}

	/**
	 * Stores the attribute locally for later remoting
	 *
	 * @param type --
	 *            the type of control setting
	 * @param value --
	 *            the value of the setting
	 */
	protected void setAttribute(String type, String value) {
		// Caches the value without sending it. A later sendControl with the same value is skipped
		// unless its type is in shouldAlwaysUpdate.
		attributes.put(type, value);
	}

	/**
	 * Send a representation parameter for this component
	 *
	 */
	protected void sendRepresentationParameter(String name, Object value) throws EcmaScriptException {
		try {

			client.sendRepresentationParameter(componentName, getFormId(), name, value);

		} catch (ClientCommunicationException cce) {
			throw new EcmaScriptException("Client Session send when sending Representation parameter", cce);
		}
	}

	/**
	 * this will be used in EcmaScript event
	 *
	 * @param postedEvent
	 * @throws EcmaScriptException if there is no form prototype
	 */
	public IEcmascriptEvent getEcmascriptEvent(IEvent postedEvent)
		throws EcmaScriptException {
		if (formPrototype == null)
			throw new EcmaScriptException("Form control has no form prototype");

		return formPrototype.getEcmascriptEvent(postedEvent);
	}

	/**
	 * Retrieve the current value of this attribute
	 * 
	 * @param attributeName
	 */
	public String getAttributeValue(String attributeName) {
		return (String) attributes.get(attributeName);
	}

	/**
	 * @return a Set of the attributes that have been set on this component
	 */
	protected Set getAttributes() {
		return attributes.keySet();
	}

	/**
	 * Used as components are created on the server to ensure that if
	 * the Dig has already set some attributes, then these are initialised
	 * correctly on the clientform for this component
	 */
	protected void initialiseAttributes() throws EcmaScriptException {
		// Entries with a null key are skipped. Every other entry goes through sendControl with its
		// cached value as text; it is taken out of the cache first, so sendControl does not skip it
		// as unchanged, and put back if the send fails.
		Map cached = new HashMap(attributes);
		for (Iterator iterator = cached.keySet().iterator(); iterator.hasNext();) {
			Object key = iterator.next();
			if (key != null) {
				attributes.remove(key);
				try {
					sendControl(key.toString(), cached.get(key).toString());
				} catch (EcmaScriptException e) {
					attributes.put(key, cached.get(key));
					throw e;
				}
			}
		}

	}

	/**
	 * Return all cached attributes to their default state for 
	 * the ClientForm instance that is on the client
	 * This currently only resends the original text of LABELS
	 */
	protected void resetAttributes() throws EcmaScriptException{
		// Only a TextLabel whose LABEL was changed has its original locale text sent back. Other
		// components just lose their cached settings.
		FormItem formItem = formPrototype.getForm().getItems()[componentId];
		
		if(formItem instanceof TextLabel) {
			//Current cache will have a LABEL value if someone has updated it
			//That means that the attribute should be reset to its OLD value
			if(attributes.containsKey("LABEL")) {
				TextLabel label = (TextLabel)formItem;
				String initialValue = label.getTextLabelLocale().getLabel();
				sendControl("LABEL", initialValue);
			}
		}
		
		//Can Just clear the Attributes here, no need to be specific
		attributes = new HashMap();
	}

	public String getTypeDefinitionAddress() {
		return "GTFormControl";
	}

	/**
	 *  Method to set focus to this control
	 */
	public void setFocus() throws EcmaScriptException {
		sendControl("FOCUS", "TRUE");
	}

	public int getComponentId() {
		return componentId;
	}

	/**
	 *  Return the objectIDentifier for the formcontrol
	 */
	public int getFormControlObjectID() {
		return objectID;
	}

	public void freeze() throws TypeError {
		ExceptionService.throwCannotBeFrozen();
	}

	/**
	 *  Get the form control Name
	 */
	public String getComponentName() {
		return componentName;
	}
}
