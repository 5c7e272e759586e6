/*
 * A checked exception type with no message or fields of its own.
 */
package com.norlabex.httpClient.common;

public class MalformedSoapRequestException extends Exception {

    private static final long serialVersionUID = -2608534454247935345L;

}
