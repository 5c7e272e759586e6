package com.norlabex.common.repository;

/**
 * The life cycle of a release jar in the kernel.
 */
public enum ReleaseStatus {
	LOADING, LOADED, FAILED, PENDING_UNLOAD, UNLOADING
}
