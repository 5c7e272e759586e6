package com.norlabex.pk.ecmas.common.xmlSerializer;

/**
 * ElementSerializer.
 */
public class ElementSerializer {
}
