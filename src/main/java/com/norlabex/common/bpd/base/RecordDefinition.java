package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.base.util.FieldDefinitionListUtil;
import org.w3c.dom.Node;

/**
 * Definition element <code>RecordDefinition</code> of the business process model.
 */
public class RecordDefinition extends TypeDefinition
{
	public static final int esIMcreateFieldHash = "createField".hashCode();
	public static final int esIMgetModifiedStatusHash = "getModifiedStatus".hashCode();
	public static final int esIMparseHash = "parse".hashCode();
	public static final int esIMparseStrictHash = "parseStrict".hashCode();
	public static final int esIMresetModifiedStatusHash = "resetModifiedStatus".hashCode();
	public static final int esIMundefineFieldsHash = "undefineFields".hashCode();

	public Object FieldDefinitionListUtil;
	private RecordDefinition.InstanceFields instanceFields;
	private Object namedViews;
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
		super(node, converter);
	}

	public static class ClassFields
	{
		private RecordDefinition owner;
		private FieldDefinition[] fields;
		private int numberFields;

		public ClassFields()
		{
		}

		public ClassFields(RecordDefinition owner)
		{
			this.owner = owner;
		}

		public FieldDefinition getField(int index)
		{
			return fields[index];
		}

		public FieldDefinition[] getFields()
		{
			return fields;
		}

		public int getNumberFields()
		{
			return numberFields;
		}

		public void setFields(FieldDefinition[] value)
		{
			this.fields = value;
		}
	}

	public class InstanceFields
	{
		public Object FieldDefinitionListUtil;
		private FieldDefinition[] fields;
		private int numberFields;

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
			return FieldDefinitionListUtil.getFieldIndex(fields, name);
		}

		public FieldDefinition[] getFields()
		{
			return fields;
		}

		public int getNumberFields()
		{
			return numberFields;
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
		return false;
	}

	/**
	 * @return the index of the instance field of that name, or -1
	 */
	public int findInstanceAttributeIndex(String name)
	{
		return instanceFields == null ? -1 : instanceFields.getFieldIndexByName(name);
	}

	/**
	 * @return the index of the class field of that name, or -1
	 */
	public int findTypeAttributeIndex(String name)
	{
		return getClassFields() == null ? -1 : FieldDefinitionListUtil.getFieldIndex(getClassFields().getFields(), name);
	}

	public Object getNamedViews()
	{
		return namedViews;
	}

	public RecordDefinition.ReadOnlyFields getReadOnlyFields()
	{
		return readOnlyFields;
	}

	public void setInstanceFields(RecordDefinition.InstanceFields value)
	{
		this.instanceFields = value;
	}

	public void setSuperclass(Superclass value)
	{
		this.superclass = value;
	}
}
