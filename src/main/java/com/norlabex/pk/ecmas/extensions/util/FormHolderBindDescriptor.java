package com.norlabex.pk.ecmas.extensions.util;

import com.norlabex.common.auto.CommonDataFlowEntry;
import com.norlabex.common.auto.ICommonFormHolderBind;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.FormHolderBind;

import java.util.List;
import java.util.Vector;

/**
 * Wrapper class for FormHolderBinds.  Methods on this class allow access to
 * the underlying FormHolderBind.
 */
public class FormHolderBindDescriptor implements ICommonFormHolderBind
{
        private FormHolderBind formHolderBind;
        /**
         * @param bind
         */
        public FormHolderBindDescriptor(FormHolderBind bind)
        {
                this.formHolderBind = bind;
        }

        /**
         * Returns the form holder bind associated with this form holder bind
         * descriptor.
         *
         * @return
         */
        public FormHolderBind getFormHolderBind()
        {
                return this.formHolderBind;
        }

        /**
         * Returns the process to which this formholderbind points to
         */
        public String getProcess()
        {
                return this.formHolderBind.getProcess();
        }

        /**
         * Sets the process to which this form holder bind points to.
         * @param process
         */
        public void setProcess(String process)
        {
                this.formHolderBind.setProcess(process);
        }

        /**
         * Returns the node name to which this form holder bind points to.
         */
        public String getNodeName()
        {
                return this.formHolderBind.getNodeName();
        }

        /**
         * Sets the node name to which this form holder bind points to.
         * @param nodeName
         */
        public void setNodeName(String nodeName)
        {
                this.formHolderBind.setNodeName(nodeName);
        }

        /**
         * Return the list of data flow entries
         */
        public List getDataFlowEntries()
        {
                // A new list is built on each call, with one entry per data flow in the same
                // order, so changes to it do not reach the bind.
                List dataFlowEntries = new Vector();

                DataFlowEntry[] dFlowEntries = formHolderBind.getDataFlow().getDataFlows();

                for (int i = 0; i < dFlowEntries.length; i++)
                {
                        DataFlowEntry entry = dFlowEntries[i];
                        String fromString = null;

                        // A source with no field is read as a literal, and its text becomes the
                        // from value. The target is always read as a field, so a data flow whose
                        // target field is null throws NullPointerException.
                        if (entry.getFromField().getField() != null)
                        {
                                fromString = entry.getFromField().getField().getName();
                        }
                        else
                        {
                                fromString = entry.getFromField().getLiteralValue().getText();
                        }

                        dataFlowEntries.add(new CommonDataFlowEntry(fromString, entry
                                        .getToField().getField().getName()));
                }

                return dataFlowEntries;
        }
}
