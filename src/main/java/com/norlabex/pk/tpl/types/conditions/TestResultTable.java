/*
 * Holds the expected boolean outcome of each named comparison test for seven condition kinds,
 * built once into a single private instance. The constructor fills m_testMap through add, one
 * inner map per test name keyed eq, ne, gt, lt, ge, le and ma. The static getResult forwards to
 * lookupResult on that instance, which parses the stored text into a boolean.
 */
package com.norlabex.pk.tpl.types.conditions;

import java.util.HashMap;
import java.util.Map;

public class TestResultTable {
    /**
     * Maps a test name to its Map of condition key to "true" or "false"; a second add with the
     * same test name replaces the earlier row whole.
     */
    Map m_testMap = new HashMap();
    /**
     * Created during class initialisation, so the table is complete before any getResult call, and
     * the private constructor keeps it the only instance.
     */
    private static TestResultTable theTable = new TestResultTable();

    /**
     * In every row ne is the opposite of eq and ma equals eq, and each row with eq true also has
     * ge and le true; new rows should keep this.
     */
    private TestResultTable() {
        // Results in the order eq, ne, gt, lt, ge, le, ma
        add("testTwoStringDictionaryItemsEqual", "true", "false", "false", "false", "true", "true", "true");
        add("testTwoStringDictionaryItemsGreater", "false", "true", "true", "false", "true", "false", "false");
        add("testTwoStringDictionaryItemsLessThan", "false", "true", "false", "true", "false", "true", "false");

        add("testTwoIntegerDictionaryItemsEqual", "true", "false", "false", "false", "true", "true", "true");
        add("testTwoIntegerDictionaryItemsLessThan", "false", "true", "false", "true", "false", "true", "false");
        add("testTwoIntegerDictionaryItemsGreaterThan", "false", "true", "true", "false", "true", "false", "false");

        add("testIntegerDictionaryItemEqualsLiteral", "true", "false", "false", "false", "true", "true", "true");
        add("testIntegerDictionaryItemGreaterThanLiteral", "false", "true", "true", "false", "true", "false", "false");
        add("testIntegerDictionaryItemLessThanLiteral", "false", "true", "false", "true", "false", "true", "false");

        add("testFloatDictionaryItemEqualsDecimal", "true", "false", "false", "false", "true", "true", "true");
        add("testFloatDictionaryItemLessThanDecimal", "false", "true", "false", "true", "false", "true", "false");
        add("testFloatDictionaryItemGreaterThanDecimal", "false", "true", "true", "false", "true", "false", "false");

        add("testDecimalDictionaryItemEqualsDecimal", "true", "false", "false", "false", "true", "true", "true");

        add("testDateDictionaryItemEqualsDate", "true", "false", "false", "false", "true", "true", "true");
        add("testDateDictionaryItemLessThanDate", "false", "true", "false", "true", "false", "true", "false");
        add("testDateDictionaryItemGreaterThanDate", "false", "true", "true", "false", "true", "false", "false");

        add("testDateDictionaryItemEqualsLiteral", "true", "false", "false", "false", "true", "true", "true");

        add("testStringDictionaryItemEqualsNull", "true", "false", "false", "false", "true", "true", "true");
        add("testFloatDictionaryItemEqualsNull", "true", "false", "false", "false", "true", "true", "true");

        add("testFloatDictionaryItemEqualsFloat", "true", "false", "false", "false", "true", "true", "true");
        add("testFloatDictionaryItemLessThanFloat", "false", "true", "false", "true", "false", "true", "false");
        add("testFloatDictionaryItemGreaterThanFloat", "false", "true", "true", "false", "true", "false", "false");

        // record
        add("testRecordDictionaryItemEqualsRecord", "true", "false", "false", "false", "true", "true", "true");
        add("testRecordDictionaryItemVsRecordGtrHash", "false", "true", "true", "false", "true", "false", "false");
        add("testRecordDictionaryItemVsRecordSmallerHash", "false", "true", "false", "true", "false", "true", "false");

        // A non-null integer against a null item reads as greater: gt and ge are true, lt and le
        // false.
        add("testIntegerComparisonWithNullDictionaryItem", "false", "true", "true", "false", "true", "false", "false");
        // Here every ordered comparison is false while ne is true, so the item counts as neither
        // below, above nor equal to the null.
        add("testDateDictionaryItemComparisonWithNull", "false", "true", "false", "false", "false", "false", "false");
        add("testNullDateDictionaryItemComparisonWithNull", "true", "false", "false", "false", "true", "true", "true");

        // A null date against an empty string counts as equal, as does a null string field against
        // a null literal on the next row.
        add("testNullDateComparisonWithEmptyString", "true", "false", "false", "false", "true", "true", "true");
        add("testNullStringFieldWithNullLiteral", "true", "false", "false", "false", "true", "true", "true");

        // A null date against a real date or against the epoch follows the same pattern, with only
        // ne true.
        add("testNullDateComparisonWithDateValue", "false", "true", "false", "false", "false", "false", "false");
        add("testNullDateComparisonWithEpoch", "false", "true", "false", "false", "false", "false", "false");
    }

    /**
     * Arguments follow the fixed order given in the constructor comment; values stay as text until
     * lookup.
     */
    private void add(String test, String eq, String ne, String gt, String lt, String ge, String le, String ma) {
        Map map = new HashMap();
        map.put("eq", eq);
        map.put("ne", ne);
        map.put("gt", gt);
        map.put("lt", lt);
        map.put("ge", ge);
        map.put("le", le);
        map.put("ma", ma);
        m_testMap.put(test, map);
    }

    /**
     * Example: getResult("gt", "testTwoStringDictionaryItemsGreater") finds that row, reads "true"
     * under gt and returns true; the condition key comes first, the test name second.
     */
    public static boolean getResult(String conditionName, String testName) {
        return theTable.lookupResult(conditionName, testName);
    }

    private boolean lookupResult(String conditionName, String testName) {
        String conditionString;
        Map map = (Map)m_testMap.get(testName);
        // An unknown test name fails with UnsupportedOperationException carrying "Test:" and the
        // name, rather than returning a default.
        if (map == null) {
            throw new UnsupportedOperationException("Test:" + testName);
        }
        conditionString = (String)map.get(conditionName);
        // A key outside the seven stored ones, such as "GT", has no entry and fails with a
        // "Condition:" message.
        if (conditionString == null) {
            throw new UnsupportedOperationException("Condition:" + conditionName);
        }
        // Boolean.valueOf gives true only for "true" in any letter case, so any other stored text
        // becomes false.
        return Boolean.valueOf(conditionString).booleanValue();
    }
}
