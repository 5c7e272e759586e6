package com.norlabex.pk.nav;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CoverageData provides basic data collection capabilities for code coverage data.
 */
class CoverageData {
	/**
	 * The maps and set are created on first record, so null means nothing was recorded and dump
	 * leaves that section out.
	 */
	private Map<String, BitSet> procedureCoverage;

	private Map<String, BitSet> dataGraphCoverage;

	private Set<String> processNodes;

	private final String typeName;

	public CoverageData(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Returns a BitSet that is keyed on the provided name. The consumer of this api can then use the BitSet directly to
	 * add the results of the coverage data recorded.
	 * 
	 * @param procedureName
	 * @return BitSet representing the code coverage for the provided name
	 */
	private BitSet getProcedureBitSet(String procedureName) {
		if (procedureCoverage == null) {
			procedureCoverage = new HashMap<String, BitSet>();
		}
		BitSet bitSet = procedureCoverage.get(procedureName);
		if (bitSet == null) {
			bitSet = new BitSet();
			procedureCoverage.put(procedureName, bitSet);
		}
		return bitSet;
	}

	/**
	 * Returns a BitSet that is keyed on the provided name. The consumer of this api can then use the BitSet directly to
	 * add the results of the coverage data recorded.
	 * 
	 * @param dataGraphName
	 * @return BitSet representing the code coverage for the provided name
	 */
	private BitSet getDataGraphBitSet(String dataGraphName) {
		if (dataGraphCoverage == null) {
			dataGraphCoverage = new HashMap<String, BitSet>();
		}
		BitSet bitSet = dataGraphCoverage.get(dataGraphName);
		if (bitSet == null) {
			bitSet = new BitSet();
			dataGraphCoverage.put(dataGraphName, bitSet);
		}
		return bitSet;
	}

	/**
	 * This method records the specified line number for procedureName.
	 * 
	 * @param procedureName
	 * @param lineNumber
	 */
	public void recordProcedureCoverage(String procedureName, int lineNumber) {
		BitSet bitSet = getProcedureBitSet(procedureName);
		// BitSet.set throws IndexOutOfBoundsException for a negative line number.
		bitSet.set(lineNumber);
	}

	/**
	 * This method records coverage for the specified data graph node.
	 * 
	 * @param dataGraphName
	 * 
	 * @param nodeID
	 */
	public void recordDataGraphNode(String dataGraphName, int nodeID) {
		BitSet bitSet = getDataGraphBitSet(dataGraphName);
		// Negative node IDs throw IndexOutOfBoundsException, as with line numbers.
		bitSet.set(nodeID);
	}

	/**
	 * This method records invocation of the specified child process name. Each name is recorded once.
	 */
	public void recordProcessNode(String childName) {
		if (processNodes == null) {
			processNodes = new HashSet<String>();
		}
		// A set, so repeated invocations of the same child are kept once.
		processNodes.add(childName);
	}

	/**
	 * Writes the recorded coverage data to the PrintWriter in the following form:
	 * <type path="org.example.test">
	 * <procedure name="global.compute" locations="3, 4, 7"/>
	 * <datagraph name="global.somedata" locations="0, 5, 6"/>
	 * <processnodes>
	 * <node name="bar.compute"/>
	 * <node name="foo.bar"/>
	 * <node name="foo.compute"/>
	 * <node name="hello.compute"/>
	 * <node name="main.compute"/>
	 * </processnodes>
	 * </type>
	 * 
	 * @param writer
	 */
	public void dump(PrintWriter writer) {
		writer.println("<type path=\"" + typeName + "\">");
		dumpBitSetMap(writer, procedureCoverage, "procedure");
		dumpBitSetMap(writer, dataGraphCoverage, "datagraph");
		dumpProcessNodes(writer);
		writer.println("</type>");
	}

	private void dumpBitSetMap(PrintWriter writer, Map<String, BitSet> bitSetCoverageMap, String type) {
		if (bitSetCoverageMap == null) {
			return;
		}

		List<String> sortedKeys = new ArrayList<String>(bitSetCoverageMap.keySet());
		// Keys are sorted so the output order does not depend on HashMap iteration.
		Collections.sort(sortedKeys);
		
		for (String key : sortedKeys) {
			BitSet bitSet = bitSetCoverageMap.get(key);
			String temp = bitSet.toString();
			// BitSet.toString gives "{3, 4, 7}", which becomes "3, 4, 7"; an empty set gives "{}"
			// and so an empty locations attribute.
			String withoutBraces = temp.substring(1, temp.length() - 1);
			writer.println("<" + type + " name=\"" + key + "\" locations=\"" + withoutBraces + "\"/>");
		}
	}

	private void dumpProcessNodes(PrintWriter writer) {
		if (processNodes == null) {
			return;
		}
		// The processnodes element is written only once at least one child has been recorded.
		writer.println("<processnodes>");
		List<String> sortedNodes = new ArrayList<String>(processNodes);
		Collections.sort(sortedNodes);
		for (String node : sortedNodes) {
			writer.println("<node name=\"" + node + "\"/>");
		}
		writer.println("</processnodes>");
	}
}
