/*
 * Stands for a null value: compareRecords returns 0 for another null value and 1 for anything
 * else.
 */
package com.norlabex.pk.tpl.dictionary;

import com.norlabex.pk.tpl.types.TplException;

public class NullDictionaryValue extends StringDictionaryValue {

  public NullDictionaryValue()
  {
    setAsNull();
  }

  public int compareRecords(DictionaryValue lhsValue) throws TplException
  {
    if(lhsValue.isNull())
    {
      return 0;
    }
    return 1;
  }

}
