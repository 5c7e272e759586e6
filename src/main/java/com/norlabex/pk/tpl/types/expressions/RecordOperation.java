/*
 * Operation for record results; it keeps the inherited perform, which always throws.
 */
package com.norlabex.pk.tpl.types.expressions;

public class RecordOperation extends Operation{
}
