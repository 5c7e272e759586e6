/*
 * Groups look-ahead references by navigation node: addNode collects each node's references into a
 * set, and getTuplets or getFirstTuplet read them back.
 */
package com.norlabex.pk.nav;

import java.util.HashMap;
import java.util.HashSet;

public class TupletIdentifier {
	private HashMap navNodeToTuplets = new HashMap();

	public void addNode(Object navNode, LookAheadBaseReference laNode) {
		HashSet tuplets = (HashSet) navNodeToTuplets.get(navNode);
		if (tuplets == null) {
			tuplets = new HashSet();
			navNodeToTuplets.put(navNode, tuplets);
		}
		tuplets.add(laNode);
	}

	protected LookAheadBaseReference[] getTuplets(Object navNode) {
		HashSet tuplets = (HashSet) navNodeToTuplets.get(navNode);
		if (tuplets != null) {
			// HashSet keeps no insertion order, so the array order, and hence the tuplet
			// getFirstTuplet returns, is whatever the set's iteration yields.
			return (LookAheadBaseReference[]) tuplets.toArray(new LookAheadBaseReference[0]);
		}
		// Returns null, not an empty array, for a node never passed to addNode.
		return null;
	}
	
	public LookAheadBaseReference getFirstTuplet(Object navNode) {
		LookAheadBaseReference[] tuplets = getTuplets(navNode);
		if (tuplets!=null && tuplets.length>0)
			return tuplets[0];
		return null;
	}
}
