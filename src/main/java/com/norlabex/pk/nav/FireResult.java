/*
 * Outcome of firing an event: next node to run, and a handled flag.
 */
package com.norlabex.pk.nav;

class FireResult {
	public ProcessTreeNode process_to_run;
	public boolean internally_actioned;
}
