package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EmailActivity</code> of the business process model.
 */
public class EmailActivity extends Activity
{
}
