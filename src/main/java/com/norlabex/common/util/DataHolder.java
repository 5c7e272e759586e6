package com.norlabex.common.util;

import com.norlabex.common.bpd.base.BinaryResourceDescriptor;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.util.dynamicResource.DynamicRequestParameters;
import com.norlabex.common.util.dynamicResource.IDynamicRequestParameterStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

/**
 * A binary resource (image, grammar, file) as it is sent to a client, with its content type, time
 * and status: 0 data, 1 not found, 2 not modified since the client's copy.
 */
public class DataHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int STATUS_OK = 0;

	public static final int STATUS_NOT_FOUND = 1;

	public static final int STATUS_NOT_MODIFIED = 2;

	private byte[] data;

	private String contentType;

	private long timestamp;

	private int status = STATUS_OK;

	private boolean grammar;

	private boolean secure;

	public DataHolder() {
		status = STATUS_NOT_FOUND;
	}

	public DataHolder(byte[] data, String contentType, long timestamp) {
		this.data = data;
		this.contentType = contentType;
		this.timestamp = timestamp;
	}

	/**
	 * Finds the binary resource descriptor of the model by its name or resource path
	 * ("a/b/Name.gif" names "a.b.Name").
	 */
	public static BinaryResourceDescriptor getBinaryResourceDescriptor(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		String qualified = name;
		if (qualified.startsWith("/")) {
			qualified = qualified.substring(1);
		}
		int dot = qualified.lastIndexOf('.');
		if (qualified.indexOf('/') >= 0 && dot > qualified.lastIndexOf('/')) {
			qualified = qualified.substring(0, dot);
		}
		qualified = qualified.replace('/', '.');
		Object definition = Locator.getInstance().findQualifiedTypeDefinition(qualified);
		return (definition instanceof BinaryResourceDescriptor) ? (BinaryResourceDescriptor) definition : null;
	}

	public byte[] getBinaryData(String extensions) {
		return data;
	}

	/** @return a stream of the data, or null when there is none */
	public InputStream getInputStream(String extensions) {
		byte[] bytes = getBinaryData(extensions);
		return bytes != null ? new ByteArrayInputStream(bytes) : null;
	}

	public InputStream getInputStream(String extensions, DynamicRequestParameters parameters,
			IDynamicRequestParameterStore store) {
		return createDynamicDataHolder(extensions, parameters).getInputStream(extensions);
	}

	public InputStream getFreshInputStream(String extensions) {
		return getInputStream(extensions);
	}

	public String getContentType() {
		return contentType;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getStatus() {
		return status;
	}

	public boolean isGrammar() {
		return grammar;
	}

	public void setGrammar(boolean grammar) {
		this.grammar = grammar;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	/** @return true when the data is newer than a copy of the given time (-1 for none). */
	public boolean isNewerThan(long time) {
		return time < 0 || timestamp / 1000 > time / 1000;
	}

	/**
	 * @return a holder of this resource for a request with parameters
	 */
	public DataHolder createDynamicDataHolder(String extensions, DynamicRequestParameters parameters) {
		DataHolder holder = new DataHolder(data, contentType, timestamp);
		holder.grammar = grammar;
		holder.secure = secure;
		return holder;
	}

	/** @return a holder that tells the client its copy is current. */
	public DataHolder createNotModifiedDataHolder() {
		DataHolder holder = new DataHolder(null, contentType, timestamp);
		holder.status = STATUS_NOT_MODIFIED;
		return holder;
	}
}
