/*
 * Ordered list of mappings backed by a Vector; get casts each element and throws when the index is
 * out of range.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

import java.util.Vector;

public class DataMappingsModel {
   private final Vector data = new Vector();

   public boolean add(DataMappingModel element) {
      return this.data.add(element);
   }

   public DataMappingModel get(int index) {
      return (DataMappingModel)this.data.get(index);
   }

   public int size() {
      return this.data.size();
   }
}
