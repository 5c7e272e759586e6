package com.norlabex.pk.ecmas.extensions.autoGeneration.layouts;

/**
 * The components of a chain of a layout that stretch, and the index of the chain.
 */
public class IndexedChain<T> {

	private final T[] components;

	public final int index;

	public IndexedChain(T[] components, int index) {
		this.components = components;
		this.index = index;
	}

	public T[] getComponents() {
		return components;
	}
}
