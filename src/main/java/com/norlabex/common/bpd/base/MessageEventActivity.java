package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MessageEventActivity</code> of the business process model.
 */
public class MessageEventActivity extends Activity
{
}
