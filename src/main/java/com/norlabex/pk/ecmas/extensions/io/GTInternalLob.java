/*
 * Declares an empty interface with no members, usable only as a type marker.
 */
package com.norlabex.pk.ecmas.extensions.io;

public abstract interface GTInternalLob {
}
