/*
 * Walks a layout manager and then each layout manager it extends. For each one it loads the
 * procedures through the subclass hooks and appends it to a single XML document, then turns that
 * document into text for a transport object. The walk starts at the manager given to the
 * constructor and goes upward, so the most derived manager is the first child of the root.
 * Subclasses supply the two hooks: one fills in procedure text, the other finds the parent
 * definition.
 */
package com.norlabex.common.layoutManager.builder;

import com.norlabex.common.bpd.base.ProcedureList;
import com.norlabex.common.bpd.base.XMLWriter;
import com.norlabex.common.bpd.interfaces.ILayoutManagerObject;
import com.norlabex.common.bpd.interfaces.IProcedure;
import com.norlabex.common.bpd.interfaces.ITypeDefinition;
import com.norlabex.common.client.grasp.LAYOUT_MANAGER_Transportable;
import com.norlabex.common.parser.Unparser;
import com.norlabex.common.util.XML;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the definition of a layout manager that is sent to a client: the layout manager and the
 * layout managers it extends, as XML, with their procedures loaded.
 */
public abstract class BaseLayoutManagerBuilder {

	private final ILayoutManagerObject layoutManager;

	protected BaseLayoutManagerBuilder(ILayoutManagerObject layoutManager) {
		this.layoutManager = layoutManager;
	}

	/** Loads the text of a procedure of the layout manager. */
	protected abstract void populateProcedure(IProcedure procedure, ILayoutManagerObject layoutManager);

	/** @return the definition the layout manager extends, or null */
	protected abstract ITypeDefinition resolveTypeDefinition(ILayoutManagerObject currentLayoutManager);

	public LAYOUT_MANAGER_Transportable getTransportable() {
		Document doc;
		try {
			doc = XML.getDocument();
		} catch (ParserConfigurationException e) {
			// A parser configuration failure is rethrown as an unchecked exception, so
			// getTransportable declares no checked exceptions.
			throw new IllegalStateException(e);
		}
		Element root = doc.createElement("LayoutManagers");
		doc.appendChild(root);
		ILayoutManagerObject current = layoutManager;
		while (current != null) {
			// Only managers that can write themselves as XML are loaded and appended. The walk
			// still moves on to the parent of any manager it skips.
			if (current instanceof XMLWriter) {
				// Instance procedures are loaded before class procedures. A null list is skipped
				// by the loop condition rather than causing an error.
				for (ProcedureList procedures : new ProcedureList[] { current.getInstanceProcedures(), current.getClassProcedures() }) {
					for (int i = 0; procedures != null && i < procedures.getNumberProcedures(); i++) {
						populateProcedure(procedures.getProcedure(i), current);
					}
				}
				if (current.getConstructionProcedure() != null) {
					populateProcedure(current.getConstructionProcedure(), current);
				}
				// The procedures are loaded before the element is built, so the XML is written
				// after their text has been filled in.
				root.appendChild(((XMLWriter) current).getElementNode(doc));
			}
			// The subclass is asked to resolve a parent only when the manager names a superclass.
			ITypeDefinition superclass = current.getISuperclass() != null ? resolveTypeDefinition(current) : null;
			// The walk stops when there is no parent, when the parent is not a layout manager, or
			// when it resolves to the current manager itself. The last case keeps the loop from
			// repeating on the same object.
			current = (superclass instanceof ILayoutManagerObject && superclass != current) ? (ILayoutManagerObject) superclass : null;
		}
		LAYOUT_MANAGER_Transportable transportable = new LAYOUT_MANAGER_Transportable();
		transportable.Definition = Unparser.getInstance().unparse(doc, false, false).toString();
		return transportable;
	}
}
