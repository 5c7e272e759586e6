/*
 * Fetches a kernel resource over HTTP from a repository server and returns it as a SAX
 * InputSource; the server's host, port and user space come from system properties. The three
 * properties are read lazily and cached on the instance, and any that is still null is looked up
 * again on the next call. A missing property, a malformed URL or a failed connection is logged and
 * gives null.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.InputSource;

public class RepositoryResourceRetriever implements ResourceRetriever {

    private static final String HOST = "repository.hostname";
    private static final String PORT = "repository.port";
    private static final String USERSPACE = "repository.userspace";

    private String repositoryHostname = null;
    private String repositoryPort = null;
    private String repositoryUsername = null;

    public RepositoryResourceRetriever() {

    }

    public InputSource getInputSource(String resourceURLString) {

        InputStream is = null;
        URL url = null;
        String address = null;

        if(repositoryHostname == null)
            repositoryHostname = SystemProperties.getInstance().getValue(HOST);

        if(repositoryPort == null)
            repositoryPort = SystemProperties.getInstance().getValue(PORT);

        if(repositoryUsername == null)
            repositoryUsername = SystemProperties.getInstance().getValue(USERSPACE);

        if( (repositoryHostname != null) && (repositoryPort != null) && (repositoryUsername != null) ) {
            // The resource name goes into the kernelFile query parameter and the user space into
            // fileSpace, after the host and port.
            address = "http://" + repositoryHostname + ":" + repositoryPort + "/norlabex/RepositoryServer/?kernel=TRUE&kernelFile=" + resourceURLString +
                      "&fileSpace=" + repositoryUsername;

            try {
                url = new URL(address);
            } catch (MalformedURLException e) {
                ShipsLog.out.asError("MalformedURLException in KernelProperties");
                ShipsLog.out.asError(e);
            }

            // url stays null after a MalformedURLException, so no connection is tried and null is
            // returned.
            if (url != null) {
                try {
                    is = url.openConnection().getInputStream();
                }
                catch (IOException e1) {
                    ShipsLog.out.asError("Unable to create inputstream for URL: " + address);
                }
            }

            // The stream is not closed here; whoever reads the returned InputSource owns it.
            if(is != null)
                return new InputSource(is);
            else
                return null;
        }
        else {
            ShipsLog.out.asError("KernelProperties: Unable to retrieve repository hostname/port/username properties from SystemProperties (getInputSource())");
            return null;
        }
    }
}
