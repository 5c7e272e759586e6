package com.norlabex.common.util.dynamicResource;

import java.io.Serializable;

/**
 * Keeps dynamic request parameters of a session under ids, so that a request URL can carry the id
 * alone.
 */
public interface IDynamicRequestParameterStore extends Serializable {

	int addDynamicRequestParameters(DynamicRequestParameters parameters);

	DynamicRequestParameters getDynamicRequestParameters(int id);
}
