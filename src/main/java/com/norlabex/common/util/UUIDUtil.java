/*
 * Hands scripts a new random (version 4) UUID as a FESI string, in its 36-character hyphenated
 * form.
 */
package com.norlabex.common.util;

import FESI.Data.ESString;
import FESI.Data.ESValue;
import java.util.UUID;

/**
 * Random UUIDs for scripts.
 */
public final class UUIDUtil {

	private UUIDUtil() {
	}

	public static ESValue createUUID() {
		return new ESString(UUID.randomUUID().toString());
	}
}
