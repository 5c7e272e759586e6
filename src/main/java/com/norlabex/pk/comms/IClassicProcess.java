/*
 * Contract for a process that can post an exit event and report its V6 process name.
 */
package com.norlabex.pk.comms;

public interface IClassicProcess {
    int postExitEvent(ParameterList params);
    String getV6ProcessName();
}
