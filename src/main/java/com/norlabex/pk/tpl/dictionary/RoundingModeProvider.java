/*
 * Lets a holder read and change an integer rounding mode.
 */
package com.norlabex.pk.tpl.dictionary;

public interface RoundingModeProvider
{
    int getRoundingMode();

    void setRoundingMode(int roundingMode);
}
