/*
 * Supplies an application kernel, looked up by name, as a SAX InputSource.
 */
package com.norlabex.pk.nav;

import org.xml.sax.InputSource;

public interface ResourceRetriever {

    public InputSource getInputSource(String applicationKernelName);
}
