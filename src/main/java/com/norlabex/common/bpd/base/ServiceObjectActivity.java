package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ServiceObjectActivity</code> of the business process model.
 */
public class ServiceObjectActivity extends Activity
{
}
