/*
 * Immutable holder pairing a column name and a script value with the SQL type used to bind it. The
 * constructors differ only in how the type is found: given directly, or resolved by DBTypeMapper
 * from table objects, a field definition, or a database object and index.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.DatabaseObject;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.SQLType;

import java.sql.SQLException;

/**
 * A simple container of bind name and value
 */
public class BindVar {
    public String getFieldName() {
        return fieldName;
    }

    public ESValue getValue() {
        return value;
    }

    public SQLType getType() {
        return type;
    }

    private final String fieldName;
    private final ESValue value;
    private final SQLType type;
    
    public BindVar(String fieldName, ESValue value, DatabaseObject[] tables) throws SQLException {
        this.fieldName = fieldName;
        this.value = value;
        type = DBTypeMapper.getSQLType(fieldName, value, tables);
    }
    
    /**
     * A null field definition is allowed here and gives a null field name; it is still passed to
     * DBTypeMapper.
     */
    public BindVar(FieldDefinition fieldDef, ESValue value) throws SQLException{
      if(fieldDef == null)
          this.fieldName = null;
      else
          this.fieldName = fieldDef.getName();
      this.value = value;
      
      type = DBTypeMapper.getSQLType(fieldDef, value, false);
    }
      
    
    /**
     * Unlike the constructor above, fieldDef must not be null, since its name is read directly.
     */
    public BindVar(FieldDefinition fieldDef, ESValue value, DatabaseObject databaseObject, int index) {
        this.fieldName = fieldDef.getName();
        this.value = value;
        this.type = DBTypeMapper.getSqlType(fieldDef, databaseObject, index);
    }
 
    public BindVar(String fieldName, ESValue value, SQLType type ) {
        this.fieldName = fieldName;
        this.value = value;
        this.type = type;
    }
}
