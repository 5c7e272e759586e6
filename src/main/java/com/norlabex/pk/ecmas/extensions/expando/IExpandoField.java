/*
 * Read-only view of one expando field: its name, database column, kernel and database SQL types, a
 * printable type string and a FieldDefinition built from them.
 */
package com.norlabex.pk.ecmas.extensions.expando;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.SQLType;
import com.norlabex.schemaConvertor.sqlType.SqlType;

public abstract interface IExpandoField
{
  public abstract String typeString();
  
  public abstract FieldDefinition getFieldDefinition();
  
  public abstract SQLType getType();
  
  public abstract SqlType getDBType();
  
  public abstract String getDBColumnName();
  
  public abstract String getFieldName();
}
