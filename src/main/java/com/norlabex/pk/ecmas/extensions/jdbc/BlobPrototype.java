/*
 * Exposes a java.sql.Blob, possibly null, to scripts as a GTBlob object. Two factories fill an
 * in-memory blob, either with a Java-serialized object or with a file's bytes. The IEcmascriptBlob
 * accessors return 0 or null when there is no blob or when JDBC throws. Calls to toObject and
 * toFile are dispatched by name in doIndirectCall, and any other name goes to the normal object
 * dispatch.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptBlob;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * BlobPrototype
 * 
 * BlobPrototype is a wrapper around the ServerScript wrapper type GTBlob. The purpose
 * of GTBlob is to move Blobs and Clobs into the Kernel without the Kernel
 * being able to modify them.
 * 
 * The BlobPrototype is the implementation of the GTBlob class prototype methods that 
 * are available to ServerScript.
 */
class BlobPrototype extends ESObject implements IEcmascriptBlob {
    
    private static final long serialVersionUID = -7797132829828660416L;

    /**
     * May be null; every accessor and script method checks before use.
     */
    protected Blob value = null;

    /**
     * The constructor wraps a Blob or Clob, which may be null
     */
    BlobPrototype(ESObject prototype, Evaluator evaluator, Blob value) {
        super(prototype, evaluator);
        this.value = value;
    }

    /**
     * static builder function for bringing in java objects
     * 
     * @throws IOException 
     */
    static BlobPrototype fromObject(ESObject prototype, Evaluator evaluator, Object value) throws IOException {
        // serialize the Object and build a Blob from it
        InMemoryBlob blob = new InMemoryBlob();
        // The in-memory blob serves first as the output stream and then as the Blob that is
        // wrapped; the object must be Serializable, or writeObject throws an IOException.
        ObjectOutputStream oos = new ObjectOutputStream(blob);
        oos.writeObject(value);
        return new BlobPrototype(prototype, evaluator, blob);
    }

    /**
     * static builder function for bringing in file objects
     * 
     * @throws IOException 
     * @throws FileNotFoundException 
     */
    static BlobPrototype fromFile(ESObject prototype, Evaluator evaluator, String filename) throws FileNotFoundException, IOException {
        // Copies the whole file byte by byte through a buffer; a missing file throws
        // FileNotFoundException from here.
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filename));
        InMemoryBlob blob = new InMemoryBlob();

        int b;
        while ((b = bis.read()) != -1) {
            blob.write(b);
        }
        bis.close();
        return new BlobPrototype(prototype, evaluator, blob);
    }

    @Override
    public String getESClassName() {
        return "GTBlob";
    }

    @Override
    public Object toJavaObject() {
        // Returns the wrapped Blob itself, which may be null.
        return value;
    }

    @Override
    public String toDetailString() {
        // Never prints the content, only whether a blob is present.
        return "ES:[Object: builtin " + getClass().getName() + ":" + ((value == null) ? "null" : "<binary data>") + "]";
    }

    @Override
    public long length() {
        // A missing blob and a JDBC error both give 0, so callers cannot tell an empty blob from a
        // failure.
        if (value != null) {
            try {
                return value.length();
            } catch (SQLException e) {
                ShipsLog.out.asDebug(e);
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public byte[] getBytes(long pos, int length) {
        if (value != null) {
            try {
                // JDBC Blob positions start at 1, not 0.
                return value.getBytes(pos, length);
            } catch (SQLException e) {
                ShipsLog.out.asDebug(e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public InputStream getInputStream() {
        if (value != null) {
            try {
                return value.getBinaryStream();
            } catch (SQLException e) {
                ShipsLog.out.asDebug(e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The name's hash is compared first, so the string comparison runs only on a likely match.
     */
    private final static String toObjectString = "toObject".intern();
    private final static int toObjectHash = toObjectString.hashCode();
    private final static String toFileString = "toFile".intern();
    private final static int toFileHash = toFileString.hashCode();

    @Override
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException,
            NoSuchMethodException {

        ESValue retval = ESNull.theNull;

        int hash = functionName.hashCode();
        // Null arguments are treated as none.
        int argc = (arguments != null) ? arguments.length : 0;
        if (hash == toObjectHash && functionName.equals(toObjectString)) {
            if (value != null) {
                // Reads one serialized object; only an ESValue result is returned, and anything
                // else, or a missing blob, leaves the result as null.
                try (InputStream in = value.getBinaryStream(); ObjectInputStream ois = new ObjectInputStream(in)) {
                    Object obj = ois.readObject();
                    if (obj instanceof ESValue) {
                        retval = (ESValue) obj;
                    }

                } catch (SQLException e) {
                    throw new EcmaScriptException("Exception de-serializing blob to an Object", e);
                } catch (StreamCorruptedException e) {
                    // Caught before IOException because it is a subclass of it; the reverse order
                    // would not compile.
                    throw new EcmaScriptException("Exception de-serializing blob to an Object", e);
                } catch (IOException e) {
                    throw new EcmaScriptException("Exception de-serializing blob to an Object", e);
                } catch (ClassNotFoundException e) {
                    throw new EcmaScriptException("Exception de-serializing blob to an Object, running Kernel does not have necessary libraries loaded", e);
                }
            }
        } else if (hash == toFileHash && functionName.equals(toFileString)) {
            // A filename is required even when there is no blob; with no blob nothing is written
            // and no file is created.
            if (argc > 0) {
                String filename = arguments[0].toString();
                if (value != null) {

                    // FileOutputStream truncates an existing file, so the blob replaces its
                    // contents.
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filename));
                            InputStream is = value.getBinaryStream()) {
                        int b;
                        while ((b = is.read()) != -1) {
                            bos.write(b);
                        }
                        bos.close();
                    } catch (IOException e) {
                        throw new EcmaScriptException("Exception writing blob to a file", e);
                    } catch (SQLException e) {
                        throw new EcmaScriptException("Exception writing blob to a file", e);
                    }

                }
            } else {
                throw new EcmaScriptException("Too few arguments in call to GTBlob.toFile(String filename)");
            }
        } else {
            // Any other name falls back to the inherited lookup, which may throw
            // NoSuchMethodException.
            return super.doIndirectCall(evaluator, target, functionName, arguments);
        }

        return retval;
    }

    @Override
    public void freeze() throws TypeError {
        // GTBlob objects cannot be frozen; the call is handed to ExceptionService to report that.
        ExceptionService.throwCannotBeFrozen();
    }

    
    
}
