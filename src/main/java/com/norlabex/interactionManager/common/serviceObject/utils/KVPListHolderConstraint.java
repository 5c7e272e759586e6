/*
 * Matches a jMock argument against an expected IKVPListHolder. The same object passes; otherwise
 * the argument must be a KVPListHolder whose pairs equal the expected ones in the same order.
 */
package com.norlabex.interactionManager.common.serviceObject.utils;

import org.jmock.core.Constraint;

public class KVPListHolderConstraint implements Constraint {

    private final IKVPListHolder holder;

    public KVPListHolderConstraint(IKVPListHolder listHolder) {
        holder = listHolder;
    }

    public boolean eval(Object object) {
        if (object == holder) {
            return true;
        }
        // Only KVPListHolder passes here, so another IKVPListHolder implementation fails even with
        // equal pairs.
        if (!(object instanceof KVPListHolder)) {
            return false;
        }

        KVPListHolder other = (KVPListHolder) object;
        final StringPair[] value = holder.getValue();
        final StringPair[] otherVal = other.getValue();

        if (value.length != otherVal.length) {
            return false;
        }

        // Order matters: expected [a=1, b=2] against actual [b=2, a=1] fails at index 0 on the
        // key.
        for (int i = 0; i < value.length; i++) {
            final StringPair pair = value[i];
            final StringPair pair2 = otherVal[i];
            if (!pair.key.equals(pair2.key)) {
                return false;
            }
            if (!pair.value.equals(pair2.value)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Prints the expected pairs, one key=value per line, for jMock's failure message.
     */
    public StringBuffer describeTo(StringBuffer buffer) {
        StringPair[] value = holder.getValue();
        buffer.append("KVPListHolder with " + value.length + " elements. \n");
        for (int i = 0; i < value.length; i++) {
            StringPair pair = value[i];
            buffer.append(pair.key + "=" + pair.value + ", \n");
        }
        return buffer;
    }

}
