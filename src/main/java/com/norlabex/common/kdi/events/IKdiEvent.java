package com.norlabex.common.kdi.events;

import java.io.Serializable;

/**
 * An event the kernel sends to the debugger.
 */
public interface IKdiEvent extends Serializable {
}
