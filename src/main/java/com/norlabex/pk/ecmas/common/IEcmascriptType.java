package com.norlabex.pk.ecmas.common;

import com.norlabex.common.bpd.base.TypeDefinition;

/**
 * A value made by the interpreter from a type definition of the business process model.
 */
public interface IEcmascriptType {

	/**
	 * @return the definition this value was made from, or null for values without one.
	 */
	TypeDefinition getTypeDefinition();
}
