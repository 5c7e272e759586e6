/*
 * Orders list operation records by element index, highest first, through one shared stateless
 * instance.
 */
package com.norlabex.pk.ecmas.extensions.util;

import java.io.Serializable;
import java.util.Comparator;

public class ListOperationDataDescendingIndexComparator implements Comparator<ListOperationData>, Serializable {

	private static final long serialVersionUID = -374100781261716017L;

	/**
	 * The private constructor makes this the only instance; it holds no state, so sharing it
	 * across sorts is fine.
	 */
	private static final ListOperationDataDescendingIndexComparator instance = new ListOperationDataDescendingIndexComparator();
	
	private ListOperationDataDescendingIndexComparator() {
		
	}
	
	public int compare(ListOperationData lod1, ListOperationData lod2) {
		// Subtracting first from second reverses natural order: indexes 2 and 5 give 5 - 2 = 3, so
		// the record at 5 sorts before the one at 2.
		return lod2.getModifiedElementIndex() - lod1.getModifiedElementIndex();
	}
	
	public static ListOperationDataDescendingIndexComparator getInstance() {
		return instance;
	}

}
