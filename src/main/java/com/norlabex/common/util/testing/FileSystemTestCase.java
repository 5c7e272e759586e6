package com.norlabex.common.util.testing;

/**
 * FileSystemTestCase.
 */
public class FileSystemTestCase {
}
