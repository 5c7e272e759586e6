/*
 * Writes external request and response bodies to the debug log through ShipsLog.out; the request
 * methods return their content unchanged so they can wrap the send. A null log flag counts as on,
 * and a Document is serialized to XML text before logging.
 */
package com.norlabex.common.util;

import com.norlabex.common.util.logging.ShipsLog;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;

/**
 * Logs the HTTP and SOAP messages exchanged with external servers.
 */
public final class HttpLoggingUtility {

	private HttpLoggingUtility() {
	}

	/** Logs an outgoing request; returns the content to send. */
	public static String logAndOverrideHttpRequest(String content) {
		return logAndOverrideHttpRequest(content, Boolean.TRUE);
	}

	public static String logAndOverrideHttpRequest(String content, Boolean log) {
		if (log == null || log.booleanValue()) {
			ShipsLog.out.asDebug("External request: " + content);
		}
		return content;
	}

	public static void logExternalRequest(String content) {
		ShipsLog.out.asDebug("External request: " + content);
	}

	public static void logExternalResponse(byte[] response) {
		// Decodes the bytes as UTF-8 whatever their real charset; a null response logs as "null".
		ShipsLog.out.asDebug("External response: " + (response == null ? null : new String(response, StandardCharsets.UTF_8)));
	}

	public static void logExternalResponse(Document response, Boolean log) {
		if (response != null && (log == null || log.booleanValue())) {
			try {
				StringWriter sw = new StringWriter();
				// A default identity transform writes the whole DOM as text; a serialization
				// failure is logged instead of reaching the caller.
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(response), new StreamResult(sw));
				ShipsLog.out.asDebug("External response: " + sw);
			} catch (Exception e) {
				ShipsLog.out.asDebug("External response (not printable): " + e.getMessage());
			}
		}
	}
}
