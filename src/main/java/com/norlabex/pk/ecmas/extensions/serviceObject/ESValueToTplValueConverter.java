/*
 * Wraps an ECMAScript value in a tpl DictionaryValue whose kind is picked by the exact class of a
 * field definition. The constructor fills a per-converter map from field class to a prototype
 * value. Each conversion then clones the matching prototype and sets the value on the clone.
 */
package com.norlabex.pk.ecmas.extensions.serviceObject;

import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.DecimalField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.pk.tpl.dictionary.DateDictionaryValue;
import com.norlabex.pk.tpl.dictionary.DecimalDictionaryValue;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IntegerDictionaryValue;
import com.norlabex.pk.tpl.dictionary.NumberDictionaryValue;
import com.norlabex.pk.tpl.dictionary.StringDictionaryValue;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts ECMAScript values to tpl dictionary values, chosen by the class of the field definition
 */
public class ESValueToTplValueConverter {

	/**
	 * The map is keyed by exact Class, so a subclass of a registered field class finds no entry.
	 */
	private Map s_typeConversionMap = new HashMap();

	
	/**
	 * These prototypes are static and shared by every converter, which is why each conversion
	 * clones before setting a value.
	 */
	private final static StringDictionaryValue s_stringDictionaryValue = new StringDictionaryValue();
    private final static IntegerDictionaryValue s_integerDictionaryValue = new IntegerDictionaryValue();
	private final static DateDictionaryValue s_dateDictionaryValue = new DateDictionaryValue();
	private final static NumberDictionaryValue s_numberDictionaryValue = new NumberDictionaryValue();

	public ESValueToTplValueConverter(ITplContext context) {
		Dictionary dictionary = context.getDictionary();
		
		s_typeConversionMap.put(StringField.class, s_stringDictionaryValue);
		s_typeConversionMap.put(IntegerField.class, s_integerDictionaryValue);
		// The decimal prototype is built per converter because it is bound to this context's
		// dictionary.
		s_typeConversionMap.put(DecimalField.class, new DecimalDictionaryValue(dictionary));
		s_typeConversionMap.put(DateField.class, s_dateDictionaryValue);
		s_typeConversionMap.put(NumberField.class, s_numberDictionaryValue);
	}
	
	/**
	 * @return The tpl dictionary value the contain the es value
	 */
	public DictionaryValue eSValueToTplValue(ESValue esValue, FieldDefinition fieldDef) throws TplException {

		final DictionaryValue prototypeValue = (DictionaryValue) s_typeConversionMap.get(fieldDef.getClass());
		// Cloning keeps setESValue off the shared prototype, because setting it directly would
		// carry one call's value into the next.
		final DictionaryValue value = (DictionaryValue) prototypeValue.clone();
		
        value.setESValue(esValue);
		
		return value;
	}
}
