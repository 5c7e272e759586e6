/*
 * Rewrites popdown form commands, CommandID 68 in descriptors with transport code 14, so their
 * form and holder IDs match the shared form mapper. A holder ID of -1000000001 with CommandArg2
 * -1000000002 is replaced by the configured holder component. Any other holder ID is mapped
 * through the form mapper. Other transport codes return the same descriptor, and unmap and the ID
 * lookups are not supported.
 */
package com.norlabex.j2ee.comms.mux.mapper;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.common.j2ee.comms.mux.IMapper;

public class PopdownFormMapper implements IMapper {

    /**
     * getParentFormID supplies the holder ID, and getFormComponentID supplies the component ID
     * written into top-level popdowns.
     */
    private FormComponentIdentifier formID;

    private IMapper formIDMapper;

    public PopdownFormMapper( FormComponentIdentifier formID, IMapper formIDMapper ) {
        this.formID = formID;
        this.formIDMapper = formIDMapper;
    }

    public FormComponentIdentifier getMappedComponentIdentifier() {
        return this.formID;
    }

    public int getMappedID( int originalID ) {
        return -1;
    }

    public SendCommandDescriptor map( SendCommandDescriptor originalDescriptor ) {

        SendCommandDescriptor mappedDescriptor = originalDescriptor;

        if (14 == originalDescriptor.getTransportCode().intValue()) {
            Transportable[] transportables = originalDescriptor.getTransportables();

            Transportable[] mapdTransportables = new Transportable[transportables.length];

            for (int i = 0; i < transportables.length; ++i) {

                // Every transportable under code 14 is cast, so a type other than
                // COMMAND_Transportable throws ClassCastException.
                COMMAND_Transportable command = (COMMAND_Transportable) transportables[i];

                // 68 is the popdown form command
                if (68 == command.CommandID) {

                    // CommandCharArg must hold a decimal integer, or parseInt throws
                    // NumberFormatException.
                    int formID = Integer.parseInt(command.CommandCharArg);
                    if (formID == -1000000001) {
                        if (command.CommandArg2 == -1000000002) {
                            mapdTransportables[i] = mapPopdownTopLevelHolder(command);
                        }
                    } else {
                        mapdTransportables[i] = mapPopdownNestedHolder(command);
                    }

                }
            }

            mappedDescriptor = new SendCommandDescriptor(14, mapdTransportables);

        }

        return mappedDescriptor;
    }

    private Transportable mapPopdownNestedHolder( COMMAND_Transportable command ) {

        COMMAND_Transportable returnedCommand = new COMMAND_Transportable();

        returnedCommand.CommandID = 68;
        // CommandArg carries a form ID and is mapped; CommandArg2 is copied as is.
        returnedCommand.CommandArg = this.formIDMapper.getMappedID(command.CommandArg);
        returnedCommand.CommandArg2 = command.CommandArg2;

        // CommandCharArg contains the current holderID 
        String commandCharArg = command.CommandCharArg;

        // Stays "0" unless the mapped holder ID is zero or more; a negative mapped value leaves
        // "0".
        returnedCommand.CommandCharArg = "0";

        int commandCharArgInt = Integer.parseInt(commandCharArg);
        commandCharArgInt = this.formIDMapper.getMappedID(commandCharArgInt);

        if (commandCharArgInt > -1) {
            returnedCommand.CommandCharArg = String.valueOf(commandCharArgInt);
        }

        returnedCommand.CommandCharArg2 = command.CommandCharArg2;

        return returnedCommand;
    }

    private Transportable mapPopdownTopLevelHolder( COMMAND_Transportable command ) {
        COMMAND_Transportable returnCommand = new COMMAND_Transportable();
        returnCommand.CommandID = 68;
        // Example: with holder parent form 5 and component 9, the result has CommandArg2 9 and
        // CommandCharArg "5", with CommandArg mapped as in the nested case.
        returnCommand.CommandArg = this.formIDMapper.getMappedID(command.CommandArg);
        returnCommand.CommandArg2 = formID.getFormComponentID();
        returnCommand.CommandCharArg = formID.getParentFormID() + ""; // holderID
        returnCommand.CommandCharArg2 = command.CommandCharArg2;

        return returnCommand;
    }

    public SendCommandDescriptor unmap( SendCommandDescriptor graspStream ) {
        return null;
    }

    @Override
    public int getOriginalID(int mappedID) {
        return -1;
    }
}
