package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.ProcessDefinition;

/** 
 * Marks types that may be able to give up
 * process definition information.
 */
public interface IHaveProcessDefinition {
	/**
	 * Implementations may return null when no definition is available.
	 */
	ProcessDefinition getProcessDefinition();
}
