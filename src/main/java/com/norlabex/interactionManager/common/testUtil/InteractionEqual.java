/*
 * jMock constraint that matches a TelephonyInteraction whose connection data agrees with an
 * expected interaction's on CLI, DNIS, type, telephony system call ID and UCID. eval stores the
 * actual data it last checked, and describeTo reports that data beside the expected values, so the
 * description reflects the most recent eval.
 */
package com.norlabex.interactionManager.common.testUtil;

import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;

import org.jmock.core.Constraint;

public class InteractionEqual implements Constraint {

    private final TelephonyData expData;
    private TelephonyData actData;

    public InteractionEqual(TelephonyInteraction expectedInteraction) {
        expData = (TelephonyData) expectedInteraction.getConnectionData();
    }

    public boolean eval(Object obj) {
        // Exact class check: a subclass of TelephonyInteraction does not match.
        if (obj.getClass() != TelephonyInteraction.class) {
            return false;
        }
        final TelephonyInteraction interaction = (TelephonyInteraction) obj;
        actData = (TelephonyData) interaction.getConnectionData();
        return checkTelData();
    }

    /**
     * Collected digits are not compared, so interactions that differ only there still match.
     */
    private boolean checkTelData() {
        if (expData == null) {
            return (actData == null);
        }
        return actData != null
               // Compare field by field rather than with expData.equals(actData).
               && expData.getCLI().equals(actData.getCLI())
               && expData.getDNIS().equals(actData.getDNIS())
               && expData.getType().equals(actData.getType())
               && expData.getTelephonySystemCallID().equals(actData.getTelephonySystemCallID())
               && expData.getUCID().equals(actData.getUCID());
    }

    @Override
    public StringBuffer describeTo(StringBuffer buffer) {
        if (expData == null)
            return buffer.append("expected null data");
        // Before any eval, actData is null, which gives this message.
        if (actData == null)
            return buffer.append("data was null");

        return buffer.append(
                getActualAndExpectation("CLI", actData.getCLI(), expData.getCLI()) +
                getActualAndExpectation("DNIS", actData.getDNIS(), expData.getDNIS()) +
                getActualAndExpectation("type", actData.getType(), expData.getType()) +
                getActualAndExpectation("telSystemID",
                  actData.getTelephonySystemCallID(), expData.getTelephonySystemCallID()) +
                getActualAndExpectation("UCID", actData.getUCID(), expData.getUCID()));
    }

    /**
     * For CLI 123 expected 456 this yields "CLI was: <123>, expected: <456>; ".
     */
    private String getActualAndExpectation(String fieldName, String actual, String expectation) {
        return fieldName +
        " was: <" + actual + ">, " +
        "expected: <" + expectation + ">; ";
    }
}
