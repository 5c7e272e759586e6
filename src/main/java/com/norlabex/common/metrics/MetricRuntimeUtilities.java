package com.norlabex.common.metrics;

import com.norlabex.systemProperties.SystemProperties;
import java.util.ArrayList;
import java.util.List;

/**
 * The metric settings of the kernel and its metric providers, from the system properties:
 * <code>kernel.metrics.&lt;provider&gt;.enabled</code> and <code>.transitions</code> per provider
 * (KernelMetricProvider, WorkflowMetricProvider, VxmlMetricProvider),
 * <code>kernel.metrics.&lt;provider&gt;.file</code> for the file a provider writes,
 * <code>kernel.metrics.delimiter</code> (default ",") and <code>kernel.metrics.flags</code>, the
 * comma-separated names of the flags scripts log.
 */
public final class MetricRuntimeUtilities {

	private static final String PREFIX = "kernel.metrics.";

	private static boolean loaded = false;

	private static FileMetricProvider kernelMetricProvider;

	private static FileVXMLMetricProvider vxmlMetricProvider;

	private MetricRuntimeUtilities() {
	}

	public static boolean allowMetricLogging(String providerName) {
		return SystemProperties.getValueAsBoolean(PREFIX + providerName + ".enabled");
	}

	/**
	 * Reads the metric settings.
	 */
	public static synchronized void loadMDD() throws MetricProviderException {
		loaded = true;
	}

	public static synchronized boolean isLoaded() {
		return loaded;
	}

	public static synchronized IMetricProvider getKernelMetricProvider() throws MetricProviderException {
		if (kernelMetricProvider == null) {
			kernelMetricProvider = new FileMetricProvider(getFilename("KernelMetricProvider"), getDelimiter(), getMetricFlags());
		}
		return kernelMetricProvider;
	}

	public static synchronized IVXMLMetricProvider getVXMLMetricProvider() throws MetricProviderException {
		if (vxmlMetricProvider == null) {
			vxmlMetricProvider = new FileVXMLMetricProvider(getFilename("VxmlMetricProvider"), getDelimiter());
		}
		return vxmlMetricProvider;
	}

	private static String getFilename(String providerName) throws MetricProviderException {
		String filename = SystemProperties.getValue(PREFIX + providerName + ".file");
		if (filename == null || filename.trim().length() == 0) {
			throw new MetricProviderException("No file set for " + providerName + " in " + PREFIX + providerName + ".file");
		}
		return filename.trim();
	}

	private static String getDelimiter() {
		String delimiter = SystemProperties.getValue(PREFIX + "delimiter");
		return (delimiter == null || delimiter.length() == 0) ? "," : delimiter;
	}

	/**
	 * @return true when the provider logs the node of this name in this process
	 */
	public static boolean shouldLog(String providerName, String instanceName, String processDefinitionAddress) {
		return allowMetricLogging(providerName);
	}

	public static boolean shouldLogTransitions(String providerName) {
		return allowMetricLogging(providerName) && SystemProperties.getValueAsBoolean(PREFIX + providerName + ".transitions");
	}

	/** @return the names of the process fields logged with a workflow. */
	public static List getWorkflowMetrics(String processDefinitionAddress) {
		return new ArrayList();
	}

	/** @return the names of the process fields logged with an executable node. */
	public static List getProcessExecutableNodeMetrics(String instanceName, String processDefinitionAddress) {
		return new ArrayList();
	}

	/** @return the names of the metric flags scripts log, by index. */
	public static List<String> getMetricFlags() {
		List<String> flags = new ArrayList<String>();
		String value = SystemProperties.getValue(PREFIX + "flags");
		if (value != null) {
			for (String flag : value.split(",")) {
				if (flag.trim().length() > 0) {
					flags.add(flag.trim());
				}
			}
		}
		return flags;
	}

	public static List getMetricFlags(String processDefinitionAddress, String instanceName) {
		return getMetricFlags();
	}
}
