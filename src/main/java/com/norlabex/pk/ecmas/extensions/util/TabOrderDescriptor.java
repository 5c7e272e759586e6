/*
 * Adapts a tab order to the common tab-order interface and reports the item count from its tab
 * entries; setTabOrder can swap the wrapped tab order later.
 */
package com.norlabex.pk.ecmas.extensions.util;

import com.norlabex.common.auto.ICommonTabOrder;
import com.norlabex.common.bpd.base.TabOrder;

public class TabOrderDescriptor implements ICommonTabOrder{

    TabOrder tabOrder;

    public TabOrderDescriptor(TabOrder tabOrder){
        this.tabOrder = tabOrder;
     }

    public int getNumberItems() {
        return tabOrder.getNumberTabEntrys();
    }

    public TabOrder getTabOrder(){
        return tabOrder;
    }

    public void setTabOrder(TabOrder order){
        this.tabOrder = order;
    }

}
