/*
 * Declares no members, so implementing it adds nothing to a type.
 */
package com.norlabex.pbx;

public interface IPBXConstants
{
}
