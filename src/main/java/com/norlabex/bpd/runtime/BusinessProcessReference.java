package com.norlabex.bpd.runtime;

import java.io.Serializable;

/**
 * What a session keeps in its session data (under "##INTERNAL_PROPERTY##BUSINESSPROCESS") to stay
 * on the loaded application it started with. The application itself is not serialised with the
 * session; after a move the session finds it again by its release name.
 */
public class BusinessProcessReference implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient BusinessProcess businessProcess;
	private final String releaseName;

	public BusinessProcessReference(BusinessProcess businessProcess) {
		this.businessProcess = businessProcess;
		this.releaseName = businessProcess == null ? null : businessProcess.getReleaseName();
	}

	public BusinessProcess getBusinessProcess() {
		if (businessProcess == null && releaseName != null) {
			businessProcess = BusinessProcess.getLoadedRelease(releaseName);
		}
		return businessProcess;
	}

	public String getReleaseName() {
		return releaseName;
	}
}
