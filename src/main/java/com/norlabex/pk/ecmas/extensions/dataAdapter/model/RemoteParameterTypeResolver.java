package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

import com.norlabex.common.bpd.base.RemoteParameter;

/**
 * Strategy for resolving the type code of a remote parameter.
 */
interface RemoteParameterTypeResolver {
	/**
	 * Returns an integer type code. Both implementations return 0 when no mapping exists.
	 */
	public int getType(RemoteParameter parameter);
}
