package com.norlabex.common.dialogue;

import FESI.jslib.JSException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Speech recognition grammar (SRGS) results as a match action hands them to the kernel.
 */
public class SRGSParser {

	/**
	 * The semantic result of matching an utterance: values by member name, a member may hold
	 * several values (a list selection).
	 */
	public static class ParseResult implements Serializable {

		private static final long serialVersionUID = 1L;

		private final Map<String, List<String>> members = new LinkedHashMap<String, List<String>>();

		public void addMember(String name, String value) {
			List<String> values = members.get(name);
			if (values == null) {
				values = new ArrayList<String>();
				members.put(name, values);
			}
			values.add(value);
		}

		/**
		 * @return the first value of the member, or null
		 * @throws JSException as reading a member of the script object of the interpretation may
		 */
		public String getMember(String name) throws JSException {
			List<String> values = members.get(name);
			return (values == null || values.isEmpty()) ? null : values.get(0);
		}

		/** @return the values of the member, empty when it has none */
		public List getValuesForMember(String name) {
			List<String> values = members.get(name);
			return values == null ? Collections.emptyList() : new ArrayList<String>(values);
		}
	}
}
