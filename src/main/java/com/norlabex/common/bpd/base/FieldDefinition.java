package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IFieldDefinition;

/**
 * Definition element <code>FieldDefinition</code> of the business process model.
 */
public class FieldDefinition extends Definition implements IFieldDefinition
{
	private FieldDefinition.Locale fieldDefinitionLocale;
	private Procedure getter;
	private boolean isAttribute;
	private boolean isTransient;
	private String name;
	private Procedure setter;
	private SubtypeDefinitionReference subtype;
	private TypeDefinitionReference typeDefinition;
	private String xsName;
	private String xsNillable;
	private String xsdType;
	private String xsdTypeNamespace;

	public class Locale
	{
		private Format format;
		private JavascriptFunction initialValue;

		public Format getFormat()
		{
			return format;
		}

		public JavascriptFunction getInitialValue()
		{
			return initialValue;
		}

		public FieldDefinition.Locale matchFieldDefinitionVariant(String value)
		{
			return null;
		}
	}

	public FieldDefinition.Locale getFieldDefinitionLocale()
	{
		return fieldDefinitionLocale;
	}

	public Procedure getGetter()
	{
		return getter;
	}

	public boolean getIsAttribute()
	{
		return isAttribute;
	}

	public boolean getIsTransient()
	{
		return isTransient;
	}

	public String getName()
	{
		return name;
	}

	public Procedure getSetter()
	{
		return setter;
	}

	public SubtypeDefinitionReference getSubtype()
	{
		return subtype;
	}

	public TypeDefinitionReference getTypeDefinition()
	{
		return typeDefinition;
	}

	public String getXsName()
	{
		return xsName;
	}

	public String getXsNillable()
	{
		return xsNillable;
	}

	public String getXsdType()
	{
		return xsdType;
	}

	public String getXsdTypeNamespace()
	{
		return xsdTypeNamespace;
	}

	public void setIsAttribute(boolean value)
	{
		this.isAttribute = value;
	}
}
