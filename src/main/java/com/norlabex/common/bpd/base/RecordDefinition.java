/*
 * Describes a record type whose fields sit in nested holders for class, instance, read-only and
 * transient fields, plus named views and a superclass. Each holder keeps its own array, which an
 * add method grows by copying into one a slot longer. Name lookups find indexes: instance names go
 * through InstanceFields and class names straight through FieldDefinitionListUtil. Either lookup
 * returns -1 when its holder is null. Script-facing helpers report no class procedures, and
 * initialise passes the record to a RecordDefinitionInitialiser.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.bpd.base.initialise.RecordDefinitionInitialiser;
import com.norlabex.common.bpd.base.util.FieldDefinitionListUtil;
import org.w3c.dom.Node;

/**
 * Definition element <code>RecordDefinition</code> of the business process model.
 */
public class RecordDefinition extends TypeDefinition
{
	/**
	 * Each constant is the String.hashCode of the quoted name, fixed once at class load.
	 */
	public static final int esIMcreateFieldHash = "createField".hashCode();
	public static final int esIMgetModifiedStatusHash = "getModifiedStatus".hashCode();
	public static final int esIMparseHash = "parse".hashCode();
	public static final int esIMparseStrictHash = "parseStrict".hashCode();
	public static final int esIMresetModifiedStatusHash = "resetModifiedStatus".hashCode();
	public static final int esIMundefineFieldsHash = "undefineFields".hashCode();

	private ClassFields classFields;
	private RecordDefinition.InstanceFields instanceFields;
	private RecordDefinition.NamedViews namedViews;
	private RecordDefinition.ReadOnlyFields readOnlyFields;
	private Superclass superclass;

	public RecordDefinition()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public RecordDefinition(Node node, Converter converter)
	{
		// Reading the element is left wholly to the superclass constructor; no field of this class
		// is set here.
		super(node, converter);
	}

	/**
	 * Static, unlike the other holders, so it can be built without a RecordDefinition; the second
	 * constructor records one as owner.
	 */
	public static class ClassFields
	{
		private RecordDefinition owner;
		private FieldDefinition[] fields;

		public ClassFields()
		{
		}

		public ClassFields(RecordDefinition owner)
		{
			this.owner = owner;
		}

		/**
		 * Accepts only StringField values, stored in the FieldDefinition array, so a class field
		 * of any other kind has to come in through setFields.
		 */
		public void addField(StringField value)
		{
			// Copy-and-append: with two fields the new array has length 3 and the new value sits
			// at index 2.
			FieldDefinition[] grown = new FieldDefinition[fields == null ? 1 : fields.length + 1];
			if (fields != null)
			{
				System.arraycopy(fields, 0, grown, 0, fields.length);
			}
			grown[grown.length - 1] = value;
			fields = grown;
		}

		public FieldDefinition getField(int index)
		{
			// Throws NullPointerException when no fields were added; getNumberFields returns 0 in
			// that case.
			return fields[index];
		}

		public FieldDefinition[] getFields()
		{
			return fields;
		}

		public int getNumberFields()
		{
			return fields == null ? 0 : fields.length;
		}

		public void setFields(FieldDefinition[] value)
		{
			// Replaces the array outright, keeping the caller's reference, so earlier adds are
			// discarded.
			this.fields = value;
		}
	}

	/**
	 * Inner class, not static, so each instance needs an enclosing RecordDefinition.
	 */
	public class InstanceFields
	{
		private FieldDefinition[] fields;

		public void addField(FieldDefinition value)
		{
			FieldDefinition[] grown = new FieldDefinition[fields == null ? 1 : fields.length + 1];
			if (fields != null)
			{
				System.arraycopy(fields, 0, grown, 0, fields.length);
			}
			grown[grown.length - 1] = value;
			fields = grown;
		}

		public FieldDefinition getField(int index)
		{
			return fields[index];
		}

		/**
		 * @return the index of the field of that name, or -1
		 */
		public int getFieldIndexByName(String name)
		{
			// The lookup itself is done by FieldDefinitionListUtil, which gets the array as it
			// stands, null included.
			return FieldDefinitionListUtil.getFieldIndex(fields, name);
		}

		public FieldDefinition[] getFields()
		{
			return fields;
		}

		public int getNumberFields()
		{
			return fields == null ? 0 : fields.length;
		}
	}

	public class NamedViews
	{
		private NamedView[] namedViews;

		/**
		 * @return the named view of that name, or null
		 */
		public NamedView lookupNamedViewByName(String name)
		{
			if (namedViews != null)
			{
				// A linear scan in array order: with duplicate names the first matching view wins
				// and later ones are never returned.
				for (int i = 0; i < namedViews.length; i++)
				{
					// referenceMatches decides whether a name matches; this loop only picks the
					// first view that does.
					if (namedViews[i].referenceMatches(name))
					{
						return namedViews[i];
					}
				}
			}
			return null;
		}
	}

	public class ReadOnlyFields
	{
		private FieldDefinition[] fields;

		public void addField(FieldDefinition value)
		{
			FieldDefinition[] grown = new FieldDefinition[fields == null ? 1 : fields.length + 1];
			if (fields != null)
			{
				System.arraycopy(fields, 0, grown, 0, fields.length);
			}
			grown[grown.length - 1] = value;
			fields = grown;
		}

		public FieldDefinition[] getFields()
		{
			return fields;
		}
	}

	/**
	 * Declared here, but RecordDefinition has no field of this type, so its array is reached only
	 * through an instance built elsewhere.
	 */
	public class TransientFields
	{
		private FieldDefinition[] fields;

		public void addField(FieldDefinition value)
		{
			FieldDefinition[] grown = new FieldDefinition[fields == null ? 1 : fields.length + 1];
			if (fields != null)
			{
				System.arraycopy(fields, 0, grown, 0, fields.length);
			}
			grown[grown.length - 1] = value;
			fields = grown;
		}
	}

	/**
	 * @return whether scripts can call a class procedure of that name; a record has none
	 */
	public boolean esHasClassMethod(String name)
	{
		// Returns false for any name, including null.
		return false;
	}

	/**
	 * @return the index of the instance field of that name, or -1
	 */
	public int findInstanceAttributeIndex(String name)
	{
		// -1 covers both a record with no instance-field holder and a holder where no field
		// matches the name.
		return getInstanceFields() == null ? -1 : getInstanceFields().getFieldIndexByName(name);
	}

	/**
	 * @return the index of the class field of that name, or -1
	 */
	public int findTypeAttributeIndex(String name)
	{
		// Class fields are searched through the array directly rather than through a ClassFields
		// method, with -1 when there is no holder.
		return getClassFields() == null ? -1 : FieldDefinitionListUtil.getFieldIndex(getClassFields().getFields(), name);
	}

	public RecordDefinition.ClassFields getClassFields()
	{
		return classFields;
	}

	public RecordDefinition.InstanceFields getInstanceFields()
	{
		return instanceFields;
	}

	public RecordDefinition.NamedViews getNamedViews()
	{
		return namedViews;
	}

	public RecordDefinition.ReadOnlyFields getReadOnlyFields()
	{
		return readOnlyFields;
	}

	public Superclass getSuperclass()
	{
		return superclass;
	}

	/**
	 * Makes the definition ready for use after it was read or changed, with the initialiser of its
	 * kind.
	 * @throws InitialisationException when something it names cannot be found
	 */
	public void initialise() throws InitialisationException
	{
		// A fresh initialiser is built on every call, so no state is kept between initialisations.
		new RecordDefinitionInitialiser().initialise(this);
	}

	public void setClassFields(ClassFields value)
	{
		// Stores the holder without setting its owner; use the ClassFields(RecordDefinition)
		// constructor when an owner is wanted.
		this.classFields = value;
	}

	public void setInstanceFields(RecordDefinition.InstanceFields value)
	{
		this.instanceFields = value;
	}

	public void setReadOnlyFields(RecordDefinition.ReadOnlyFields value)
	{
		this.readOnlyFields = value;
	}

	public void setSuperclass(Superclass value)
	{
		this.superclass = value;
	}
}
