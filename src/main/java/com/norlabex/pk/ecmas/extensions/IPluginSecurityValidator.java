package com.norlabex.pk.ecmas.extensions;

/**
 * methods to tell if you can do something
 */
public interface IPluginSecurityValidator {
	/**
	 * return true if this user can run this plugin.
	 * @param pluginUrl the plugin to run
	 * @param sessionInfo the session of the user
	 * @return true if the plugin may be run
	 */
	public boolean canRun(String pluginUrl, String sessionInfo);
}
