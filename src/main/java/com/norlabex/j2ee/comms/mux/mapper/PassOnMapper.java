/*
 * Returns the received descriptor object unchanged in both directions and reports no mapping: the
 * ID lookups give -1 and there is no component identifier.
 */
package com.norlabex.j2ee.comms.mux.mapper;

import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.common.j2ee.comms.mux.IMapper;

public class PassOnMapper implements IMapper {

    public int getMappedID( int originalID ) {
        return -1;
    }


    public SendCommandDescriptor map( SendCommandDescriptor originalStream ) {
        return originalStream;
    }

    public SendCommandDescriptor unmap( SendCommandDescriptor graspStream ) {
        return graspStream;
    }

    public FormComponentIdentifier getMappedComponentIdentifier() {
        return null;
    }

    @Override
    public int getOriginalID(int mappedID) {
        return -1;
    }

}
