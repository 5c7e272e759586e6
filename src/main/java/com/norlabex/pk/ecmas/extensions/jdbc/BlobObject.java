package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTBlob;

import java.io.IOException;
import java.sql.Blob;

/**
 * BlobObject
 * 
 * GTBlob is a class that is used to wrap Blobs and Clobs in a class that is passed back and forth to the Kernel but not operated on by the Kernel.
 * 
 * GTBlob is exposed to EcmaScript as a class. The BlobObject is the GTBlob constructor that is exposed to the rest of the ServerScript environment.
 * BlobObject in turn creates BlobPrototypes, which wrap the blobs. The BlobPrototype contains the methods to operate on a GTBlob object that is being
 * manipulated in the ServerScript enviroment.
 */
public class BlobObject extends BuiltinFunctionObject {
    private static final long serialVersionUID = -1396782609927224216L;

    private BlobPrototype blobPrototype = null;
    
    private static final String esClassname = GTBlob.getESClassname();
    private static final int esClassnameHash = GTBlob.getESClassname().hashCode();

    private static final String fromFileString = "fromFile";

    private BlobObject(ESObject prototype, Evaluator evaluator) {
        super(prototype, evaluator, esClassname, 1);
    }
    
    @Override
    public String getESClassName(){
        return esClassname;
    }

    public static boolean matchesTypename(String name, int hash) {
        return (hash == esClassnameHash && esClassname.equals(name));
    }

    @Override
    public String toString(){
        return "<GTBlob>";
    }    
    
    
    /**
     * newBlobPrototype
     * 
     * Creates and wraps a Blob and the supplied content into a comprehensive object and returns it.
     * 
     * @param content the content of the blob
     * @return BlobPrototype a blob wrapper object prototype
     */
    public ESValue newBlobPrototype(Object content) throws EcmaScriptException {
        if (content instanceof Blob) {
            return new BlobPrototype(blobPrototype, getEvaluator(), (Blob) content);
        } else {
            try {
                return BlobPrototype.fromObject(blobPrototype, getEvaluator(), content);
            } catch (IOException e) {
                throw new EcmaScriptException("IO Exception constructing a GTBlob", e);
            }
        }
    }
    
    

    /**
     * Calling a constructor like function has no real parameters currently supported, -but an optional ESObject or Java ESValue wrapped object can be
     * passed into a GTBlob. The ESObject will be serialized into a blob.
     */
    @Override
    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length == 0) {
            return new BlobPrototype(blobPrototype, getEvaluator(), null);
        } else {
            // a single argument can be passed, either an object wrapper or raw java object could be serialized into a blob
            if (arguments[0] instanceof ESObject) {
                ESObject bp = (ESObject) arguments[0];
                return newBlobPrototype(bp.toJavaObject());
            } else {
                return new BlobPrototype(blobPrototype, getEvaluator(), null);
            } 
        }
    }
    
    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
        return (ESObject) callFunction(thisObject, arguments);
    }

    private ESValue fromFile(ESValue[] arguments) throws EcmaScriptException {
            
        ESValue retval = ESNull.theNull;
        if(arguments.length > 0){
            String filename = arguments[0].toString();
            try {
                retval = BlobPrototype.fromFile(blobPrototype, getEvaluator(), filename);
            } catch (IOException e) {
                throw new EcmaScriptException("IO Exception constructing GTBlob from file", e);
            }
        } else {         
            throw new EcmaScriptException("Too few arguments to update method");
        }            
        return retval;
    }
    
    
    // the hash is checked first so the function name is only compared on a likely match
    private final static int fromFileHash = GTBlob.esCMfromFileHash;

    @Override
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException,
            NoSuchMethodException {
        ESValue retval = ESNull.theNull;
        int hash = functionName.hashCode();
        if( hash == fromFileHash && functionName.equals(fromFileString) ) {
            retval = fromFile(arguments);
        } else {
            return super.doIndirectCall(evaluator, target, functionName, arguments);
        }
        return retval;
    }
    

    public static BlobObject makeBlobObject(Evaluator evaluator, ESObject objectPrototype, ESObject functionPrototype) {
        
        try {
            BlobPrototype blobPrototype = new BlobPrototype(objectPrototype, evaluator, null);

            BlobObject blobObject = new BlobObject(functionPrototype, evaluator);
            blobObject.blobPrototype = blobPrototype;

            blobObject.putHiddenProperty("prototype", blobPrototype);
            blobObject.putHiddenProperty("length", ESNumber.valueOf(1L));

            blobPrototype.putHiddenProperty("constructor", blobObject);
        
            return blobObject;
        } catch (EcmaScriptException e) {
            e.printStackTrace();
            throw new ProgrammingError(e.getMessage());
        }
    }
}
