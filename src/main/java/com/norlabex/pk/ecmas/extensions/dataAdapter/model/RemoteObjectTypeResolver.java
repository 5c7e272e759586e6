/*
 * Maps a remote parameter to an integer type code, chosen only by the class of the parameter's
 * field definition, as one strategy behind RemoteParameterTypeResolver.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

import com.norlabex.common.bpd.base.CharacterField;
import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.DecimalField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.RemoteParameter;
import com.norlabex.common.bpd.base.StringField;

class RemoteObjectTypeResolver implements RemoteParameterTypeResolver {

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.dataAdapter.model.RemoteParameterTypeResolver#getType(com.norlabex.common.bpd.base.RemoteParameter)
	 */
	public int getType(RemoteParameter parameter) {
		FieldDefinition field = parameter.getValue();
		// String and character fields share one code, as do decimal and number fields; a null
		// value fails every instanceof test.
		if (field instanceof StringField || field instanceof CharacterField)
			return 5;
		else if (field instanceof DecimalField || field instanceof NumberField)
			return 2;
		else if (field instanceof IntegerField)
			return 4;
		else if (field instanceof DateField)
			return 6;

		// Any other field class, or a null value, ends here with 0.
		return 0;
	}
}
