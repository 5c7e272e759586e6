/*
 * Describes an expando field that refers to another entity instead of holding a plain SQL value,
 * turning its name, entity interface name and optional script getter and setter texts into an
 * ObjectField definition.
 */
package com.norlabex.pk.ecmas.extensions.expando;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.GetterProcedure;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.SetterProcedure;
import com.norlabex.common.bpd.base.TypeDefinitionReference;

public class ExpandoEntityField
  extends ExpandoField
  implements IExpandoField
{
  private String getterFunc = null;
  private String setterFunc = null;
  private String entityInterfaceName = null;
  
  public ExpandoEntityField(String fieldName, String dbColumnName, String entityInterfaceName, String getterFunc, String setterFunc)
  {
    // No kernel or database type is passed, so getType and getDBType return null for this kind of
    // field.
    super(fieldName, dbColumnName, null, null);
    this.getterFunc = getterFunc;
    this.setterFunc = setterFunc;
    this.entityInterfaceName = entityInterfaceName;
  }
  
  public FieldDefinition getFieldDefinition()
  {
    FieldDefinition field = null;
    
    ObjectField objectField = new ObjectField();
    objectField.setName(this.fieldName);
    
    TypeDefinitionReference typeDefRef = new TypeDefinitionReference();
    typeDefRef.setName(this.entityInterfaceName);
    
    objectField.setTypeDefinition(typeDefRef);
    // Getter and setter procedures are attached only when their text is non-null; each is named
    // after the field plus a suffix, so a field "owner" gets "owner%Getter" and "owner%Setter".
    if (this.getterFunc != null) {
      GetterProcedure getter = new GetterProcedure();
      getter.setLanguage(0);
      getter.setName(this.fieldName + "%Getter");
      getter.setText(this.getterFunc);
      objectField.setGetter(getter);
    }
    if (this.setterFunc != null) {
      SetterProcedure setter = new SetterProcedure();
      setter.setLanguage(0);
      setter.setName(this.fieldName + "%Setter");
      setter.setText(this.setterFunc);
      objectField.setSetter(setter);
    }
    field = objectField;
    
    return field;
  }
}
