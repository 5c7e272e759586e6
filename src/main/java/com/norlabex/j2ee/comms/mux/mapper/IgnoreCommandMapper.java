/*
 * Drops every command it receives: map and unmap both return null, which MapperManager.map treats
 * as a descriptor to leave out. The ID lookups return fixed values.
 */
package com.norlabex.j2ee.comms.mux.mapper;

import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.common.j2ee.comms.mux.IMapper;

public class IgnoreCommandMapper implements IMapper {

    public int getMappedID( int originalID ) {
        return 0;
    }

    public SendCommandDescriptor map( SendCommandDescriptor originalStream ) {
        return null;
    }

    public SendCommandDescriptor unmap( SendCommandDescriptor graspStream ) {
        return null;
    }

    public FormComponentIdentifier getMappedComponentIdentifier() {
        return null;
    }

    @Override
    public int getOriginalID(int mappedID) {
        return -1;
    }


}
