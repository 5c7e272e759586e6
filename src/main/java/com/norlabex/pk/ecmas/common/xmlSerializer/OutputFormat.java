package com.norlabex.pk.ecmas.common.xmlSerializer;

/**
 * OutputFormat.
 */
public class OutputFormat {
}
