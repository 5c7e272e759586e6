/*
 * Rewrites the form IDs inside command transportables in both directions, using one IIDMap that
 * the translator factory is also built over. map and unmap unpack a descriptor and pass each
 * transportable through a translator that the factory creates for it. They then wrap the results
 * in a new descriptor with the same transport code. isMapped, getMappedID and getOriginalID query
 * that same map, so every holder of this instance sees one set of form ID assignments.
 */
package com.norlabex.j2ee.comms.mux.mapper;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.grasp.TransportableFactory;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.common.j2ee.comms.mux.IMappedHandler;
import com.norlabex.common.j2ee.comms.mux.IMapper;
import com.norlabex.j2ee.comms.mux.IDMap;
import com.norlabex.j2ee.comms.mux.IIDMap;
import com.norlabex.j2ee.comms.mux.mapper.formTransportableHandling.ITransTranslator;
import com.norlabex.j2ee.comms.mux.mapper.formTransportableHandling.ITransTranslatorFactory;
import com.norlabex.j2ee.comms.mux.mapper.formTransportableHandling.TransTranslatorFactory;

public class FormIDMapper implements IMapper, IMappedHandler {

    public static final int NO_FORM_ID = -1;

    /**
     * 
     * Used to map and unmap formID's in received grasp commands
     * 
     */
    IIDMap formIDmap;
    /**
     * Creates one translator per transportable. The two-argument constructor builds it over
     * formIDmap, and setTranslatorFactory can replace it.
     */
    ITransTranslatorFactory translatorFactory;

    /**
     * Leaves formIDmap and translatorFactory null, so any call that reaches either field throws
     * NullPointerException. Only the factory has a setter, so map lookups need the two-argument
     * constructor.
     */
    public FormIDMapper() {
    }

    /**
     * @param mapCapacity  - the map capacity
     * @param initialMappedFormID  - the first mapped formID
     */
    public FormIDMapper(int mapCapacity, int initialMappedFormID) {
        formIDmap = new IDMap(mapCapacity, initialMappedFormID);
        // The factory gets the same map instance, so IDs that translators assign are the ones
        // getMappedID and getOriginalID later report.
        translatorFactory = new TransTranslatorFactory(formIDmap);
    }

    public SendCommandDescriptor map(SendCommandDescriptor originalStream) {
        SendCommandDescriptor inputDsc = originalStream;
        Transportable[] originalTrans = inputDsc.getTransportables();

        Transportable[] outputTrans = map(originalTrans);

        // Only the transportables change; the transport code is carried across unchanged.
        SendCommandDescriptor outputDsc = new SendCommandDescriptor(inputDsc.getTransportCode().intValue(),
                outputTrans);
        return outputDsc;
    }

    public SendCommandDescriptor unmap(SendCommandDescriptor graspStream) {
        SendCommandDescriptor inputDsc = graspStream;
        Transportable[] inputTrans = inputDsc.getTransportables();

        Transportable[] outputTrans = unmap(inputTrans);

        return new SendCommandDescriptor(inputDsc.getTransportCode().intValue(),
                outputTrans);
    }

    /**
     * Returns true if the supplied transportable has a mapped form ID associated
     * with it
     * 
     * @param t The transportable to query
     * @return <code>true</code> if the Transportable's form ID is mapped. <code>false</code> if not.
     */
    public boolean isMapped(Transportable t) {
        boolean mapped = false;

        if (t instanceof COMMAND_Transportable) {
            COMMAND_Transportable commandTransportable = (COMMAND_Transportable) t;
            // A COMMAND transportable whose CommandID is 404 counts as mapped without consulting a
            // translator or the map.
            if (commandTransportable.CommandID == 404) {
                return true;
            }
        }
        // The form ID read from the transportable is treated as an already mapped ID, so it counts
        // as mapped when the reverse lookup yields something other than NO_FORM_ID.
        int mappedFormID = translatorFactory.createTransportableTranslator(t).getFormID(t);
        if (formIDmap.getOriginalID(mappedFormID) != NO_FORM_ID) {
            mapped = true;
        }
        return mapped;
    }

    private Transportable[] unmap(Transportable[] inputTrans) {

        // An empty array comes back as the same instance, which also avoids reading a first
        // element that does not exist.
        if (inputTrans.length == 0) {
            return inputTrans;
        }

        // The output array's type comes from the first element's code, so all elements are
        // expected to share that code.
        Transportable[] outputTrans = TransportableFactory.newTransportableArray(inputTrans[0].code(), inputTrans.length);

        for (int j = 0; j < inputTrans.length; ++j) {
            outputTrans[j] = unmap(inputTrans[j]);
        }

        return outputTrans;
    }

    private Transportable unmap(Transportable inputTrans) {
        // A fresh translator is created for each transportable. The result is whatever
        // unmapTansportable returns, which need not be the input object.
        return translatorFactory.createTransportableTranslator(inputTrans).unmapTansportable();
    }

    private Transportable[] map(Transportable[] originalTrans) {

        if (originalTrans.length == 0) {
            return originalTrans;
        }

        Transportable[] outputTrans = TransportableFactory.newTransportableArray(originalTrans[0].code(),
                originalTrans.length);

        for (int j = 0; j < originalTrans.length; ++j) {
            outputTrans[j] = map(originalTrans[j]);
        }

        return outputTrans;
    }

    private Transportable map(Transportable originalTrans) {
        return translatorFactory.createTransportableTranslator(originalTrans).mapTransportable();
    }

    protected int getFormID(Transportable t) {
        return translatorFactory.createTransportableTranslator(t).getFormID(t);
    }

    /**
     * Replaces only the factory. formIDmap stays as it was, so the new factory may work against a
     * different map than the one isMapped and getMappedID read.
     */
    protected void setTranslatorFactory(ITransTranslatorFactory factory) {
        translatorFactory = factory;
    }

    public boolean setFormID(Transportable t, int formID) {
        // The boolean is the translator's own result for this transportable.
        ITransTranslator translator = translatorFactory.createTransportableTranslator(t);
        return translator.setFormID(t, formID);
    }

    @Override
    public FormComponentIdentifier getMappedComponentIdentifier() {
        // Not applicable in this case.
        return null;
    }

    @Override
    public int getMappedID(int originalID) {
        // Original-to-mapped lookup on the shared map; getOriginalID is the reverse, and isMapped
        // treats NO_FORM_ID from it as unmapped.
        return formIDmap.getMappedID(originalID);
    }

    @Override
    public int getOriginalID(int mappedID) {
        return formIDmap.getOriginalID(mappedID);
    }

}
