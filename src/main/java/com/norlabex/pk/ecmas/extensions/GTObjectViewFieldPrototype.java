/*
 * Holds the script-visible definition of one object-view field: a name, a label, a display mode,
 * process settings, a binding target, a label-visibility flag and two string maps for component
 * and label properties. Scripts fill it in three ways: up to four positional constructor
 * arguments, property assignment routed through putProperty, and the three methods dispatched in
 * doIndirectCall. Host Java code reads the same state through the plain getters. A name set from
 * script is checked and logged but never rejected, and component properties cross-check 'secret'
 * against 'rows' before storing.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESBoolean;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ObjectViewField;
import com.norlabex.common.util.formatCheckers.IdentifierFormatChecker;
import com.norlabex.common.util.formatCheckers.ReservedWordFormatChecker;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.util.HashMap;
import java.util.Map;

public class GTObjectViewFieldPrototype extends GTBuiltInPrototype {
	private static final long serialVersionUID = -852565998395960690L;
	private String name;
	private String label;
	private String showAs;
	private String process;
	private String processTargetObject;
	private String bindTo;

	/**
	 * Defaults to true, so a field created without a fourth boolean argument shows its component
	 * label.
	 */
	private boolean showComponentLabel = true;
	
	/**
	 * Keyed by property name, so a repeated name overwrites the earlier value;
	 * getComponentProperties hands this map out live.
	 */
	private final HashMap<String,String> componentProperties = new HashMap<String,String>();
	private final HashMap<String,String> labelProperties = new HashMap<String, String>();
	
	/**
	 * Both checkers are static, created on first validation and then shared by every instance.
	 */
	private static IdentifierFormatChecker identifierChecker = null;
	private static ReservedWordFormatChecker reservedWordChecker = null;
	
	/**
	 * This only logs, and the name is stored either way, so an invalid or reserved name still
	 * reaches the field. The two checks run independently, so one name can produce two error
	 * lines.
	 */
	private void logErrorIfIdentifierInvalid(String name) {
		if(identifierChecker == null) {
			identifierChecker = new IdentifierFormatChecker();
		}
		if(!identifierChecker.isWellFormed(name)) {
			ShipsLog.out.asError("INVALID FIELD NAME.  field name ["+name+"] is not a well formed identifier");
		}
		if(reservedWordChecker == null) {
			reservedWordChecker = new ReservedWordFormatChecker();
		}
		if(!reservedWordChecker.isWellFormed(name)) {
			ShipsLog.out.asError("INVALID FIELD NAME.  field name ["+name+"] is a reserved word");
		}
	}
	
	public GTObjectViewFieldPrototype(ESObject prototype, Evaluator evaluator,
			ESValue[] arguments) throws EcmaScriptException {
		super(prototype, evaluator);

		// A positional argument is taken only when present and of the expected type; a wrong type
		// is skipped silently and leaves the default. For example, a number as the first argument
		// leaves name null and skips validation.
		if (arguments.length > 0 && arguments[0] instanceof ESString) {
			name = arguments[0].toString();
			logErrorIfIdentifierInvalid(name);

		}
		
		if (arguments.length > 1 && arguments[1] instanceof ESString) {
			label = arguments[1].toString();
		}
		
		if (arguments.length > 2 && arguments[2] instanceof ESString) {
			showAs = arguments[2].toString();
		}
		
		if (arguments.length > 3 && arguments[3] instanceof ESBoolean) {
			showComponentLabel = arguments[3].booleanValue();
		}
	}
	
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String methodName,
			ESValue[] arguments) throws EcmaScriptException,
			NoSuchMethodException {
	    // Dispatch is by exact method name; any other name falls through and returns undefined
	    // without error.
	    if ("setComponentProperty".equals(methodName)) {
			if (arguments.length != 2)
				throw new EcmaScriptException("Invalid number of arguments. 2 needed");

			// toString converts any script value, so a numeric 3 is stored as "3".
			String propertyName = arguments[0].toString();
			String propertyValue = arguments[1].toString();
	    	
			// 'secret' is ignored when 'rows' exceeds 1, so warn when both are set that way.
			warnOnInvalidPropertyValueCombination(propertyName, propertyValue);

			// The value is stored after the check, so the warning compares against the other
			// property already in the map.
			componentProperties.put(propertyName, propertyValue);
		} else if ("setLabelProperty".equals(methodName)) {
			if (arguments.length != 2)
				throw new EcmaScriptException("Invalid number of arguments. 2 needed");

			String propertyName = arguments[0].toString();
			String propertyValue = arguments[1].toString();
			
			labelProperties.put(propertyName, propertyValue);
		} else if ("setShowComponentLabel".equals(methodName)) {
			if (arguments.length != 1)
				throw new EcmaScriptException("Invalid number of arguments. 1 needed");
			// Unlike the constructor, this path treats a non-boolean as an error instead of
			// ignoring it.
			if (!(arguments[0] instanceof ESBoolean))
				throw new EcmaScriptException("Invalid argument type, should be a boolean");
				showComponentLabel = arguments[0].booleanValue();
		}



		
		return ESUndefined.theUndefined;	
	}
	
	@Override
	public void putProperty(String pname, ESValue value, int hash)
			throws EcmaScriptException {
		// "name" is matched on the string alone, while the other properties need both the
		// precomputed ObjectViewField hash and the name to match. Any other property is dropped
		// without reaching the superclass.
		if ("name".equals(pname)) {
			name = value.toString();
			logErrorIfIdentifierInvalid(name);
		} else if (ObjectViewField.esIFlabelHash == hash && "label".equals(pname)) {
			label = value.toString();
		} else if (ObjectViewField.esIFshowAsHash == hash && "showAs".equals(pname)) {
			showAs = value.toString();
		} else if (ObjectViewField.esIFprocessHash == hash && "process".equals(pname)) {
			process = value.toString();
		} else if (ObjectViewField.esIFprocessTargetObjectHash == hash && "processTargetObject".equals(pname)) {
			processTargetObject = value.toString();
		} else if (ObjectViewField.esIFbindToHash == hash && "bindTo".equals(pname)) {
			bindTo = value.toString();
		}
	}
	
	@Override
	public ESValue getPropertyIfAvailable(String propertyName, int hash)
			throws EcmaScriptException {
		// Stays null for names not handled here, which reports the property as unavailable.
		ESValue toReturn = null;
		if ("name".equals(propertyName)) {
			toReturn = new ESString(name);
		} else if (ObjectViewField.esIFlabelHash == hash && "label".equals(propertyName)) {
			toReturn = new ESString(label);
		} else if (ObjectViewField.esIFshowAsHash == hash && "showAs".equals(propertyName)) {
			toReturn = new ESString(showAs);
		} else if (ObjectViewField.esIFprocessHash == hash && "process".equals(propertyName)) {
			toReturn = new ESString(process);
		} else if (ObjectViewField.esIFprocessTargetObjectHash == hash && "processTargetObject".equals(propertyName)) {
			toReturn = new ESString(processTargetObject);
		} else if (ObjectViewField.esIFbindToHash == hash && "bindTo".equals(propertyName)) {
			toReturn = new ESString(bindTo);
		}
		return toReturn;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Unlike script assignment, this setter skips identifier validation.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getShowAs() {
		return showAs;
	}
	
	public void setShowAs(String showAs) {
		this.showAs = showAs;
	}
	
	public boolean getShowComponentLabel() {
		return showComponentLabel;
	}
	
	public void setShowComponentLabel(boolean shouldIncludeLabel) {
		showComponentLabel = shouldIncludeLabel;
	}

	public String getProcess() {
		return process;
	}
	
	public void setProcess(String process) {
		this.process = process;
	}
	
	public String getProcessTargetObject() {
		return processTargetObject;
	}
	
	public void setProcessTargetObject(String processTargetObject) {
		this.processTargetObject = processTargetObject;
	}
	
	/**
	 * Returns the live map, so changes made by callers affect this field.
	 */
	public Map<String,String> getComponentProperties() {
		return componentProperties;
	}
	
	public Map<String, String> getLabelProperties() {
		return labelProperties;
	}
	
	public String getBindTo() {
		return this.bindTo;
	}
	
	public void setBindTo(String bindTo) {
		this.bindTo = bindTo;
	}
	
	/**
	 * Which warning fires depends on which property of the clashing pair is being set. Example:
	 * rows "3" is already stored when secret "TRUE" arrives; equalsIgnoreCase matches and
	 * toInt("3") is 3 > 1, so the warning is logged, and secret is still stored afterwards.
	 */
	private void warnOnInvalidPropertyValueCombination(String propertyName, String propertyValue) {
		if ("secret".equals(propertyName) && "true".equalsIgnoreCase(propertyValue)) {
			if (toInt(componentProperties.get("rows")) > 1) {
				ShipsLog.out.asWarning("Setting 'secret' property to true will be ignored with " +
						"the 'rows' property > 1, on object view ["+getName()+"]");
			}
		} else if ("rows".equals(propertyName) && toInt(propertyValue) > 1 && "true".equalsIgnoreCase(componentProperties.get("secret"))) {
			ShipsLog.out.asWarning("Setting 'rows' property to > 1 will ignore setting the 'secret' property to true, on object view ["+getName()+"]");
		}
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for null as well, so a missing 'rows' entry or
	 * text such as "abc" yields 1, which never triggers the > 1 warnings.
	 */
	private int toInt(String value) {
		int result = 1;
		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			// fall back to 1 for missing or non-numeric values
		}
		return result;
	}
	
	@Override
	public void freeze() throws TypeError {
	    // Freeze requests go to ExceptionService.throwCannotBeFrozen instead of the inherited
	    // freeze.
	    ExceptionService.throwCannotBeFrozen();
	}

}
