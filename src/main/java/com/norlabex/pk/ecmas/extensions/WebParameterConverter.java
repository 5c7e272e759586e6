package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.FieldDefinition;

public class WebParameterConverter implements IWebParameterConverter
{
  public WebParameterConverter()
  {
  }

  /**
   * Resolves the provided parameter string into an ESValue for EventPrototypes to use
   * @param parameterString the parameter string
   * @param event the event converting the value
   * @param field the field the value is for
   * @return the converted value
   */
  public ESValue convertParameter(String parameterString, EventDefinitionPrototype event, FieldDefinition field)
  {
    // "?null", "?undefined" and "?NaN" map to the script's special values. Anything else has each
    // "??" collapsed to "?", so "??null" arrives as the literal text "?null".
    if (parameterString.equals("?null"))//$NON-LOCALISED$
      return ESNull.theNull;
    else if (parameterString.equals("?undefined"))//$NON-LOCALISED$
      return ESUndefined.theUndefined;
    else if (parameterString.equals("?NaN"))//$NON-LOCALISED$
      return ESNumber.valueOf(Double.NaN);
    else
    {
      return event.convertStringForVariable(field, parameterString.replaceAll("\\?\\?", "\\?"), "");//$NON-LOCALISED$ //$NON-LOCALISED$
    }
  }
}
