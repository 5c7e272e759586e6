package com.norlabex.common.security;

/**
 * A security store that also checks new passwords against its password rules.
 */
public interface ISecurityStoreV2 extends ISecurityStore
{
  /**
   * @return 1 when the password keeps the rules, else the code of the rule it breaks.
   */
  int validatePassword(String password);
}
