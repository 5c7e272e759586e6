package com.norlabex.bizrules.engine.driver;

/*  This utility class is responsible for tokenising a string and returning the `path tokens' that
 *  it's composed of. Consider the following path:
 *
 *      product.type.deluxeVersion
 *
 *  Its path tokens are `product', `type' and `deluxeVersion'; each dot ( . ) marks a drill-down
 *  step into the data structure.
 */
public class PathTokeniser
{

  private char[] characters;
  private int length;
  private int index;

  public PathTokeniser()
  {
    // Does nothing, to support setString
  }

  public PathTokeniser(String string)
  {
    this.setString(string);
  }

  /**
   * A setter/mutator method for the string being tokenised. Called by the constructor.
   * It converts the string into a character array.
   */
  public void setString(String string)
  {
    // A null string behaves like an empty one: no tokens, and isValidPath returns false.
    if (string != null)
    {
      this.characters = string.toCharArray();
      this.length = characters.length;
    }
    else
    {
      this.characters = null;
      this.length = 0;
    }

    this.index = 0;
  }

  /**
   * Returns the next path token, up to but excluding the first dot ( . ), if one is found.
   *
   * @return A <code>String</code> representing the next path token.
   */
  public String nextToken()
  {
    // Each call returns the text up to the next dot and steps past it: "a.b" yields "a", then "b",
    // then null. Consecutive dots yield an empty token.
    StringBuilder sb = new StringBuilder();

    if (!this.hasMoreTokens())
      return null;

    while ((index < length) && (!isDot(characters[index])))
      sb.append(characters[index++]);

    // After a trailing dot the index reaches the end, so "a." yields only "a" and no empty final
    // token.
    if (index != length)
      // skip past the delimiter
      index++;

    return sb.toString();
  }

  /**
   * Tests whether there are more tokens remaining to be parsed.
   *
   * @return A boolean value - <code>true</code> if there are more tokens, <code>false</code> if there are not.
   */
  public boolean hasMoreTokens()
  {
    return (index != length);
  }

  /**
   * Tests whether the path here represents a valid path (e.g. loneDot. is not valid but loneDot.Variable is).
   *
   * @return <code>true</code> if the path is valid; <code>false</code> otherwise.
   */
  public boolean isValidPath()
  {
    // A valid path is one or more segments joined by single dots, each starting with an ASCII
    // letter followed by ASCII letters or digits: "product.type2" passes, while "2x", "a..b" and
    // "a." fail.
    if (characters == null)
      return false;

    if (characters.length == 0)
      return false;

    final int length = characters.length;

    for (int index = 0; index < length; index++)
    {
      // The path must start with a-zA-Z
      if (!isAlphabeticCharacter(characters[index]))
        return false;

      // Continue reading the alphanumeric characters
      for (; (index < length) && (isCharacter(characters[index])); index++)
        ;

      // The whole path has been read without ending on a dot
      if (index == length)
        return true;

      // Then there must be a dot
      if (!isDot(characters[index]))
        return false;

      // Then there has to be a starting alphabetic character... handled by the for loop at its beginning
    }

    // Reached only when the path ends with a dot
    return isCharacter(characters[length - 1]);
  }


  /**
   * Only ASCII letters and digits count, so underscores and non-ASCII letters make a path invalid.
   */
  private boolean isCharacter(char ch)
  {
    return ((isNumericCharacter(ch) || isAlphabeticCharacter(ch)));
  }

  private boolean isNumericCharacter(char ch)
  {
    return ((ch >= 48) && (ch <= 57));
  }

  private boolean isAlphabeticCharacter(char ch)
  {
    return (((ch >= 97) && (ch <= 122)) || ((ch >= 65) && (ch <= 90)));
  }

  private boolean isDot(char ch)
  {
    if (ch == 46)
      return true;
    else
      return false;
  }
}
