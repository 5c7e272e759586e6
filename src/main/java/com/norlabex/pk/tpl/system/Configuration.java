/*
 * Reads the TPL loop limit and default package name from the shared SystemProperties singleton on
 * every call, caching nothing.
 */
package com.norlabex.pk.tpl.system;

import com.norlabex.systemProperties.SystemProperties;

public class Configuration implements IConfiguration {

	public int getMaxLoops() {
		return SystemProperties.getInstance().getValueAsInt("kernel.tpl.maxloops");
	}

	public String getTplPackage() {
		return SystemProperties.getInstance().getValue("kernel.tpl.package");
	}

}
