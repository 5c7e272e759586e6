/*
 * Rewrites form pane splitter commands so that each FormID, and the form ID digits embedded in the
 * associated pane name, become the IDs the supplied form mapper assigns. map returns descriptors
 * with any other transport code as the same object. unmap is not supported and only logs an error.
 * The ID lookups return -1 and there is no component identifier, since this mapper keeps no map of
 * its own.
 */
package com.norlabex.j2ee.comms.mux.mapper;

import com.norlabex.common.client.grasp.FORM_PANE_SPLITTER_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.common.j2ee.comms.mux.IMapper;
import com.norlabex.common.util.logging.ShipsLog;

/**
 * Handles Form Pane Splitter Transportables and maps formID's. 
 */
public class FormPaneSplitterMapper implements IMapper {

    /**
     * MapperManagerFactory passes the channel's FormIDMapper here; only its getMappedID is called.
     */
    private IMapper formIDMapper;

    /**
     * @param formIDMapper - used for maping formID within transportables
     */
    public FormPaneSplitterMapper(IMapper formIDMapper) {
        this.formIDMapper = formIDMapper;
    }

    @Override
    public FormComponentIdentifier getMappedComponentIdentifier() {
        return null;
    }

    @Override
    public int getMappedID(int originalID) {
        return -1;
    }

    @Override
    public int getOriginalID(int mappedID) {
        return -1;
    }

    @Override
    public SendCommandDescriptor map(SendCommandDescriptor originalDescriptor) {
        SendCommandDescriptor mappedDescriptor = originalDescriptor;

        // Descriptors under any other transport code pass through untouched as the same object.
        if (MapperManagerFactory.FORM_PANE_SPLITTER == originalDescriptor.getTransportCode().intValue()) {

            Transportable[] transportables = originalDescriptor.getTransportables();

            Transportable[] mapdTransportables = new Transportable[transportables.length];

            for (int i = 0; i < transportables.length; ++i) {

                // Every transportable under this code must be a FORM_PANE_SPLITTER_Transportable;
                // any other type throws ClassCastException.
                FORM_PANE_SPLITTER_Transportable transportable = (FORM_PANE_SPLITTER_Transportable) transportables[i];

                mapdTransportables[i] = mapFormPaneSplitterTransportable(transportable);
            }

            mappedDescriptor = new SendCommandDescriptor(MapperManagerFactory.FORM_PANE_SPLITTER, mapdTransportables);
        }
        return mappedDescriptor;
    }

    private Transportable mapFormPaneSplitterTransportable(FORM_PANE_SPLITTER_Transportable transportable) {

        // A new transportable is built and each field is copied, so the input objects are not
        // modified.
        FORM_PANE_SPLITTER_Transportable returnedTransportable = new FORM_PANE_SPLITTER_Transportable();

        returnedTransportable.setFormID(this.formIDMapper.getMappedID(transportable.getFormID()));
        returnedTransportable.setFlags(transportable.getFlags());
        returnedTransportable.setPane1ID(transportable.getPane1ID());
        returnedTransportable.setPane2ID(transportable.getPane2ID());
        returnedTransportable.setPane1Name(transportable.getPane1Name());
        returnedTransportable.setPane2Name(transportable.getPane2Name());
        returnedTransportable.setstaticColour(transportable.getstaticColour());
        returnedTransportable.setThickness(transportable.getThickness());

        String associatedPaneName = transportable.getAssociatedPaneName();
        // A null or empty name is not copied, so the new transportable keeps its default value.
        if (associatedPaneName != null && associatedPaneName.length() > 0) {

            // A non-empty name needs its first underscore at index 3 or later, with decimal digits
            // between index 3 and that underscore; otherwise substring or parseInt throws.
            // Example: if 12 maps to 10000012, "abc12_x" becomes "abc10000012_x".
            String currentFormID = associatedPaneName.substring(3, associatedPaneName.indexOf("_"));
            String newFormID = Integer.toString(this.formIDMapper.getMappedID(Integer.parseInt(currentFormID)));

            // Only the form ID digits between the prefix and "_" are substituted.
            returnedTransportable.setAssociatedPaneName(associatedPaneName.substring(0, 3) + newFormID
                    + associatedPaneName.substring(associatedPaneName.indexOf("_")));
        }

        return returnedTransportable;
    }

    @Override
    public SendCommandDescriptor unmap(SendCommandDescriptor graspStream) {
        // Splitter commands are handled only when mapping; an unmap caller gets null.
        ShipsLog.out.asError("RFIH-26: invalid runtime method [unmap] called");
        return null;
    }

}
