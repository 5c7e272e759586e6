/*
 * Command-runner abstraction, so that real, switchable or recording implementations can be
 * swapped.
 */
package com.norlabex.pk.tpl.util;

import java.io.IOException;

public abstract class SystemWrapper
{
	public abstract void exec(String command) throws IOException;
}
