/*
 * Hands out the builders that LookAheadBuilder uses for each child and sibling step. One factory
 * is created on first use and shared, and setInstance can put a subclass in its place to change
 * the builders made.
 */
package com.norlabex.pk.nav;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

public class LookAheadBuilderFactory {
	private static LookAheadBuilderFactory instance;
	
	public static LookAheadBuilderFactory getInstance() {
		if (instance == null) {
			instance = new LookAheadBuilderFactory();
		}
		return instance;
	}

	public static void setInstance(LookAheadBuilderFactory factory) {
		instance = factory;
	}

	public LookAheadBuilderFactory() {
		super();
	}

	public LookAheadBuilder makeBuilder(
			ProcessTreeNode node, 
			IEcmascriptInterpreter interpreter) {
		return new LookAheadBuilder(node, interpreter);
	}

	/**
	 * Passing the caller's TupletIdentifier lets the whole walk share one tuplet record, while the
	 * two-argument form starts a new one.
	 */
	public LookAheadBuilder makeBuilder(
			ProcessTreeNode node, 
			TupletIdentifier tupletIdentifier,
			IEcmascriptInterpreter interpreter) {
		return new LookAheadBuilder(node, tupletIdentifier, interpreter);
	}
}
