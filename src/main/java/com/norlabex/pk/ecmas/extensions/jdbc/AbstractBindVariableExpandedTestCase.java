/*
 * Base class for jMock test cases of the bind variable expanders, with helpers that turn integer
 * type codes into SQLType objects and wrap one column, value and type code in a single-element
 * BindVar array.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.SQLType;

import org.jmock.MockObjectTestCase;

public abstract class AbstractBindVariableExpandedTestCase extends MockObjectTestCase {

  protected SQLType newSQLType(int type){
    SQLType sqlType = new SQLType();
    sqlType.setType(type);
    return sqlType;
  }
  
  protected SQLType[] newSQLTypes(int... types) {
    SQLType[] sqlTypes = new SQLType[types.length];
    for (int i = 0; i < types.length; i++) {
      sqlTypes[i] = newSQLType(types[i]);
    }
    return sqlTypes;
  }
  
  protected BindVar[] bindVars(String columnName, ESValue value, int sqlType) {
    return new BindVar[] { new BindVar(columnName, value, newSQLType(sqlType)) }; 
  }

}
