/*
 * Key made of a locale id and a style manager, both held in final fields, that compares by value
 * for use in hash-based pools.
 */
package com.norlabex.pk.comms;

import com.norlabex.common.util.StyleManager;

class LocalisedPoolKey {
    private final int localeId;
    private final StyleManager styleManager;

    LocalisedPoolKey(int localeId, StyleManager styleManager) {
        this.localeId = localeId;
        this.styleManager = styleManager;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof LocalisedPoolKey)) {
            return false;
        }
        LocalisedPoolKey key = (LocalisedPoolKey) obj;
        return key.localeId == localeId && key.styleManager.equals(styleManager);
    }

    /**
     * Mixes both fields with the 17/37 scheme so keys equal under equals hash alike; a null
     * styleManager makes this throw.
     */
    public int hashCode() {
		int result = 17;
		result = 37*result + localeId;
		result = 37*result + this.styleManager.hashCode();
		return result;
	}

}
