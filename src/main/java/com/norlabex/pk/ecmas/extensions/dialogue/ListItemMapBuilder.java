package com.norlabex.pk.ecmas.extensions.dialogue;

import FESI.Exceptions.EcmaScriptException;
import FESI.Util.IAppendable;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.bpd.base.ViewDefinitionReference;
import com.norlabex.common.channel.dialogue.ListItemMap;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.DBObjectHolder;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a ListItemMap structure with the ordered items
 * that are populated according to a list definition.
 * Items are given a (key,value) pair based on the order
 * they appear in the list and the values they get from the
 * list definition prototypes.
 */
public class ListItemMapBuilder {
	/**
	 * The main view is added first, then the alternative views in array order. Item keys use the
	 * prototype index, so one index can map to text from several views.
	 */
	public static ListItemMap buildMap(
		ViewDefinitionsWrapper wrapper,
		ListDefinitionPrototype prototype,
		String locale,
		Form form) throws EcmaScriptException {
		ViewDefinition mainView = wrapper.getViewDefinition().getViewDefinition();
		ViewDefinitionReference[] altViewRefs = wrapper.getAlternativeViewDefinitions();

		ListItemMap itemMap = new ListItemMap();

		// main view list
		addItems(prototype, locale, mainView, itemMap, true);

		// alternative items
		if (altViewRefs != null) {
			for (int i = 0; i < altViewRefs.length; i++) {
				ViewDefinitionReference altViewRef = altViewRefs[i];
				// Null references and references with an empty name are skipped.
				if (altViewRef != null && !altViewRef.getName().equals("")) {
					// The reference is scoped to the form before its definition is read. A null
					// definition is skipped.
					altViewRef.setScopingType(form);
					ViewDefinition altViewDef = altViewRef.getViewDefinition();
					if (altViewDef != null) {
						addItems(prototype, locale, altViewDef, itemMap, false);
					}
				}
			}
		}
		return itemMap;
	}

	private static void addItems(
		ListDefinitionPrototype prototype,
		String locale,
		ViewDefinition viewDef,
		ListItemMap itemMap,
		boolean originalValues)
		throws EcmaScriptException {
		// Holds one entry per prototype item, in order, including rejected ones, so its indexes
		// match j.
		List values = new ArrayList();
		for (int j = 0; j < prototype.size(); j++) {
			int nListColumns = viewDef.getListColumns().length;
			// The capacity allows two parts per column, a value and a space. For example, 3
			// columns give 6.
			IAppendable value = AppendableFactory.createAppendable(nListColumns * 2, 100);
			// the item is only added when none of its column values is empty
			boolean addItem = true;

			for (int k = 0; k < nListColumns; k++) {
				// get related record
				RecordDefinitionPrototype obj = null;

				if (prototype.getItem(j) instanceof RecordDefinitionPrototype) {
					obj = (RecordDefinitionPrototype) prototype.getItem(j);
				} else if (prototype.getItem(j) instanceof DBObjectHolder) {
					DBObjectHolder objHolder = (DBObjectHolder) prototype.getItem(j);
					String tableName = viewDef.getListColumn(k).getFileName();
					obj = objHolder.getDBObject(tableName);
				} else {
					// Items of any other type add no text. If every column is skipped, the text is
					// "" and the item is still added.
					continue;
				}

				String name = viewDef.getListColumn(k).getFieldName();
				String columnValue = obj.getFormattedVariable(name, locale, null);
				if (columnValue == null || columnValue.equals("")) {
					//item cannot be added since fields are empty
					addItem = false;
					// The partial text built so far is still stored in values.
					break;
				}
				value.append(columnValue).append(" ");
			}

			// remove trailing whitespace
			String trimmedString = value.toString().trim();

			values.add(trimmedString);

			// add formatted list item
			if (addItem) {
				itemMap.addItem(trimmedString, j);
			}
		}

		if (originalValues) {
			itemMap.setMainViewItems(values);
		} else {
			itemMap.addAlternativeItems(values);
		}
	}
}
