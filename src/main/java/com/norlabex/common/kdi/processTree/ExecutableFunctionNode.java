/*
 * Describes a navigation node that calls a function. Unlike the fixed-type node classes, its type
 * name comes from the caller. It also carries the record definition, method name, logical URL and
 * whether the call goes to a data graph. toString is inherited, so it shows only the name and a "
 * *" marker.
 */
package com.norlabex.common.kdi.processTree;

/**
 * A node that calls a function of a type (for example a data graph of a data adapter).
 */
public class ExecutableFunctionNode extends ExecutableNode {

	private static final long serialVersionUID = 1L;

	private final String recordDefinitionName;

	private final String methodName;

	private final String logicalUrl;

	/**
	 * This flag only records what the caller passed in. Nothing in this class reads it apart from
	 * isDataGraphCall.
	 */
	private final boolean dataGraphCall;

	public ExecutableFunctionNode(String name, String typeName, boolean branching, String recordDefinitionName,
			String methodName, String logicalUrl, boolean dataGraphCall) {
		super(name, typeName, branching);
		this.recordDefinitionName = recordDefinitionName;
		this.methodName = methodName;
		this.logicalUrl = logicalUrl;
		this.dataGraphCall = dataGraphCall;
	}

	public String getRecordDefinitionName() {
		return recordDefinitionName;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getLogicalUrl() {
		return logicalUrl;
	}

	public boolean isDataGraphCall() {
		return dataGraphCall;
	}
}
