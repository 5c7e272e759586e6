/*
 * COPY_RECORD copies each field of the record in parameter 1 into the record in parameter 0, by
 * field name. A failed assignment stops the copy with a TplException naming the field, and fields
 * copied before it stay assigned.
 */
package com.norlabex.pk.tpl.functions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IRecordDictionaryValue;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Iterator;

/**
 * A class to extend CallStatement to implement the
 * "COPY_RECORD" function. 
*/
public class CopyRecord extends CallStatement 
{

	public CopyRecord() 
	{
		super("COPY_RECORD");
	}

	@Override
	public void execute(ITplContext context) throws TplException 
	{
		Dictionary dictionary = context.getDictionary();

		IRecordDictionaryValue targetValue = getParamAsRecordDictionaryValue(context, 0);
		IRecordDictionaryValue sourceValue = getParamAsRecordDictionaryValue(context, 1);
		
		// The loop is driven by the source's field names, so target fields the source lacks are
		// left untouched.
		for (Iterator fieldNames = sourceValue.getFieldNames(dictionary); fieldNames.hasNext(); ) {
			String fieldName = (String) fieldNames.next();
			DictionaryValue dictionaryValue = sourceValue.getValue(dictionary, fieldName);
			try {
				targetValue.setFieldToValue(dictionaryValue, fieldName, context);
			} catch (EcmaScriptException e) {
				throw new TplException("Could not copy record: failed to assign field " + fieldName, e);
			}
		}
	}

    private IRecordDictionaryValue getParamAsRecordDictionaryValue(ITplContext context, int paramIndex)
		throws TplException {

		// Index 0 is the target and index 1 the source, as called from execute.
		IValue param = (IValue)m_params.get(paramIndex);
		return param.getRecordDictionaryValue(context);
	}
}
