/*
 * Maps a stored procedure parameter to an integer type code by passing the numeric type of its
 * parameter type through a fixed switch table.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

import com.norlabex.common.bpd.base.RemoteParameter;
import com.norlabex.common.bpd.base.StoredProcedureParameter;

class StoredProcedureTypeResolver implements RemoteParameterTypeResolver {

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.dataAdapter.model.RemoteParameterTypeResolver#getType(com.norlabex.common.bpd.base.RemoteParameter)
	 */
	public int getType(RemoteParameter parameter) {
		// The cast expects a StoredProcedureParameter, so any other RemoteParameter throws
		// ClassCastException here.
		StoredProcedureParameter spParameter = (StoredProcedureParameter)parameter;
		int sqlTypeCode = spParameter.getParameterType().getType();
		// Several source codes share one result, and any code not listed falls through to 0.
		switch (sqlTypeCode) {
		case 0:
		case 5:
			return 2;
		case 2:
			return 1;
		case 3:
		case 10:
		case 19:
		case 27:
		case 28:
			return 5;
		case 4:
		case 15:
		case 16:
			return 6;
		case 6:
		case 7:
		case 13:
			return 3;
		case 8:
		case 11:
		case 14:
		case 17:
			return 4;
		case 20:
			return 7;
		}
		return 0;
	}
}
