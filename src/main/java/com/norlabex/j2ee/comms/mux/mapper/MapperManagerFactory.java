/*
 * Builds MapperManager instances for a channel. The master setup installs a FormIDMapper as the
 * fallback mapper and mapped handler, plus a pass-on unmapper and a pane splitter mapper. The
 * remote setup starts from the master setup and adds routes for tree, image list, exit, holder and
 * popdown commands. Every mapper added this way receives the same FormIDMapper through
 * getFormMapper, so all of them share one set of form ID assignments.
 */
package com.norlabex.j2ee.comms.mux.mapper;

import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.common.j2ee.comms.mux.IMapper;
import com.norlabex.common.j2ee.comms.mux.IMapperManager;

public class MapperManagerFactory {

    private static final int MAX_FORMS = 10000000;

    public static final int TREE_VALUE_MAPPER_ID = 133;

    public static final int RUN_FORM_IN_HOLDER_MAPPER_ID = 918196;
    
    public static final int TREE_CLICKED_HANDLER = 8388624;
    
    public static final int TREE_EXPANDED_HANDLER = 8388629;

    public static final int IMAGE_BINARY_REQUEST = 918104;

    public static final int FORM_PANE_SPLITTER = 148;

    public static final int POPDOWN_FORM = 917572;

    public static final int EXIT_HANDLER = 917707;

    public static final int FORM_TREE_IMAGE_LIST_HANDLER = 134;

    public static final int AJAX_RUN_FORM_IN_TABBED_HOLDER_MAPPER = 918220;
    
    public IMapperManager createMasterChannelMapperManager( int channelID ) {
        IMapperManager manager = new MapperManager();

        // Channel start IDs are spaced MAX_FORMS apart: channel 0 starts at 10,000,000 and channel
        // 2 at 30,000,000. The product overflows int for channel IDs of 214 and above.
        int initialFormID = (channelID + 1) * MAX_FORMS;


        // A capacity of 1000 and the channel's start ID go to IDMap. This one instance then serves
        // as both form mapper and mapped handler.
        FormIDMapper formIDMapper = new FormIDMapper(1000, initialFormID);

        manager.setFormMapper(formIDMapper);
        manager.setFormMappedHandler(formIDMapper);
        
        IMapper passOnMapper = new PassOnMapper();
        // Registered only as an unmapper: image binary requests come back unchanged, while mapping
        // falls to the form mapper.
        manager.addUnmapperForTransportCode(IMAGE_BINARY_REQUEST, passOnMapper);
        
        // Reads the form mapper just set, so the splitter shares the channel's FormIDMapper.
        IMapper formPaneSplitterMapper = new FormPaneSplitterMapper(manager.getFormMapper());
        manager.addMapperForTransportCode(FORM_PANE_SPLITTER, formPaneSplitterMapper);
        
        return manager;
    }

    public IMapperManager createRemoteChannelMapperManager( int channelID, FormComponentIdentifier treeID,
            FormComponentIdentifier formHolderID, int parentNodeID ) {

        // Reusing the master setup gives the remote manager the same FormIDMapper and base routes
        // before its own are added.
        IMapperManager mapperManager = createMasterChannelMapperManager(channelID);
        
        TreeValueMapper treeValueMapper = new TreeValueMapper(channelID, treeID, parentNodeID, mapperManager.getFormMapper());
        mapperManager.addMapperForTransportCode(TREE_VALUE_MAPPER_ID, treeValueMapper);
        // The same TreeValueMapper also answers isMapped for both tree event codes.
        mapperManager.addMappedHandlerForTransportCode(TREE_CLICKED_HANDLER, treeValueMapper);
        mapperManager.addMappedHandlerForTransportCode(TREE_EXPANDED_HANDLER, treeValueMapper);

        //TreeEventUnmapper must be created AFTER TreeValueMapper
        TreeEventUnMapper treeEventUnmapper = new TreeEventUnMapper(mapperManager.getFormMapper(), treeValueMapper,
                treeID);
        mapperManager.addUnmapperForTransportCode(TREE_CLICKED_HANDLER, treeEventUnmapper);
        mapperManager.addUnmapperForTransportCode(TREE_EXPANDED_HANDLER, treeEventUnmapper);

        IMapper formTreeImageListMapper = new FormTreeImageListMapper(treeID, mapperManager.getFormMapper());
        mapperManager.addMapperForTransportCode(FORM_TREE_IMAGE_LIST_HANDLER, formTreeImageListMapper);

        // Exit commands map to null and are dropped from MapperManager.map output.
        IMapper exitHandler = new IgnoreCommandMapper();
        mapperManager.addMapperForTransportCode(EXIT_HANDLER, exitHandler);

        IMapper runFormInHolder = new RunFormInHolderMapper(formHolderID, mapperManager.getFormMapper());
        mapperManager.addMapperForTransportCode(RUN_FORM_IN_HOLDER_MAPPER_ID, runFormInHolder);
        // One instance serves both holder transport codes.
        mapperManager.addMapperForTransportCode(AJAX_RUN_FORM_IN_TABBED_HOLDER_MAPPER, runFormInHolder);

        IMapper popdownFormMapper = new PopdownFormMapper(formHolderID, mapperManager.getFormMapper());
        mapperManager.addMapperForTransportCode(POPDOWN_FORM, popdownFormMapper);
        
        return mapperManager;
    }

}
