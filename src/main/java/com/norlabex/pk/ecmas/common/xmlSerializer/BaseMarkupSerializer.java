package com.norlabex.pk.ecmas.common.xmlSerializer;

/**
 * BaseMarkupSerializer.
 */
public class BaseMarkupSerializer {
}
