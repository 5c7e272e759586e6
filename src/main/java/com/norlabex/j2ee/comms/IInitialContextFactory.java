/*
 * Contract for creating JNDI contexts, either from default settings or aimed at a given server
 * address and port.
 */
package com.norlabex.j2ee.comms;

import javax.naming.Context;
import javax.naming.NamingException;

public interface IInitialContextFactory {
    Context createInitialContext()
            throws NamingException;

    Context createInitialContext(String serverIP, String serverPort)
            throws NamingException;
}
