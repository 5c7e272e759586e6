/*
 * Binds a possibly dotted component name to a monitored property by walking record-valued
 * properties from a starting record prototype, leaving rdp at the record that holds the last
 * segment and mp at that segment's property. The factory sends names whose first dot-separated
 * segment equals the dictionary type name to the global dictionary instead. Modification numbers
 * gathered during the walk let hasChanged report later changes, and formatting and record lookup
 * use only the last segment.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.Format;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.pk.tpl.ecmas.GtDictionary;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Bound reference to a (possibly dotted) field within a record.
 */
public class FieldInRecordReference implements Serializable, IBoundFieldReference
{
  private static final long serialVersionUID = -6559289494761076267L;

  private MonitoredProperty mp = null;
  private int bindModificationNumber = 0;
  private String componentNameRFR = null;
  private RecordDefinitionPrototype rdp;

  /**
   * @return a dictionary reference for dictionary components, otherwise a field reference
   */
  public static IBoundFieldReference createFieldInRecordReference
    (
     String componentName,
     RecordDefinitionPrototype rdp,
     ITplScopingContext scopingContext
    )
  {
    if (componentName != null)
    {
      String gtDictName = GtDictionary.getTypename();
      if (componentName.startsWith(gtDictName))
      {
        // The split is on a literal dot, and the first segment must match exactly, so a name that
        // merely starts with the dictionary name falls through to a plain field reference.
        String[] comps = componentName.split("\\.");
        if (comps.length > 1 && 
            comps[0].equals(gtDictName))
        {
          IEcmascriptInterpreter gte = rdp.getGtEvaluator();
          GtDictionary gtd = (GtDictionary) 
            gte.lookupGlobal(gtDictName, gtDictName.hashCode());
          return gtd.getBoundReference(comps, scopingContext);
        }
      }
    }

    return new FieldInRecordReference(componentName, rdp);
  }

  /**
   * Resolves the dotted field name, leaving rdp at the record holding the last field.
   */
  private FieldInRecordReference(String fieldName, RecordDefinitionPrototype rdp)
  {
    this.rdp = rdp;
    componentNameRFR = fieldName;
    if (fieldName != null && !fieldName.equals("") && rdp != null)
    {
      StringTokenizer st = new StringTokenizer(fieldName, ".");
      boolean allGood = true;
      // Each token is looked up in the current record; if more tokens follow, the property must
      // hold a record, which becomes the new rdp, otherwise mp is cleared and the walk stops. For
      // "a.b.c", rdp moves to a's record, then b's, and mp ends at c.
      do
      {
        String endName = st.nextToken();
        mp = this.rdp.findInstanceOrStaticMonitoredProperty(endName);
        allGood = st.hasMoreTokens();
        if (allGood)
        {
          if ((mp != null) && (mp.getValue() instanceof RecordDefinitionPrototype))
          {
            // leaf is the record that we want to save a reference to
            this.rdp = (RecordDefinitionPrototype)mp.getValue();
            // Keeps the highest modification number of the intermediate record properties along
            // the path.
            if (mp.getModificationNumber() > bindModificationNumber)
            {
              bindModificationNumber = mp.getModificationNumber();
            }
          }
          else
          {
            mp = null;
            allGood = false;
          }
        }
      } while (allGood);
      // Changes inside the final field's value also count toward the bound modification number.
      if ((mp != null) && (bindModificationNumber < mp.getChildModificationNumber()))
      {
        bindModificationNumber = mp.getChildModificationNumber();
      }
    }
  }

  /**
   * @param mn
   * @return boolean
   */
  public boolean hasChanged(int mn)
  {
    // An unresolved reference never reports a change.
    if (mp == null)
      return false;
    else return(bindModificationNumber > mn);
  }

  /**
   * @return the componentName
   */
  public String getComponentName()
  {
    return componentNameRFR;
  }

  /**
   * @return String
   */
  public String getFormattedValue(Format format, IFormatContext formatContext,
      String formLocale)
  {
    String fieldName = getRecordFieldName();
    // Falls back to the bound record when no prototype reachable from it is found declaring the
    // field.
    RecordDefinitionPrototype thePrototype = rdp.findPrototypeWithField(fieldName);
    if (thePrototype == null) thePrototype = rdp;
    String formattedString;

    if (format != null)
      formattedString = thePrototype.applyFormat(format,fieldName, formatContext);
    else
      formattedString = thePrototype.getFormattedVariable(fieldName, formLocale, formatContext);

    return formattedString;
  }

  /**
   * @param name
   * @return the record holding the named field, or null
   */
  public IRecord findRecord(String name)
  {
    RecordDefinitionPrototype thePrototype = rdp.findPrototypeWithField(name);
    IRecord irecord = null;
    if (thePrototype != null)
    {
      // A class-level property lives on the constructor, so the constructor is returned as the
      // record instead of the prototype.
      boolean isClassField = mp instanceof RecordDefinitionConstructor.MonitoredClassProperty;
      if (isClassField)
      {
        irecord = thePrototype.getConstructor();
      }
      else
      {
        irecord = thePrototype;
      }
    }
    return irecord;
  }

  /**
   * @return String
   */
  public String getRecordFieldName()
  {
    String name = getComponentName();
    // For "a.b.c" this yields "c"; a null component name would throw here.
    int dotIndex = name.lastIndexOf(".");
    if (dotIndex != -1)
    {
      name = name.substring(dotIndex + 1);
    }
    return name;
  }

  /**
   * @return ESValue
   */
  public ESValue getValue()
  {
    // Throws a NullPointerException when isValid() is false.
    return mp.getValue();
  }

  public boolean isValid()
  {
    return mp != null;
  }

  public boolean isDataModifier()
  {
    return false;
  }
}
