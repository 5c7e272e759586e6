/*
 * Holds a release name through a getter and setter.
 */
package com.norlabex.j2ee.comms;

public interface ILoginResult {
    String getReleaseName();

    void setReleaseName(String releaseName);
}
