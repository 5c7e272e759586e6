/*
 * Wraps one FormItem and forwards the descriptor interface's name, geometry, type, read-only and
 * label-target calls to it. The geometry accessors cast the item to FormComponent and act through
 * its locale object, so they need the wrapped item to be a FormComponent. setReadOnly and
 * setLabelFor act only on a TextField or TextLabel and otherwise do nothing. clone gives the copy
 * its own new FormItem rather than sharing this one.
 */
package com.norlabex.pk.ecmas.extensions.util;

import com.norlabex.common.auto.ICommonFormCompDescriptor;
import com.norlabex.common.bpd.base.FormComponent;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.TextField;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.common.util.FormComponentFactory;

/**
 * Descriptor for form components that has read/write properties for
 * coordinates (x, y) and width and height. It also has
 * methods for dealing with component labels
 */
public class FormComponentDescriptor implements ICommonFormCompDescriptor,
                Cloneable
{

        /**
         * Set only by the constructor and never replaced; every accessor dereferences it, so a
         * null item fails on first use.
         */
        FormItem formComponent = null;

        public FormComponentDescriptor (FormItem formComp)
        {
                this.formComponent = formComp;
        }

        public FormItem getFormComponent ()
        {
                return this.formComponent;
        }

        public String getName ()
        {
                return this.formComponent.getName();
        }

        public void setName (String name)
        {
                this.formComponent.setName(name);
                // Keeps the stored name hash in step with the name; a null name throws here, after
                // setName has already run.
                this.formComponent.setNameHash(name.hashCode());
        }

        /**
         * Width, height and both coordinates all go through the FormComponent locale object, so
         * any other kind of FormItem throws ClassCastException.
         */
        public void setXCoord (int xcoord)
        {
                ((FormComponent)this.formComponent).getFormComponentLocale()
                .setXCoord(xcoord);        
        }

        public void setYCoord (int ycoord)
        {
                ((FormComponent)this.formComponent).getFormComponentLocale()
                .setYCoord(ycoord);
        }

        public int getWidth ()
        {
            return ((FormComponent)this.formComponent).getFormComponentLocale()
            .getWidth();
        }

        public void setWidth (int width)
        {
            ((FormComponent)this.formComponent).getFormComponentLocale()
            .setWidth(width);
        }

        public int getHeight ()
        {
            return ((FormComponent)this.formComponent).getFormComponentLocale()
            .getHeight();
        }

        public void setHeight (int height)
        {
            ((FormComponent)this.formComponent).getFormComponentLocale()
            .setHeight(height);
        }

        /**
         * Gets the type of this FormComponentDescriptor
         */
        public String getType ()
        {
                String fullyQualClassName = this.formComponent.getClass().toString();
                
                // Class.toString() yields "class " plus the qualified name, so cutting after the
                // last dot leaves the simple name, e.g. "class a.b.TextField" gives "TextField".
                return fullyQualClassName.substring(
                                fullyQualClassName.lastIndexOf('.') + 1,
                                fullyQualClassName.length());
        }
        
        /**
         * Sets the readonly flag on this  FormComponent
         */
        public void setReadOnly(boolean readonlyFlag)
        {
                if (this.formComponent instanceof TextField)
                        ((TextField) this.formComponent).setReadOnly(readonlyFlag);
        }

        /**
         * Returns a clone of this FormComponentDescriptor. The underlying
         * FormItem is copied into a new FormItem.
         */
        public Object clone()
        {
            // The factory builds a fresh default item from the type name; copyFrom then fills it,
            // so the clone wraps a different FormItem object from this descriptor.
            FormItem item = FormComponentFactory.getDefaultFormItem(formComponent.getTypeName());
            item.copyFrom(formComponent);
            
         return new FormComponentDescriptor(item);
        }
        
        /**
         * Set the ID of the PKField this TextLabel should match with
         */
        public void setLabelFor(String idMatchOfPKField)
        {
            if (this.formComponent instanceof TextLabel)
            {
                ((TextLabel) this.formComponent).setLabelFor(idMatchOfPKField);
            }
        }
}
