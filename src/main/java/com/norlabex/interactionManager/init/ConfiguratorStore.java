package com.norlabex.interactionManager.init;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.providers.configurator.IChannelProviderConfigurator;
import com.norlabex.systemProperties.ISystemProperties;
import com.norlabex.systemProperties.SystemProperties;

/**
 * Stores the desktop settings and configuration settings configurators and
 * is the way to get those references.
 */
public class ConfiguratorStore
{

    private static final String SYS_PROPERTIES_BASE_TELEPHONY = "interactionManager.providers.telephony";

    public static final String CONFIGURATOR_CLASS_PROP_NAME = SYS_PROPERTIES_BASE_TELEPHONY + ".configuratorClass";
    public static final String CONFIG_OPTIONS_PROP_NAME = SYS_PROPERTIES_BASE_TELEPHONY + ".configOptions";
    public static final String DESKTOP_OPTIONS_PROP_NAME = SYS_PROPERTIES_BASE_TELEPHONY + ".desktopOptions";

    private static IChannelProviderConfigurator desktopSettingsConfig;
    private static IChannelProviderConfigurator configSettingsConfig;

    private ConfiguratorStore()
    {
        // prevents instantiation
    }

    /**
     * The desktop configurator is created from the system properties by the
     * properties DESKTOP_OPTIONS_PROP_NAME and CONFIGURATOR_CLASS_PROP_NAME.
     * If creation fails the error is logged and null may be returned.
     * 
     * @return the desktop settings configurator.
     */
    public static synchronized IChannelProviderConfigurator getDesktopConfigurator()
    {
        if (desktopSettingsConfig == null)
        {
            try
            {
                ISystemProperties sysProps = SystemProperties.getInstance();
                // The field is set only after setOptions succeeds. If creation or setOptions
                // fails, the field stays null and the next call tries again.
                IChannelProviderConfigurator desktop = instantiateConfigurator(sysProps);
                desktop.setOptions(sysProps.getPropertyMap(DESKTOP_OPTIONS_PROP_NAME));
                desktopSettingsConfig = desktop;
            }
            catch (Exception e)
            {
                // The error is only logged
                logError(e);
            }

        }

        return desktopSettingsConfig;

    }

    /**
     * The configuration settings configurator is created from the system
     * properties by the properties CONFIG_OPTIONS_PROP_NAME and
     * CONFIGURATOR_CLASS_PROP_NAME. If creation fails the error is logged and
     * null may be returned.
     * 
     * @return the configuration settings configurator.
     */
    public static synchronized IChannelProviderConfigurator getConfigConfigurator()
    {
        if (configSettingsConfig == null)
        {
            try
            {
                ISystemProperties sysProps = SystemProperties.getInstance();
                IChannelProviderConfigurator config = instantiateConfigurator(sysProps);
                config.setOptions(sysProps.getPropertyMap(CONFIG_OPTIONS_PROP_NAME));
                configSettingsConfig = config;
            }
            catch (Exception e)
            {
                // The error is only logged
                logError(e);
            }
        }

        return configSettingsConfig;
    }

    private static void logError(Exception e)
    {
        // Only the localized message is logged, not the stack trace.
        ShipsLog.out.asError("Could not instantiate the configurator",e.getLocalizedMessage());
    }

    private static IChannelProviderConfigurator instantiateConfigurator(ISystemProperties sysProps)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        // Both configurators are built from the same class name but are separate instances with
        // different option maps. The class needs an accessible no-argument constructor. A missing
        // property makes Class.forName throw, which the callers catch and log.
        return (IChannelProviderConfigurator) Class.forName( sysProps.getValue(CONFIGURATOR_CLASS_PROP_NAME) )
                .newInstance();
    }

    /**
     * Clears both configurators so the next getter call creates them again. Unlike the getters,
     * this is not synchronized.
     */
    static void resetStore()
    {
        desktopSettingsConfig = null;
        configSettingsConfig = null;
    }

    /**
     * @param config the configuration settings configurator.
     */
    public static void setConfigConfigurator(IChannelProviderConfigurator config)
    {
        configSettingsConfig = config;
    }

    /**
     * @param desktop the desktop configurator
     */
    public static void setDesktopConfigurator(IChannelProviderConfigurator desktop)
    {
        desktopSettingsConfig = desktop;
    }

}
