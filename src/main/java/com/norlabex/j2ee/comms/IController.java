/*
 * Contract for anything that can supply a GTProcessEngine.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.j2ee.components.ejb.GTProcessEngine;

public interface IController {
    GTProcessEngine getProcessEngine();
}
