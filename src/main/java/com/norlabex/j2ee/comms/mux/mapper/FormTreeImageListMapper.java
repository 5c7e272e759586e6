/*
 * Edits tree image list entries in place. Entries carrying a pair of marker values are pointed at
 * the configured tree component, and all other entries have their FormID mapped through the form
 * mapper. Reverse mapping and the ID lookups are not supported.
 */
package com.norlabex.j2ee.comms.mux.mapper;

import com.norlabex.common.client.grasp.FORM_TREE_IMAGE_LIST_Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.common.j2ee.comms.mux.IMapper;

public class FormTreeImageListMapper implements IMapper {

    private FormComponentIdentifier treeIdentifier;

    private IMapper formIDMapper;

    public FormTreeImageListMapper( FormComponentIdentifier id, IMapper formIDMapper ) {
        this.formIDMapper = formIDMapper;
        treeIdentifier = id;
    }

    public FormComponentIdentifier getMappedComponentIdentifier() {
        return this.treeIdentifier;
    }

    public int getMappedID( int originalID ) {
        return 0;
    }

    public SendCommandDescriptor map( SendCommandDescriptor originalStream ) {
        // The cast requires a FORM_TREE_IMAGE_LIST_Transportable array, and the entries are
        // modified directly.
        FORM_TREE_IMAGE_LIST_Transportable[] imageList = (FORM_TREE_IMAGE_LIST_Transportable[]) originalStream
                .getTransportables();

        for (int i = 0; i < imageList.length; i++) {
            FORM_TREE_IMAGE_LIST_Transportable image = imageList[i];

            // -1000 is replaced only when ObjectID is also -2000; with any other ObjectID the
            // entry is left unchanged and is not mapped.
            if (image.FormID == -1000) {
                if (image.ObjectID == -2000) {
                    image.FormID = treeIdentifier.getParentFormID();
                    image.ObjectID = treeIdentifier.getFormComponentID();
                }
            } else {
                image.FormID = formIDMapper.getMappedID(image.FormID);
            }
        }

        return new SendCommandDescriptor(MapperManagerFactory.FORM_TREE_IMAGE_LIST_HANDLER, imageList);
    }

    public SendCommandDescriptor unmap( SendCommandDescriptor graspStream ) {
        return null;
    }

    public int getOriginalID( int mappedID ) {
        return -1;
    }
}
