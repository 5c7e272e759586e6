package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JavaBeanActivity</code> of the business process model.
 */
public class JavaBeanActivity extends Activity
{
}
