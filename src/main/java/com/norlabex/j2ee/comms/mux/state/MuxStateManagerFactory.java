/*
 * Builds the state manager with its holders already registered: one form holder shared by two
 * command IDs, one image-list holder, and one tree holder shared by two command IDs.
 */
package com.norlabex.j2ee.comms.mux.state;

public class MuxStateManagerFactory {
    public static final int RUN_FORM_IN_HOLDER = 0x000E02B4;
    public static final int POPDOWN_FORM = 0x000E0044;

	public static final int FORM_TREE_VALUE =  0x00000085; // 133;
	public static final int CLIENT_TREE_EXPAND = 0X00800015;
	public static final int FORM_TREE_IMAGE_LIST = 0x00000086;
	

    public MuxStateManagerFactory() {
    }

    public static IMuxStateManager createMuxStateHandler() {
        MuxStateManager handler = new MuxStateManager();
        FormHolderState formHolderState = new FormHolderState();
        handler.addStateHolder(RUN_FORM_IN_HOLDER, formHolderState);
        handler.addStateHolder(POPDOWN_FORM, formHolderState);
		
		FormTreeImageListState formTreeImageListState = new FormTreeImageListState();
		handler.addStateHolder(MuxStateManagerFactory.FORM_TREE_IMAGE_LIST,formTreeImageListState);
	
		// The tree holder reads image lists from this same image-list holder when it remaps node
		// image IDs, so that holder is created first and passed in.
		TreeHolderState treeHolderState = new TreeHolderState(formTreeImageListState);
		handler.addStateHolder(MuxStateManagerFactory.FORM_TREE_VALUE, treeHolderState);		
		handler.addStateHolder(MuxStateManagerFactory.CLIENT_TREE_EXPAND, treeHolderState);

		return handler;        
    }
}
