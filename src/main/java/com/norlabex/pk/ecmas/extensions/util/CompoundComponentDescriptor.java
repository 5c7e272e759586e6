package com.norlabex.pk.ecmas.extensions.util;

import com.norlabex.common.auto.ICommonCompComponentDescriptor;
import com.norlabex.common.auto.ICommonFieldDescriptor;
import com.norlabex.common.auto.ICommonFormCompDescriptor;
import com.norlabex.common.bpd.base.CompoundComponent;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.common.util.FormComponentFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

/**
 * This class is a wrapper to the actual CompoundComponent
 */
public class CompoundComponentDescriptor implements
                ICommonCompComponentDescriptor
{
        /*
         * This is the actual CompoundComponent contained by this object
         */
        protected CompoundComponent compComponent;
        
        /**
         * Creates a wrapper around the given CompoundComponent
         * @param compComponent
         */
        public CompoundComponentDescriptor (CompoundComponent compComponent)
        {
                // The wrapper keeps the given component itself, so every setter below changes that
                // component directly.
                this.compComponent = compComponent;
        }
        
        /**
         * Unlike the other constructor, this one creates the inner
         * CompoundComponent itself, choosing its type from the field type
         * and setting its label from the field name.
         * @param fieldDescriptor
         */
        public CompoundComponentDescriptor (ICommonFieldDescriptor fieldDescriptor)
        {
                // determine type of component
                String showAs = "TextField";

                // Type names are tested in this order and the first exact match wins, so a field
                // whose type is one of these names never reaches the isObject branch. Any other
                // non-object type keeps the TextField default.
                if (fieldDescriptor.getType().equals("BooleanField"))
                {
                        showAs = "CheckBox";
                }
                else if (fieldDescriptor.getType().equals("DateField"))
                {
                        showAs = "DateInputField";
                }
                else if (fieldDescriptor.getType().equals("ListBox"))
                {
                        showAs = "ListBox";
                }
                else if (fieldDescriptor.getType().equals("PopdownCombo"))
                {
                        showAs = "PopdownCombo";                        
                }
                else if (fieldDescriptor.getType().equals("SpinnerCombo"))
                {
                        showAs = "SpinnerCombo";
                }
                else if (fieldDescriptor.getType().equals("Combo"))
                {
                        showAs = "Combo";
                }
                else if (fieldDescriptor.isObject())
                {
                        // For object fields, a list record descriptor is shown as a ListBox and
                        // anything else as an ObjectHolder.
                        if (fieldDescriptor.getRecordDescriptor().isList())
                                showAs = "ListBox";
                        else
                                showAs = "ObjectHolder";
                }

                this.compComponent = FormComponentFactory
                                .getDefaultCompoundComponent(showAs);
                
                // A null field name leaves the label that the factory set up unchanged.
                if (fieldDescriptor.getName() != null)
                        compComponent.getCompCompLabel().getLabel().
                        	getLabelLocale().setLabel(fieldDescriptor.getName());
        }

        public int getComponentCount ()
        {
                return this.compComponent.getNumberItems();
        }

        public ICommonFormCompDescriptor getComponentAt (int index)
        {
                // Each call returns a new wrapper around the same item, so two calls give
                // different wrappers, but edits through either reach the same item.
                return new FormComponentDescriptor(compComponent.getItem(index));
        }

        public void setComponentAt (int index, ICommonFormCompDescriptor formComp)
        {
                // The index must already lie within the array returned by getItems, because this
                // never grows it. Descriptors of any class other than FormComponentDescriptor fail
                // the cast.
                this.compComponent.getItems()[index] = ((FormComponentDescriptor)formComp).getFormComponent();
        }

        /**
         * Returns the proper label
         * @return
         */
        public ICommonFormCompDescriptor getLabel()
        {
                return new FormComponentDescriptor(compComponent.getCompCompLabel().getLabel());
        }

        /**
         * Returns a collection of FormComponentDescriptor entities
         * @return
         */
        public Collection getComponents ()
        {
                Vector formItemDescriptors = new Vector();
                
                // Every item must be a FormItem, or the cast below throws ClassCastException. The
                // returned Vector is new on each call, so adding to it or removing from it does
                // not change the component. The wrapped items are shared, though, so edits through
                // them do.
                Object objects[] = this.compComponent.getItems();
                
                for (int i=0; i<objects.length; i++)
                {
                    formItemDescriptors.add(
                            new FormComponentDescriptor((FormItem)objects[i]));
                }
                
                return formItemDescriptors;
        }

        /**
         * Sets the component list by copying the contents of the given input collection
         * of FormItem items
         */
        public void setComponents (Collection<FormItem> formComps)
        {
                // does not simply use formComps.toArray(); instead, it builds a
                // typed FormItem[] from the collection's contents.
            	ArrayList<FormItem> comps = new ArrayList<FormItem>();
                
                // Items are copied in the collection's iteration order. An empty collection gives
                // an empty array.
                for (FormItem formItem : formComps)
                    comps.add(formItem);
                
                this.compComponent.setItems(
                        comps.toArray(new FormItem[comps.size()]));
        }
        
        /**
         * Sets the component list of the underlying compound component directly
         * to the given array of FormItem items.
         * @param comps
         */
        public void setComponents(FormItem comps[])
        {
                this.compComponent.setItems(comps);
        }

        /**
         * Returns the underlying CompoundComponent
         * @return
         */
        public CompoundComponent getCompoundComponent()
        {
                return this.compComponent;
        }

        /**
         * Returns the text label from the TextLabel on the form
         */
        public String getLabelText()
        {
                // This relies on the label item being a TextLabel; any other FormItem fails the
                // cast.
                FormComponentDescriptor formComp = (FormComponentDescriptor)getLabel();
                TextLabel label = (TextLabel) formComp.getFormComponent();
                return label.getLabelLocale().getLabel();
        }

        /**
         * Sets the text label to the given String on the TextLabel on the form
         * @param labelText
         */
        public void setLabelText(String labelText)
        {
                FormComponentDescriptor formComp = (FormComponentDescriptor)getLabel();
                TextLabel label = (TextLabel) formComp.getFormComponent();
                label.getLabelLocale().setLabel(labelText);
        }

        public void setLabel(ICommonFormCompDescriptor formComp)
        {
                FormItem label = ((FormComponentDescriptor)formComp).getFormComponent();
                // Only a FormComponentDescriptor that wraps a TextLabel is accepted; anything else
                // fails one of the two casts.
                this.compComponent.getCompCompLabel().setLabel((TextLabel) label);
        }
        
        /**
         * Returns the type of the underlying CompoundComponent.
         */
        public String getType()
        {
                return compComponent.getType();
        }
        
        public void setType(String type)
        {
                compComponent.setType(type);
        }

        /**
         * Gets the layout policy for this component
         */
        public int getLayoutPolicy()
        {
                return this.compComponent.getLayoutPolicy();
        }
        
        /**
         * Sets the layout policy for this component
         * @param layoutPolicy
         */
        public void setLayoutPolicy(int layoutPolicy)
        {
                this.compComponent.setLayoutPolicy(layoutPolicy);
        }
}
