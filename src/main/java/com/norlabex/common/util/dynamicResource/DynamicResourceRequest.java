/*
 * Builds and parses the query form of a request for a drawn resource. populate turns the drawing
 * settings into string parameters, leaving out nulls, then either keeps them or swaps them for one
 * id from the store. encodeRequest writes the name and then the URL-encoded pairs, and
 * decodeRequest reads that form back into a new request.
 */
package com.norlabex.common.util.dynamicResource;

import com.norlabex.common.util.ColourResolver;
import java.awt.Color;
import java.awt.Font;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A request for a resource drawn for the client (a tab or label image with text, icon, colours
 * and font), written as "resource?name=value&amp;...".
 */
public class DynamicResourceRequest {

	private String resourceName;

	private DynamicRequestParameters parameters = new DynamicRequestParameters();

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public DynamicRequestParameters getParameters() {
		return parameters;
	}

	/**
	 * Sets the request from the drawing settings; the parameters are kept in the session's store
	 * and the request carries their id, unless inline is true.
	 */
	public void populate(String sourceURL, String iconURL, String label, Integer textAlignment,
			Integer verticalTextAlignment, Color background, Color foreground, Font font, Boolean antiAlias,
			String mnemonic, Integer padding, IDynamicRequestParameterStore store, boolean inline) {
		resourceName = sourceURL;
		DynamicRequestParameters p = new DynamicRequestParameters();
		put(p, "icon", iconURL);
		put(p, "label", label);
		put(p, "align", textAlignment);
		put(p, "valign", verticalTextAlignment);
		put(p, "bg", background == null ? null : ColourResolver.convertColourToStringValue(background));
		put(p, "fg", foreground == null ? null : ColourResolver.convertColourToStringValue(foreground));
		// The font is family, style bits and point size joined by commas; for example bold
		// 12-point Dialog gives Dialog,1,12.
		put(p, "font", font == null ? null : font.getFamily() + "," + font.getStyle() + "," + font.getSize());
		put(p, "antialias", antiAlias);
		put(p, "mnemonic", mnemonic);
		put(p, "padding", padding);
		// With a store and inline false, the full set goes into the store and the request carries
		// only its id, so a store returning 7 gives src?id=7; a null store forces the inline form.
		if (store != null && !inline) {
			parameters = new DynamicRequestParameters();
			parameters.addParameter("id", String.valueOf(store.addDynamicRequestParameters(p)));
		} else {
			parameters = p;
		}
	}

	private static void put(DynamicRequestParameters p, String name, Object value) {
		if (value != null) {
			p.addParameter(name, String.valueOf(value));
		}
	}

	public String encodeRequest() {
		StringBuilder sb = new StringBuilder(resourceName == null ? "" : resourceName);
		// The first pair follows a question mark and each later one an ampersand; with no
		// parameters the name alone is returned.
		char separator = '?';
		for (Map.Entry<String, String> e : parameters.getParameters().entrySet()) {
			// URLEncoder in UTF-8 turns a space into + and a comma into %2C, so the label A b
			// gives label=A+b.
			sb.append(separator).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
			separator = '&';
		}
		return sb.toString();
	}

	public static DynamicResourceRequest decodeRequest(String request) {
		DynamicResourceRequest result = new DynamicResourceRequest();
		if (request == null) {
			return result;
		}
		int q = request.indexOf('?');
		result.resourceName = q < 0 ? request : request.substring(0, q);
		if (q >= 0) {
			// Empty pairs, such as those from && or a trailing &, are skipped; a pair without =
			// gets an empty value.
			for (String pair : request.substring(q + 1).split("&")) {
				if (pair.length() > 0) {
					int eq = pair.indexOf('=');
					// A repeated key keeps its first position in the map but takes the last value.
					result.parameters.addParameter(decode(eq < 0 ? pair : pair.substring(0, eq)),
							eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
		}
		return result;
	}

	private static String encode(String s) {
		try {
			// A null value encodes as empty; UTF-8 is a standard charset, so the catch only meets
			// the checked exception.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String decode(String s) {
		try {
			// Malformed escapes such as a lone % throw IllegalArgumentException, which is caught
			// here so the raw text is kept.
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
