/*
 * Replaces a script null with an empty value that fits the field's type before the value goes to a
 * service object. Any other value passes through unchanged.
 */
package com.norlabex.pk.tpl.util;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FloatField;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.StringField;

public class ServiceObjectValues
{
	
	public static ESValue processValueForServiceObject(FieldDefinition type, ESValue value)
	{
		ESValue retVal = value;
		// This is an identity check against the shared ESNull.theNull instance.
		if (value == ESNull.theNull)
		{
			retVal = createEmptyValueForParameter(type);
			
		}

		return retVal;
	}

	private static ESValue createEmptyValueForParameter(FieldDefinition type)
	{
		ESValue retVal = null;
		
		if (type instanceof StringField)
		{
			retVal = new ESString("");
		}
		else if (type instanceof IntegerField || type instanceof NumberField || type instanceof FloatField)
		{
			retVal = ESNumber.valueOf(0L);
		}
		
		// Field types other than string and the three numeric kinds yield null.
		return retVal;
	}
	
	
}
