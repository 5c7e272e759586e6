package com.norlabex.httpClient.utils;

import com.norlabex.common.client.grasp.FORM_LIST_UPDATE_Transportable;
import com.norlabex.common.client.grasp.FORM_LIST_VALUE_Transportable;
import com.norlabex.common.client.grasp.Transportable;

import java.util.HashMap;

/**
 * Hash map used as a fast lookup for positional features stored in client actions
 * 
 *
 */
public class FormListRowTransportableMap extends HashMap<FormListRowTransportableMap.MapKey, FormListRowTransportableMap.MapValue> {
       
    private static final long serialVersionUID = -8633198635974110142L;
    
    /** Map key */
    public class MapKey {

        /** Form id. */
        private int formId;
        /** Object id. */
        private int objectId;
        /** Line position. */
        private int linePos;

        /**
         * Simple constructor to create instance of this class.
         * 
         * @param transportable
         *            FORM_LIST_VALUE_Transportable or FORM_LIST_UPDATE_Transportable
         */
        public MapKey(final Transportable transportable) {
            // Only the two list transportable types are accepted. Anything else, including null,
            // throws IllegalArgumentException.
            if (transportable instanceof FORM_LIST_VALUE_Transportable) {
                formId = ((FORM_LIST_VALUE_Transportable) transportable).getFormID();
                objectId = ((FORM_LIST_VALUE_Transportable) transportable).getObjectID();
                linePos = ((FORM_LIST_VALUE_Transportable) transportable).getLinePos();
            } else if (transportable instanceof FORM_LIST_UPDATE_Transportable) {
                formId = ((FORM_LIST_UPDATE_Transportable) transportable).getFormID();
                objectId = ((FORM_LIST_UPDATE_Transportable) transportable).getObjectID();
                linePos = ((FORM_LIST_UPDATE_Transportable) transportable).getLinePos();
            } else {
                throw new IllegalArgumentException();
            }
        }

        /**
         * @return the formId
         */
        public int getFormId() {
            return formId;
        }

        /**
         * @return the objectId
         */
        public int getObjectId() {
            return objectId;
        }

        /**
         * @return the linePos
         */
        public int getLinePos() {
            return linePos;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object other) {
            if (other == null) {
                return false;
            }

            MapKey otherMapKey = (MapKey) other;
            return ((otherMapKey.formId == formId) && (otherMapKey.objectId == objectId) && (otherMapKey.linePos == linePos));
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // The three IDs are shifted and ORed together, e.g. (1, 2, 3) gives 65536 | 512 | 3 =
            // 66051. Wider values overlap: (0, 1, 0) and (0, 0, 256) both give 256. Equal keys
            // still hash equally.
            return ((formId << 16) | (objectId << 8) | linePos);
        }
    }

    /** Map value */
    public class MapValue {
        /** Command Index */
        private int commandIndex;
        /** Transportable index. */
        private int transportableIndex;
        /** Flag to indicate if map value is locked. */
        private boolean isLocked;

        /**
         * Constructor to create instance of this class.
         * 
         * @param commandIndex
         *            int
         * @param transportableIndex
         *            int
         */
        public MapValue(final int commandIndex, final int transportableIndex) {
            // Values start unlocked. lock is one-way; there is no unlock.
            this.commandIndex = commandIndex;
            this.transportableIndex = transportableIndex;
            this.isLocked = false;
        }

        /**
         * @param commandIndex
         *            int
         * @param transportableIndex
         *            int
         */
        public void replaceIndexes(final int commandIndex, final int transportableIndex) {
            // This does not consult isLocked, so callers must check getIsLocked themselves.
            this.commandIndex = commandIndex;
            this.transportableIndex = transportableIndex;
        }

        /**
         * @return the commandIndex
         */
        public int getCommandIndex() {
            return commandIndex;
        }

        /**
         * @return the transportableIndex
         */
        public int getTransportableIndex() {
            return transportableIndex;
        }

        public boolean getIsLocked() {
        	return isLocked;
        }
        
        public void lock(){
        	isLocked = true;
        }
    }

    /**
     * Instantiate a MapKey
     * 
     * @param transportable
     *            FORM_LIST_VALUE_Transportable or FORM_LIST_UPDATE_Transportable
     * @return MapKey
     */
    public MapKey createMapKey(final Transportable transportable) {
        return new MapKey(transportable);
    }

    /**
     * @param commandIndex
     *            int
     * @param transportableIndex
     *            int
     * @return MapValue
     */
    public MapValue createMapValue(final int commandIndex, final int transportableIndex) {
        return new MapValue(commandIndex, transportableIndex);
    }

}
