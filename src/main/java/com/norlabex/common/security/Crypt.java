package com.norlabex.common.security;

import com.norlabex.common.security.pwencrypter.SimpleEncryption;

/**
 * Encrypts the passwords that batch starters send to the kernel's acceptors, and decrypts them
 * there.
 */
public final class Crypt
{
  private Crypt()
  {
  }

  public static String encrypt(String password)
  {
    return SimpleEncryption.encrypt(password);
  }

  public static String decrypt(String encrypted)
  {
    return SimpleEncryption.decrypt(encrypted);
  }
}
