package com.norlabex.j2ee.comms;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Builds JNDI contexts in three layers. Per-container defaults come first, then any non-empty
 * kernel.rmi.* system properties, then an optional explicit host and port.
 */
public class InitialContextFactory
        implements IInitialContextFactory {

    /**
     * Maps container name to its Properties. Built once at class load and never modified
     * afterwards.
     */
    private static final Map containerDefaults = createContainerDefaults();

    private static IInitialContextFactory instance = null;

    /**
     *
     * @return an existing, or creates a new initial context factory
     */
    public static synchronized IInitialContextFactory getInstance() {
        if (instance == null) {
            instance = new InitialContextFactory();
        }
        return instance;
    }

    /** Unset the object to ensure clean test conditions when appropriate */
    public static synchronized void unsetInstance() {
        instance = null;
    }

    /** Replaces the instance and returns the previous one; meant for testing */
    public static synchronized IInitialContextFactory setTestInstance(IInitialContextFactory newInstance) {
        IInitialContextFactory oldInstance = instance;
        instance = newInstance;
        return oldInstance;
    }

    /**
     * Creates the default initial context implied by the system properties
     * at present available to the system
     */
    @Override
    public Context createInitialContext()
            throws NamingException {
        // A null host means the provider URL is used as configured.
        return createInitialContext(null, null);
    }

    /**
     * Override certain properties of the default
     * initial context implied by the system properties
     */
    @Override
    public Context createInitialContext(String host, String port)
            throws NamingException {

        Properties properties = getContextProperties();

        ShipsLog.out.asTrace("KEY", "Creating initial context");

        // The port only takes effect together with a host. It is ignored when host is null.
        if (host != null) {
            overrideURLHostPort(properties, host, port);
        }

        return constructInitialContext(properties);
    }

    /**
     * Override the host name and port in the URL configured
     * to access the name server
     *
     * @param properties
     * @param overridingHost
     * @param port
     */
    private void overrideURLHostPort(Properties properties,
                                     String overridingHost,
                                     String port) {
        String url = properties.getProperty(Context.PROVIDER_URL);
        String protocol = getProtocolFromUrl(url);

        StringBuilder buff = new StringBuilder(protocol);
        buff.append("://");
        buff.append(overridingHost);
        buff.append(':');
        buff.append(port);

        properties.put(Context.PROVIDER_URL, buff.toString());
    }

    protected static String getProtocolFromUrl(String unTrimmedURL) {
        // Configure default protocol
        String protocol = "rmi";
        String url = unTrimmedURL.trim();
        int protocolEnd = url.indexOf("://");
        if (protocolEnd != -1) {
            protocol = url.substring(0, protocolEnd);
        }
        return protocol;
    }

    /**
     * Factory method called by createInitialContext as the last step.
     */
    protected Context constructInitialContext(Properties properties)
            throws NamingException {
        return new InitialContext(properties);
    }

    /**
     * Create the properties needed to appropriately instantiate the container,
     * starting from the defaults of the configured container.
     */
    private Properties getContextProperties() {
        Properties properties = new Properties();
        // kernel.j2ee.container must be jboss, websphere, sunone or weblogic. Any other value
        // gives null defaults, and putAll then throws NullPointerException.
        String container = SystemProperties.getValue("kernel.j2ee.container");

        Properties defaults = getContainerDefaults(container);

        // Copied into a fresh Properties so that overrides never change the shared static
        // defaults.
        properties.putAll(defaults);

        applyOverrides(properties);
        return properties;
    }

    /**
     * Override the default properties with any system properties that are not empty.
     */
    private void applyOverrides(Properties properties) {
        applyOverride(properties,
                      Context.INITIAL_CONTEXT_FACTORY,
                      "kernel.rmi.initial.context.factory");
        applyOverride(properties,
                      Context.PROVIDER_URL,
                      "kernel.rmi.provider.url");
        applyOverride(properties,
                      Context.URL_PKG_PREFIXES,
                      "kernel.rmi.url.pkg.prefixes");
    }

    private void applyOverride(Properties properties,
                               String contextPropertyName,
                               String systemPropertyName) {
        String systemPropertyValue = SystemProperties.getValue(systemPropertyName);
        // Unset or empty system properties leave the container default in place.
        if (systemPropertyValue != null && !systemPropertyValue.equals("")) {
            properties.put(contextPropertyName, systemPropertyValue);
        }
    }

    private static Map createContainerDefaults() {
        Map defaults = new HashMap();
        // These provider URLs are samples, normally replaced through kernel.rmi.provider.url or an
        // explicit host and port.
        addContainerDefaults(defaults, "jboss", "com.sun.jndi.rmi.registry.RegistryContextFactory",
                             "rmi://localhost:1975");
        addContainerDefaults(defaults, "websphere", "com.sun.jndi.cosnaming.CNCtxFactory",
                             "iiop://localhost:2222");
        addContainerDefaults(defaults, "sunone", "com.sun.jndi.cosnaming.CNCtxFactory",
                             "iiop://localhost:900");
        addContainerDefaults(defaults, "weblogic", "weblogic.jndi.WLInitialContextFactory",
                             "t3://localhost:7001");
        return defaults;
    }

    private static void addContainerDefaults(Map defaults, String container,
                                             String factoryClass, String sampleProviderUrl) {
        Properties settings = new Properties();
        settings.put(Context.INITIAL_CONTEXT_FACTORY, factoryClass);
        settings.put(Context.PROVIDER_URL, sampleProviderUrl);
        settings.put(Context.URL_PKG_PREFIXES, "");
        defaults.put(container, settings);
    }

    private static Properties getContainerDefaults(String container) {
        return (Properties)containerDefaults.get(container);
    }
}
