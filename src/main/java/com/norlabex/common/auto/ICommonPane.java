package com.norlabex.common.auto;

public interface ICommonPane
{
}
