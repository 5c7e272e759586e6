/*
 * Holds one expando field's name, database column name and its kernel and database SQL types, all
 * fixed at construction, and derives from them a printable type string and a FieldDefinition.
 */
package com.norlabex.pk.ecmas.extensions.expando;

import com.norlabex.common.bpd.base.BooleanField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.SQLType;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.pk.ecmas.extensions.jdbc.DBTypeMapper;
import com.norlabex.schemaConvertor.sqlType.SqlType;

public class ExpandoField
  implements IExpandoField
{
  protected final String fieldName;
  private final String databaseColumnName;
  protected final SQLType kernelType;
  private final SqlType databaseType;
  
  public ExpandoField(String fieldName, String dbColumnName, SQLType kernelType, SqlType databaseType)
  {
    this.fieldName = fieldName;
    this.kernelType = kernelType;
    this.databaseType = databaseType;
    this.databaseColumnName = dbColumnName;
  }
  
  public String typeString()
  {
    // The size is appended in parentheses only when it is non-zero: if the type code maps to "X"
    // and the size is 40, the result is "X(40)", while size 0 gives just "X".
    String type = SQLType.getStringEnumForType(kernelType.getType());
    if (kernelType.getSize() != 0) {
      return type + "(" + kernelType.getSize() + ")";
    }
    return type;
  }
  
  public FieldDefinition getFieldDefinition()
  {
    FieldDefinition field = null;
    // Type codes 3 and 22 get a new BooleanField or StringField directly; any other code is mapped
    // by DBTypeMapper, and the field name is then set on whichever definition results.
    if (this.kernelType.getType() == 3) {
      field = new BooleanField();
    } else if (this.kernelType.getType() == 22) {
      field = new StringField();
    } else {
      field = DBTypeMapper.getFieldDefinitionFromSQLType(this.kernelType);
    }
    field.setName(this.fieldName);
    return field;
  }
  
  public SQLType getType()
  {
    return this.kernelType;
  }
  
  public SqlType getDBType()
  {
    return this.databaseType;
  }
  
  public String getDBColumnName()
  {
    return this.databaseColumnName;
  }
  
  public String getFieldName()
  {
    return this.fieldName;
  }
}
