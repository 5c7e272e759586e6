/*
 * Places one field of an object in an object view: the field definition it binds, its field type
 * string, how it expands, and whether its label is shown. It also holds optional links to a
 * compound component, a form holder binding, a list object and list procedure, and a nested object
 * view.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ObjectViewField</code> of the business process model. Scripts know the type
 * as <code>GTObjectViewField</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class ObjectViewField extends ObjectViewItem
{
	private static final String esClassname = "GTObjectViewField";
	/**
	 * Each hash comes from String.hashCode, whose result Java fixes for a given string. Because
	 * the value comes from a method call rather than a compile-time constant, these values cannot
	 * be used as switch case labels.
	 */
	public static final int esIFbindToHash = "bindTo".hashCode();
	public static final int esIFlabelHash = "label".hashCode();
	public static final int esIFprocessHash = "process".hashCode();
	public static final int esIFprocessTargetObjectHash = "processTargetObject".hashCode();
	public static final int esIFshowAsHash = "showAs".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private CompoundComponent compoundComponent;
	/**
	 * Defaults to zero until setExpansionPolicy is called.
	 */
	private int expansionPolicy;
	private FieldDefinitionReference field;
	private String fieldType;
	private FormHolderBind formHolderBind;
	/**
	 * listObjectRef and listProcRef are stored separately, and each stays null until its setter is
	 * called.
	 */
	private ObjectDefinitionReference listObjectRef;
	private ProcedureReference listProcRef;
	private ObjectViewDefinitionReference objectView;
	/**
	 * showComponentLabel reads false until setShowComponentLabel is called.
	 */
	private boolean showComponentLabel;

	public CompoundComponent getCompoundComponent()
	{
		return compoundComponent;
	}

	public int getExpansionPolicy()
	{
		return expansionPolicy;
	}

	public FieldDefinitionReference getField()
	{
		return field;
	}

	public String getFieldType()
	{
		return fieldType;
	}

	public FormHolderBind getFormHolderBind()
	{
		return formHolderBind;
	}

	public ObjectDefinitionReference getListObjectRef()
	{
		return listObjectRef;
	}

	public ProcedureReference getListProcRef()
	{
		return listProcRef;
	}

	public ObjectViewDefinitionReference getObjectView()
	{
		return objectView;
	}

	public boolean getShowComponentLabel()
	{
		return showComponentLabel;
	}

	public void setCompoundComponent(CompoundComponent value)
	{
		this.compoundComponent = value;
	}

	public void setExpansionPolicy(int value)
	{
		this.expansionPolicy = value;
	}

	public void setField(FieldDefinitionReference value)
	{
		this.field = value;
	}

	public void setFieldType(String value)
	{
		this.fieldType = value;
	}

	public void setFormHolderBind(FormHolderBind value)
	{
		this.formHolderBind = value;
	}

	public void setListObjectRef(ObjectDefinitionReference value)
	{
		this.listObjectRef = value;
	}

	public void setListProcRef(ProcedureReference value)
	{
		this.listProcRef = value;
	}

	public void setShowComponentLabel(boolean value)
	{
		this.showComponentLabel = value;
	}
}
