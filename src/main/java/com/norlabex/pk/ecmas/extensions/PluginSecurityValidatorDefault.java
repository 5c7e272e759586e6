/*
 * Validator that allows every plugin to run in any structure and process.
 */
package com.norlabex.pk.ecmas.extensions;

public class PluginSecurityValidatorDefault implements IPluginSecurityValidator
{

    @Override
    public boolean canRun(String pluginStructure, String process)
    {
        return true;
    }

}
