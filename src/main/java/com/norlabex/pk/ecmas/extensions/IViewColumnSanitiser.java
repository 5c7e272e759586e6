package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.bpd.base.ListColumn;

/**
 * for now an interface that validates view strings
 */
public interface IViewColumnSanitiser {
	/**
	 * The column is passed so sanitising can depend on its definition.
	 */
	String sanitiseString(String toSanitize, ListColumn col);
}
