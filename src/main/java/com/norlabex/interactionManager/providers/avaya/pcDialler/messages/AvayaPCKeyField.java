/*
 * Immutable record of one key entry, built by createKeyFieldObj from a comma-separated record
 * whose first part is parsed as the integer completion code.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages;

public class AvayaPCKeyField {
	
	private final int completionCode;
	private final String keyDescriptor;
	private final String scriptLabels;
	
	public AvayaPCKeyField(int completionCode, String keyDescriptor,
			String scriptLabels) {
		super();
		this.completionCode = completionCode;
		this.keyDescriptor = keyDescriptor;
		this.scriptLabels = scriptLabels;
	}	
	
	public String getScriptLabels() {
		return scriptLabels;
	}
	public int getCompletionCode() {
		return completionCode;
	}
	public String getKeyDescriptor() {
		return keyDescriptor;
	}
	
}
