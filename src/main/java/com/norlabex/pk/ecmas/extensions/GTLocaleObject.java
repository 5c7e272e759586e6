/*
 * Exposes five locale settings (`CURRENT`, `FORM`, `QUESTION`, `WHENEVER`, `SPELLING`) to scripts
 * as properties that read from and write to the client interface held by the evaluator. Writes go
 * to the client first and are then stored as ordinary properties. Reads ask the client first and
 * fall back to the stored property only when `getSpecialProperty` returns Java null. Without a
 * client, writes fail, and reads give the deployment default locale for `CURRENT` only.
 * `createLocaleObj` separately turns a locale name into a `java.util.Locale`.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.KernelDeploymentDescriptor;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.util.Locale;
import java.util.StringTokenizer;

public class GTLocaleObject extends ObjectPrototype {
  private static final long serialVersionUID = -7939298429607063050L;

  /**
   * Any property write needs a client. Script null clears the matching client locale, and any
   * other value is sent as its string form. Names other than the five skip the client and are only
   * stored. A client communication failure aborts the write before the ordinary property is
   * stored.
   */
  public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
    IClient iClient = evaluator.getClientInterface();
    if (iClient == null) {
      throw new EcmaScriptException("There is no client");
    }
    ShipsLog.out.asTrace("Changing locale property '" + propertyName + "' to '" + propertyValue.toString() + "'");
    try {
      if (hash == CURRENThash && propertyName.equals(CURRENTstring)) {
        if (propertyValue.equals(ESNull.theNull)) {
          iClient.setCurrentLocale(null);
        } else {
          iClient.setCurrentLocale(propertyValue.toString());
        }
      } else if (hash == FORMhash && propertyName.equals(FORMstring)) {
        if (propertyValue.equals(ESNull.theNull)) {
          iClient.setFormLocale(null);
        } else {
          iClient.setFormLocale(propertyValue.toString());
        }
      } else if (hash == QUESTIONhash && propertyName.equals(QUESTIONstring)) {
        if (propertyValue.equals(ESNull.theNull)) {
          iClient.setQuestionLocale(null);
        } else {
          iClient.setQuestionLocale(propertyValue.toString());
        }
      } else if (hash == WHENEVERhash && propertyName.equals(WHENEVERstring)) {
        if (propertyValue.equals(ESNull.theNull)) {
          iClient.setWheneverLocale(null);
        } else {
          iClient.setWheneverLocale(propertyValue.toString());
        }
      } else if (hash == SPELLINGhash && propertyName.equals(SPELLINGstring)) {
        if (propertyValue.equals(ESNull.theNull)) {
          iClient.setSpellingLocale(null);
        } else {
          iClient.setSpellingLocale(propertyValue.toString());
        }
      }
    } catch (ClientCommunicationException cce) {
      throw new EcmaScriptException("Error while changing locale on client", cce);
    }
    super.putProperty(propertyName, propertyValue, hash);
  }

  /**
   * Java null means "not handled here" and makes the caller fall back to the stored property.
   * `ESNull` means the client holds no locale for that setting.
   */
  private ESValue getSpecialProperty(String propertyName, int hash) {
    IClient iClient = evaluator.getClientInterface();
    if (iClient == null) {
      // If there is no client, then return the default locale as CURRENT.
      if (hash == CURRENThash && propertyName.equals(CURRENTstring)) {
        // Without a client, `CURRENT` comes from the deployment descriptor. If there is no
        // descriptor, the method falls through to null, so a previously stored value is returned
        // instead.
        KernelDeploymentDescriptor kdd = BusinessProcess.getBusinessProcess().getKernelDeploymentDescriptor();
        if (kdd != null){
        return convertStringReturnValue(kdd.getDefaultLocale());
        }

      }
      return null;
    }
    if (hash == CURRENThash && propertyName.equals(CURRENTstring)) {
      return convertStringReturnValue(iClient.getCurrentLocale());
    } else if (hash == FORMhash && propertyName.equals(FORMstring)) {
      return convertStringReturnValue(iClient.getFormLocale());
    } else if (hash == QUESTIONhash && propertyName.equals(QUESTIONstring)) {
      return convertStringReturnValue(iClient.getQuestionLocale());
    } else if (hash == WHENEVERhash && propertyName.equals(WHENEVERstring)) {
      return convertStringReturnValue(iClient.getWheneverLocale());
    } else if (hash == SPELLINGhash && propertyName.equals(SPELLINGstring)) {
      return convertStringReturnValue(iClient.getSpellingLocale());
    }
    return null;
  }

  /**
   * Maps a missing locale to script null rather than to Java null, so the caller does not fall
   * back to the stored property.
   */
  private ESValue convertStringReturnValue(String returnString) {
    if (returnString == null) {
      return ESNull.theNull;
    } else {
      return new ESString(returnString);
    }
  }

  /**
   * Client values take precedence over any stored property of the same name.
   */
  public ESValue getPropertyInScope(String propertyName, ScopeChain previousScope, int hash) throws EcmaScriptException {
    ESValue retval = null;
    retval = getSpecialProperty(propertyName, hash);
    if (retval == null)
      retval = super.getPropertyInScope(propertyName, previousScope, hash);
    return retval;
  }

  public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
    ESValue retval = null;
    retval = getSpecialProperty(propertyName, hash);
    if (retval == null)
      retval = super.getPropertyIfAvailable(propertyName, hash);
    return retval;
  }

  /**
   * Returns the five handled names in a fixed order, in a new array on each call.
   */
  public String[] getSpecialPropertyNames() {
    String[] names = new String[5];
    names[0] = CURRENTstring;
    names[1] = FORMstring;
    names[2] = QUESTIONstring;
    names[3] = WHENEVERstring;
    names[4] = SPELLINGstring;

    return names;
  }

  /**
   * The evaluator must be a `GtEvaluator`; any other type fails the cast here.
   */
  private GTLocaleObject(ESObject prototype, Evaluator evaluator) {
    super(prototype, evaluator);
    this.evaluator = (GtEvaluator) evaluator;
  }

  public static ESObject makeGTLocaleObject(Evaluator evaluator, ESObject prototype) {
    return new GTLocaleObject(prototype, evaluator);
  }

  private GtEvaluator evaluator;

  /**
   * Names are interned and their hashes precomputed, so each lookup compares an int before
   * comparing strings.
   */
  private final static String CURRENTstring = "CURRENT".intern();
  private final static int CURRENThash = CURRENTstring.hashCode();
  private final static String FORMstring = "FORM".intern();
  private final static int FORMhash = FORMstring.hashCode();
  private final static String QUESTIONstring = "QUESTION".intern();
  private final static int QUESTIONhash = QUESTIONstring.hashCode();
  private final static String WHENEVERstring = "WHENEVER".intern();
  private final static int WHENEVERhash = WHENEVERstring.hashCode();
  private final static String SPELLINGstring = "SPELLING".intern();
  private final static int SPELLINGhash = SPELLINGstring.hashCode();
  private static final String esClassname = "GTLocale".intern();
  private static final int esClassnameHash = esClassname.hashCode();

  public String getESClassName() {
    return esClassname;
  }

  /**
   * Matches only the exact script class name `GTLocale`, checking the hash first.
   */
  public static boolean matchesTypename(String name, int hash) {
    return hash == esClassnameHash && esClassname.equals(name);
  }

  public static java.util.Locale createLocaleObj(String localeName) {
    // Builds a Java Locale from a name such as "en", "en_GB" or "en-GB-variant"
    if (localeName == null) {
      return Locale.getDefault();
    }
    // Hyphens become underscores, so "en-GB" gives two tokens and `Locale("en", "GB")`. Empty
    // tokens are skipped, so "en__GB" also gives two.
    StringTokenizer strTok = new StringTokenizer(localeName.replace('-', '_'), "_");
    int numToks = strTok.countTokens();
    switch (numToks) {
    case 1:
      // With one token that token becomes the language.
      return new Locale(strTok.nextToken(), "");
    case 2:
      return new Locale(strTok.nextToken(), strTok.nextToken());
    case 3:
      return new Locale(strTok.nextToken(), strTok.nextToken(), strTok.nextToken());
    // Zero tokens or more than three tokens, such as "a_b_c_d", fall back to the JVM default
    // locale.
    default:
      return Locale.getDefault();
    }
  }

  public static String getTypename() {
    return esClassname;
  }
  
  /**
   * Locale objects cannot be frozen.
   * @throws TypeError
   */
  public void freeze() throws TypeError {
    // Always throws through the shared exception service; the object is never frozen.
    ExceptionService.throwCannotBeFrozen();
  }
}
