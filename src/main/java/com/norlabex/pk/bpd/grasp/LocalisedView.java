/*
 * Builds one VIEW_DESC_Transportable for each list column of the GraspView's view definition, in
 * column order, and keeps them in the list that getData returns. Each transportable packs the
 * column's boolean settings into Flags bits. It also carries the item and locale ids, the unique
 * view name, the column's position and a field type offset by 200. Its label and width come from
 * the locale variant that matches the given locale string. Two views are equal when their
 * GraspViews reference the same definition and the superclass equality also holds.
 */
package com.norlabex.pk.bpd.grasp;

import com.norlabex.common.bpd.base.ListColumn;
import com.norlabex.common.client.grasp.VIEW_DESC_Transportable;
import com.norlabex.common.client.locale.LocalisedItem;
import com.norlabex.common.util.ColourResolver;

import java.util.ArrayList;
import java.util.List;

public class LocalisedView extends LocalisedItem
{
	private static final long serialVersionUID = -4991371386905714677L;

	/**
	 * Filled once in the constructor; getData hands out this same list, so a caller that changes
	 * it changes this view's data.
	 */
	private List list = null;
	private GraspView gv;
	
	public List getData()
	{
		return list;
	}

	public LocalisedView( GraspView gv, int itemId, int localeId, String locale )
	{
		super( itemId, localeId );

		this.gv = gv;
		
		// Do the premarshalling.
		this.list = new ArrayList(gv.getViewDefinition().getNumberListColumns());

		// Computed once before the loop because every column's transportable carries the same view
		// name.
		String uniqueViewName = GraspView.getUniqueViewname(gv.getViewDefinition());
		
		for (int i = 0; i < gv.getViewDefinition().getNumberListColumns(); ++i)
		{
			VIEW_DESC_Transportable t = new VIEW_DESC_Transportable();			
			ListColumn listColumn = gv.getViewDefinition().getListColumn(i);
			
			// hidden
			if (listColumn.getHidden() == true)
			{
				  // Each column setting ORs in its own bit, so settings combine: a hidden, frozen
				  // column adds 1 | 8 = 9.
				  t.Flags |= 1;
			}
			
			// editable
			if (listColumn.getEditable() == true)
			{
				  t.Flags |= 2;
			}
			
			// show as image
			if (listColumn.getShowAsImage() == true)
			{
			  t.Flags |= 4;
			}
			
			// frozen
			if (listColumn.getFrozen() == true)
			{
				  t.Flags |= 8;
			}
			
			// colour
			if (listColumn.getColour() == true)
			{
				  t.Flags |= 0x10;
			}
			
			// selectable
			if (listColumn.getSelectable() == true)
			{
				  t.Flags |= 0x20;
			}
			// foreground colour
			if (listColumn.getFgColour() == true)
			{  
				  t.Flags |= 0x40;
			}
			// show as check box
			if (listColumn.getShowAsCheckBox() == true)
			{  
				  t.Flags |= 0x80;
			}
			// right aligned
			if (listColumn.getRightAlign() == true)
			{  
				  t.Flags |= 0x100;
			}
			// centre aligned
			if (listColumn.getCentreAlign() == true)
			{  
				  t.Flags |= 0x200;
			}
			// show as button
			if (listColumn.getShowAsButton() == true)
			{  
				  t.Flags |= 0x400;
			}
			// show as option menu
			if (listColumn.getShowAsOptionMenu() == true)
			{  
				  t.Flags |= 0x800;
			}
		
			t.ViewNumber = itemId;
			t.LocaleID = localeId;
			// The loop index is the position, so the columns get ViewOrder 0 to n-1 in definition
			// order.
			t.ViewOrder = i;
			t.ViewName = uniqueViewName;
			
			// Shifted by 200, so a column of field type 3 is sent as 203.
			t.Fieldtype = listColumn.getFieldType() + 200;

			t.Filename = listColumn.getFileName();
			t.Fieldname = listColumn.getFieldName();

			t.FormID = -1;

			// Now get locale.
			ListColumn.Locale listColumnLocale = listColumn.getLocale();
			if (listColumnLocale != null) {
				
				// Swaps in the variant for the requested locale, and the label, width and
				// background below are read from it.
				listColumnLocale = listColumnLocale.matchListColumnVariant(locale);

				t.FieldLabel = listColumnLocale.getLabel();
				t.Width = listColumnLocale.getWidth();					
				if (listColumnLocale.getBackground() != null) { 
					t.Background = ColourResolver.get(listColumnLocale.getBackground());
				}
			} 
			else {
				// With no locale data, the raw field name serves as the label and the width is 0.
				t.FieldLabel = t.Fieldname;
				t.Width = 0;
			}
			this.list.add(t);
		}
	}
	
	public boolean equals( Object _other )
	{
		if( _other == null ) return false;
		
		try
		{
			LocalisedView other = (LocalisedView)_other;
			
			// Views are compared by the definition they reference, not by identity; a
			// non-LocalisedView argument fails the cast and returns false.
			return this.gv.referencesSameDefinitionAs(other.gv) && super.equals(_other);
		}
		catch( ClassCastException cce )
		{
			return false;
		}
	}

}
