/*
 * Describes a subtype of a base field type together with its validation rules. These cover whether
 * null and undefined are allowed, a validation message, and what happens on a violation: an action
 * code plus event, exception, procedure or value names. Every member is a getter over a stored
 * field, with no setters.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SubtypeDefinition</code> of the business process model.
 */
public class SubtypeDefinition extends DataAdapter
{
	/**
	 * The esCM constants hold the String.hashCode of four script names, worked out once at class
	 * load.
	 */
	public static final int esCMallowsNullHash = "allowsNull".hashCode();
	public static final int esCMallowsUndefinedHash = "allowsUndefined".hashCode();
	public static final int esCMcheckValueHash = "checkValue".hashCode();
	public static final int esCMisValidHash = "isValid".hashCode();

	private FieldDefinition baseType;
	private boolean ignoreInvalidFormAssignment;
	private boolean nullAllowed;
	private boolean undefinedAllowed;
	private String validationMessage;
	/**
	 * A bare int code that reads 0 when unset. This class keeps it separate from the violation
	 * name fields below and does not check that the two agree.
	 */
	private int violationAction;
	private String violationEvent;
	private String violationException;
	private String violationExceptionEvent;
	private String violationProcedure;
	private String violationValue;

	public FieldDefinition getBaseType()
	{
		return baseType;
	}

	public boolean getIgnoreInvalidFormAssignment()
	{
		return ignoreInvalidFormAssignment;
	}

	public boolean getNullAllowed()
	{
		return nullAllowed;
	}

	public boolean getUndefinedAllowed()
	{
		return undefinedAllowed;
	}

	public String getValidationMessage()
	{
		return validationMessage;
	}

	public int getViolationAction()
	{
		return violationAction;
	}

	public String getViolationEvent()
	{
		return violationEvent;
	}

	public String getViolationException()
	{
		return violationException;
	}

	public String getViolationExceptionEvent()
	{
		return violationExceptionEvent;
	}

	public String getViolationProcedure()
	{
		return violationProcedure;
	}

	public String getViolationValue()
	{
		return violationValue;
	}
}
