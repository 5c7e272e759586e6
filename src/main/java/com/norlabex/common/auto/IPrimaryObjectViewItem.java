/*
 * Declares no methods, so implementing it only gives a class this type.
 */
package com.norlabex.common.auto;

public interface IPrimaryObjectViewItem
{
}
