/*
 * Describes one field of a record: its type and subtype references, getter and setter procedures,
 * attribute and transient flags, XML schema naming, and a Locale part holding a format and an
 * initial value.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IFieldDefinition;

/**
 * Definition element <code>FieldDefinition</code> of the business process model.
 */
public class FieldDefinition extends Definition implements IFieldDefinition
{
	private FieldDefinition.Locale fieldDefinitionLocale;
	/**
	 * Typed as plain Definition, but getGetter and getSetter cast it to Procedure, so it must hold
	 * a Procedure or null; a null passes the cast and comes back as null.
	 */
	private Definition getter;
	private boolean isAttribute;
	private boolean isTransient;
	private Definition setter;
	private SubtypeDefinitionReference subtype;
	private TypeDefinitionReference typeDefinition;
	/**
	 * xsNillable is kept as a string rather than a boolean and is returned exactly as stored.
	 */
	private String xsName;
	private String xsNillable;
	private String xsdType;
	private String xsdTypeNamespace;

	/**
	 * A non-static inner class, so each variant is tied to its enclosing FieldDefinition.
	 */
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

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public FieldDefinition.Locale matchFieldDefinitionVariant(String locale)
		{
			// Returns this same instance for any locale string, null included, so callers always
			// get this one variant back.
			return this;
		}

		public void setInitialValue(JavascriptFunction value)
		{
			this.initialValue = value;
		}
	}

	public FieldDefinition.Locale getFieldDefinitionLocale()
	{
		return fieldDefinitionLocale;
	}

	public Procedure getGetter()
	{
		return (Procedure) getter;
	}

	public boolean getIsAttribute()
	{
		return isAttribute;
	}

	/**
	 * No setter for isTransient exists in this class, so it stays false unless assigned elsewhere.
	 */
	public boolean getIsTransient()
	{
		return isTransient;
	}

	public Procedure getSetter()
	{
		return (Procedure) setter;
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

	/**
	 * Accepts only a GetterProcedure, although the field is declared as Definition.
	 */
	public void setGetter(GetterProcedure value)
	{
		this.getter = value;
	}

	public void setIsAttribute(boolean value)
	{
		this.isAttribute = value;
	}

	public void setSetter(SetterProcedure value)
	{
		this.setter = value;
	}

	public void setTypeDefinition(TypeDefinitionReference value)
	{
		this.typeDefinition = value;
	}
}
