package com.norlabex.pk.ecmas.extensions;

import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

/**
 * This marker interface identifies those objects that provide
 * their own queue for event processing.
 */
public interface IDeferredEventProcessor {

	/**
	 * The process that owns this object's event queue.
	 */
	IEcmascriptProcess getProcess();
}
