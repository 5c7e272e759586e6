/*
 * Builds test TelephonyInteraction objects from plain strings, with a TelephonyData of the given
 * type set as their connection data.
 */
package com.norlabex.interactionManager.common.testUtil;

import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;

/**
 * Collection of utilities for interaction testing.
 *
 */
public class InteractionUtils {

    /**
     * The private constructor keeps the class from being instantiated; use the static method.
     */
    private InteractionUtils() {}

    /**
     * Note the argument order: ucid comes before telSysID, the reverse of the setter order below.
     * Swapping them silently builds the wrong data.
     */
    public static TelephonyInteraction createInteraction(String cli,
                                                         String dnis,
                                                         String collectedDigits,
                                                         String typeString,
                                                         String ucid,
                                                         String telSysID) {
        final TelephonyInteraction expectedInteraction = new TelephonyInteraction();

        final TelephonyData expectedData = new TelephonyData(typeString);

        expectedInteraction.setConnectionData(expectedData);
        expectedData.setCLI(cli);
        expectedData.setDNIS(dnis);
        expectedData.setCollectDigits(collectedDigits);
        expectedData.setTelephonySystemCallID(telSysID);
        expectedData.setUCID(ucid);

        return expectedInteraction;
    }
}
