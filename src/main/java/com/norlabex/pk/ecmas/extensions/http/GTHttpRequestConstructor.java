/*
 * Builds the script constructor for GTHttpRequest objects. initializeConstructor creates one
 * master prototype and hands it to the constructor. Each script construction then builds a new
 * GTHttpRequestPrototype from that master and the call's arguments. Function calls on the
 * constructor itself go through doIndirectCall: "encode" and "decode" do UTF-8 URL encoding, and
 * every other name goes to the superclass.
 */
package com.norlabex.pk.ecmas.extensions.http;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTHttpRequest;
import com.norlabex.pk.ecmas.extensions.GTBuiltInConstructor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class GTHttpRequestConstructor extends GTBuiltInConstructor
{
	private static final long serialVersionUID = -8269620382602556483L;

	private GTHttpRequestPrototype master=null;

	protected GTHttpRequestConstructor(ESObject functionPrototype, GTHttpRequestPrototype prototype, Evaluator evaluator) {
		super(functionPrototype,evaluator,"GTHttpRequest",0);
		master=prototype;
	}

	public ESValue doIndirectCall(Evaluator evaluator,  ESObject target, String functionName, ESValue[] arguments)throws EcmaScriptException,NoSuchMethodException
	{
	        ESValue toreturn = ESUndefined.theUndefined;
	        // Compares the hash with constants from GTHttpRequest first and confirms with equals,
	        // so most names are rejected with one int comparison.
	        int fhash = functionName.hashCode();
	        if(fhash == GTHttpRequest.esCMencodeHash && functionName.equals("encode"))
	        {
	        	toreturn=encode(arguments);
	        }
	        else if(fhash == GTHttpRequest.esCMdecodeHash && functionName.equals("decode"))
	        {
	        	toreturn=decode(arguments);
	        }
	        else
	        	return super.doIndirectCall(evaluator,target,functionName,arguments);
	        return toreturn;
	}
	
	private ESValue encode(ESValue[] args) throws EcmaScriptException
	{
		// At least one argument is required; non-string values are turned into text with toString
		// before encoding.
		if(args.length<=0 || args[0]==null)
			throw new EcmaScriptException("string to encode is null or not specified");
		String toBeEncoded=args[0].toString();
		try {
			// Uses form encoding, so a space becomes "+" and reserved characters become percent
			// escapes: "a b&c" encodes to "a+b%26c".
			return new ESString(URLEncoder.encode(toBeEncoded, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Both Java exceptions are rethrown as EcmaScriptException, keeping the cause, so
			// scripts see a script error.
			throw new EcmaScriptException(e.getMessage(),e);
		}
		catch(IllegalArgumentException e) {
			throw new EcmaScriptException(e.getMessage(),e);			
		}
	}
	
	private ESValue decode(ESValue[] args) throws EcmaScriptException
	{
		if(args.length<=0 || args[0]==null)
			throw new EcmaScriptException("string to decode is null or not specified");
		String toBeDecoded=args[0].toString();
		try {
			// Turns "+" back into a space; a malformed escape such as a lone "%" makes URLDecoder
			// throw IllegalArgumentException, caught below.
			return new ESString(URLDecoder.decode(toBeDecoded, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new EcmaScriptException(e.getMessage(),e);
		}
		catch(IllegalArgumentException e) {
			throw new EcmaScriptException(e.getMessage(),e);			
		}
	}

	public ESObject doConstruct(ESObject thisObject,
	            						ESValue[] arguments) throws EcmaScriptException
	{
		ESObject toreturn = null;
		// Every constructed object shares the master prototype made in initializeConstructor.
		toreturn=new GTHttpRequestPrototype(master, getEvaluator(), arguments);
		return toreturn;
	}
	
	public static GTHttpRequestConstructor initializeConstructor(Evaluator evaluator,ObjectPrototype op)
	{
		GTHttpRequestPrototype prototype=new GTHttpRequestPrototype(op, evaluator);
		return new GTHttpRequestConstructor(op,prototype, evaluator);
	}

	/**
	 * Matches against GTHttpRequest's class name rather than a name held here, checking the hash
	 * before the string.
	 */
	public static boolean matchesTypename(String name, int nameHash)
	{
	    return GTHttpRequest.getESClassname().hashCode() == nameHash &&
	    GTHttpRequest.getESClassname().equals(name);
	}
}
