package com.norlabex.common.security.pwencrypter;

import com.norlabex.common.util.logging.ShipsLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of short texts (passwords in settings, log text): AES with the platform's
 * key, the result in Base64.
 */
public final class SimpleEncryption
{
  private static final String KEY_TEXT = "com.norlabex.common.security.pwencrypter";

  private SimpleEncryption()
  {
  }

  private static SecretKeySpec key() throws Exception
  {
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_TEXT.getBytes(StandardCharsets.UTF_8));
    return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
  }

  /**
   * @return the encrypted text, or null when it cannot be encrypted
   */
  public static String encrypt(String text)
  {
    if (text == null)
    {
      return null;
    }
    try
    {
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, key());
      return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
    catch (Exception e)
    {
      ShipsLog.out.asError(e);
      return null;
    }
  }

  /**
   * @return the plain text, or null when the text is not one that encrypt made
   */
  public static String decrypt(String text)
  {
    if (text == null)
    {
      return null;
    }
    try
    {
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, key());
      return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      ShipsLog.out.asDebug("Cannot decrypt text: " + e.getMessage());
      return null;
    }
  }
}
