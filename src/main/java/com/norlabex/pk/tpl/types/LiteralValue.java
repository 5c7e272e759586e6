package com.norlabex.pk.tpl.types;

import FESI.Data.ESString;
import FESI.Data.ESValue;

import com.norlabex.common.tpl.parser.ParseException;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.EmbeddedDictionaryValueExpander;
import com.norlabex.pk.tpl.dictionary.StringDictionaryValue;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.util.StringIterator;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a literal constant.
 */
public class LiteralValue extends NonDictionaryValue
{
  private static Map escapable = new HashMap();
  static
  {
    escapable.put( new Character( '"' ), new Character( '"' ) );
    escapable.put( new Character( 't' ), new Character( '\t' ) );
    escapable.put( new Character( 'a' ), new Character( '\u0007' ) ); // BEL (alert)
    escapable.put( new Character( 'b' ), new Character( '\b' ) );
    escapable.put( new Character( 'f' ), new Character( '\f' ) );
    escapable.put( new Character( 'n' ), new Character( '\n' ) );
    escapable.put( new Character( 'v' ), new Character( '\u000b' ) ); // Vertical tab
    escapable.put( new Character( 'r' ), new Character( '\r' ) );
    escapable.put( new Character( '?' ), new Character( '?' ) );
    escapable.put( new Character( '\\' ), new Character( '\\' ) );
  }

	private StringDictionaryValue m_literal;

	/**
	 * Constructs a new literal constant with the supplied <code>literal</code> raw string.
	 * @param literal This string can be any combination of valid TPL characters.
	 */
	public LiteralValue( String literal ) throws ParseException
	{
		String escapedLiteral = escapeString( literal );
		m_literal = new StringDictionaryValue()
		{
			public String asFunctionParamString( ITplContext context ) throws TplException
			{
			  return EmbeddedDictionaryValueExpander.expand( context, asString() );
			}
		};
		try
		{
			m_literal.setValue( escapedLiteral );
		}
		catch ( TplException e )
		{
			throw new ParseException( e.getMessage() );
		}	
	}

	private String escapeString( String literal )
	{
		StringIterator iter = new StringIterator( literal );
		StringBuffer buffer = new StringBuffer( literal.length() );
		while ( iter.hasNext() )
		{
			char c = iter.next();
			if ( c == '\\' && iter.hasNext() )
			{
				c = iter.next();
				Character substitute = (Character)escapable.get( new Character(c) );
				if ( substitute != null )
				{
					c = substitute.charValue();
				}
				else if ( isValidForRadix(c, 8) )
				{
					c = handleEscapedNumber(c, iter, 8);
				}
				else if ( c == 'x' )
				{
					c = handleEscapedHex(c, iter, buffer);
				}
			}
			buffer.append( c );
		}
		return buffer.toString();
	}

	private char handleEscapedHex(char c, StringIterator iter, StringBuffer buffer)
	{
		if ( iter.hasNext() )
		{
			final char leadingDigit = iter.next();
			if ( isValidForRadix(leadingDigit, 16) )
			{
				c = handleEscapedNumber(leadingDigit, iter, 16);
			}
			else
			{
				c = leadingDigit; // Assumes \x is meaningless
				buffer.append('x');
			}
		}
		return c;
	}

	private char handleEscapedNumber( char leadingDigit, StringIterator iter, int radix )
	{
		// Escaped number in the given radix
		StringBuffer octalBuffer = new StringBuffer();
		octalBuffer.append(leadingDigit);
		int value = Character.digit(leadingDigit, radix);
		// Octal escapes take at most three digits; no escape may exceed the char range
		while ( iter.hasNext() && ( radix != 8 || octalBuffer.length() < 3 ) )
		{
			final char ch = iter.next();
			if ( !isValidForRadix(ch, radix)
			     || value * radix + Character.digit(ch, radix) > Character.MAX_VALUE )
			{
				iter.pushBack();
				break;
			}
			value = value * radix + Character.digit(ch, radix);
			octalBuffer.append(ch);
		}
		return (char)Integer.parseInt(octalBuffer.toString(), radix);
	}
	
	private boolean isValidForRadix( char ch, int radix )
	{
		return Character.digit(ch, radix) != -1;
	}

	public String toString()
	{
		String literal = m_literal.asString();
		StringBuffer result = new StringBuffer( literal.length() + 2 );

		result.append( '"' );
		result.append( literal );
		result.append( '"' );

		return result.toString();
	}

	/**
	 * Retrieves the literal constant represented by this object.
	 * @return The literal constant.
	 */
	public DictionaryValue getDictionaryValue( ITplContext context )
	{
		return m_literal;
	}

	public ESValue getParameterValue( ITplContext context )
	{
		return new ESString( m_literal.asString() );
	}

	public boolean isLiteral()
	{
		return true;
	}

	public boolean isField()
	{
		return false;
	}

  /* (non-Javadoc)
   * @see com.norlabex.pk.tpl.types.IValue#isLiteralNull(com.norlabex.pk.tpl.interfaces.ITplContext)
   */
  public boolean isLiteralNull(ITplContext context) throws TplException
  {
    DictionaryValue rhsValue = getDictionaryValue( context );
    return rhsValue.asString().equals( "NULL" );
  }
}
