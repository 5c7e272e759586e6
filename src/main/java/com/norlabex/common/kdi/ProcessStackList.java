package com.norlabex.common.kdi;

import java.util.LinkedList;

/**
 * The names of the processes on a stack, outermost first.
 */
public class ProcessStackList extends LinkedList {

	private static final long serialVersionUID = 1L;
}
