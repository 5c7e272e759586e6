package com.norlabex.pk.jdbc;

/**
  Information about a field.
*/
class field_info
{
  /** Name of the field. */
  String name;
  /** Type of the field (as a String). */
  String type_str;
  /** Type code of the field. */
  short type_code;
  /** Field size. */
  int size;
  /** Field scale. */
  int scale;
}
