/*
 * Wraps a java.sql.Blob as a script object and converts data into and out of it. The static
 * factories copy text, bytes, a file, a serialised script value or an HTTP response into an
 * InMemoryBlob, optionally through a DeflaterOutputStream, or wrap a file in a FileBlob, and they
 * set the decompression flag to match how the bytes were written. toFile, toString and toObject
 * read through getInputStream, which inflates only when that flag is set, so the flag must agree
 * with the stored format; setDecompression lets scripts change it. getBytes and toJavaObject
 * expose the stored data without inflating it.
 */
package com.norlabex.pk.ecmas.extensions.io;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Util.IAppendable;
import FESI.Util.WrappedStringBuilder;

import com.norlabex.common.bpd.base.GTBlob;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.http.GTHttpRequestPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.InMemoryBlob;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.httpclient.HttpException;

public class GTBlobPrototype extends GTBuiltInPrototype implements IEcmascriptType {

	private static final long serialVersionUID = -3774622165885516199L;

	/**
	 * Transient, so it is not serialised with the object; it stays null for objects built without
	 * a Blob, such as those from doConstruct.
	 */
	private transient Blob value;
	/**
	 * Filled lazily by getBytes and never refreshed after the first successful read.
	 */
	private byte[] blobBytes;

	/**
	 * True when the stored bytes are deflated; the factories set it to compression != 0.
	 */
	private boolean decompression = false;
	
	/**
	 * Create a new ECMAScript Blob Prototype.
	 * 
	 * @param evaluator
	 */
	public GTBlobPrototype(Evaluator evaluator) {
		super(evaluator.getObjectPrototype(), evaluator);
	}	

	public GTBlobPrototype(Evaluator evaluator, Blob value) {
		this(evaluator, value, false);
	}
	
	/**
	 * decompress must match whether the blob's bytes were written through a Deflater, or reads
	 * will return the wrong data.
	 */
	public GTBlobPrototype(Evaluator evaluator, Blob value, boolean decompress) {
		super(evaluator.getObjectPrototype(), evaluator);
		this.value = value;
		this.decompression = decompress;
	}
	
	/**
	 * Create a new ECMAScript blob prototype, only use the constructor above unless
	 * you know what you're doing.
	 * 
	 * @param prototype ESObject
	 * @param evaluator Evaluator
	 */
	public GTBlobPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}

	/**
	 * This method processes various methods calls for GTBlob objects.
	 * 
	 * @param evaluator Evaluator
	 * @param target ESObject
	 * @param functionName String
	 * @param arguments ESValue[]
	 * 
	 * @return ESValue the result of the call
	 */
	@Override
	public ESValue doIndirectCall(final Evaluator evaluator, final ESObject target, final String functionName, final ESValue[] arguments)
			throws EcmaScriptException, NoSuchMethodException {
		ESValue retval = ESUndefined.theUndefined;

		int functionHash = functionName.hashCode();

        if (functionHash == GTBlob.esIMtoFileHash && functionName.equals("toFile")) {
            ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);  
            toFile(arguments[0].toString());
        }
        else if (functionHash == GTBlob.esIMtoObjectHash && functionName.equals("toObject")) {
            retval = toObject();
        }
        else if (functionHash == GTBlob.esIMtoStringHash && functionName.equals("toString")) {
            retval = toEcmaString();
        }
        else if (functionHash == GTBlob.esIMsetDecompressionHash && functionName.equals("setDecompression")) {
            ArgumentsValidator.checkArguments(functionName, arguments, ESBoolean.class);  
            // Overrides the flag set at creation; setting it to true on uncompressed data makes
            // the inflater reject the data on the next read.
            decompression = arguments[0].booleanValue();
        }
        else {
			retval = super.doIndirectCall(evaluator, target, functionName, arguments);
		}

		return retval;
	}

    
	/**
     * Write the current blob to a file
     * @param filename
     * @throws EcmaScriptException
     */
    private void toFile(String filename) 
    	throws EcmaScriptException {
    	// Without a Blob nothing is written and no file is created.
    	if(value != null) {
	        BufferedOutputStream bos = null;
	        InputStream is = null;
	        try{
	            // FileOutputStream replaces an existing file's contents.
	            bos = new BufferedOutputStream(new FileOutputStream(filename));
	            is = getInputStream(value.getBinaryStream(), decompression);
	            int b;
	            // Copies one byte at a time; the buffered stream gathers these small writes before
	            // they reach the file.
	            while( ( b = is.read() ) != -1) {
	                bos.write(b);
	            }
	            bos.close();    
	        }
	        catch(IOException e){
	            throw new EcmaScriptException("Exception writing blob to a file", e );        
	        } catch (SQLException e) {
	            throw new EcmaScriptException("Exception writing blob to a file", e );        
			} finally {
				// The finally block closes both streams on error paths too, where the explicit
				// close above was never reached.
				if(bos != null) try {bos.close();} catch(IOException ioe) {}
				if(is != null) try {is.close();} catch(IOException ioe) {}
			}
    	}
    }

   
    public ESString toEcmaString() 
    	throws EcmaScriptException{
        IAppendable buf = null;
        try {
            // The blob length in bytes only sizes the initial buffer; for a compressed blob it is
            // the compressed size.
            buf = new WrappedStringBuilder((int) value.length());
            // After any inflating, bytes are decoded as UTF-8, matching the encoding used by
            // fromString and fromStream, so text written there reads back unchanged.
            InputStreamReader is = new InputStreamReader(getInputStream(value.getBinaryStream(), decompression), "UTF-8");
        	try {
        		int b;
        		while( ( b = is.read() ) != -1) {
        		    buf.append((char)b);
        		}
        	} finally {
        		is.close();
        	}
        } catch (IOException e) {
            throw new EcmaScriptException("Exception writing blob to string", e );        
		} catch (SQLException e) {
		    throw new EcmaScriptException("Exception writing blob to string", e );        
		}
        return new ESString(buf.toString());
    }

   
    private ESValue toObject() 
    	throws EcmaScriptException {
     	try {
	    	GtEvaluator eval = (GtEvaluator)getEvaluator();
	    	// Assumes the evaluator is a GtEvaluator whose calling process is a
	    	// TypeDefinitionPrototype, which supplies the deserialising stream; a failed cast is
	    	// caught below like any other error.
	    	TypeDefinitionPrototype tdp = (TypeDefinitionPrototype)eval.getCallingEcmaProcess();

	    	InputStream is = null;
	    	ESValue obj = ESNull.theNull;
	        is = getInputStream(value.getBinaryStream(), decompression);
	    	try {
	    	ObjectInputStream ois = tdp.getObjectInputStream(is);
		    // Expects the single ESValue written by fromObject.
		    obj = (ESValue) ois.readObject();
		    ois.close();
			return obj;
	    	} finally {
	    		is.close();
	    	}
    	}
    	catch(Exception e) {
    		throw new EcmaScriptException("Error decoding binary data", e);
    	}
     }
    
     @Override
     public Object toJavaObject() {
        return value;
    }
    
    static GTBlobPrototype fromFile(Evaluator evaluator, String filename, boolean inMemory, int compression) 
	throws EcmaScriptException {
	    BufferedInputStream bis = null;
	    OutputStream os = null;
	    try {
	        int b;
	    	Blob blob;
	    	// In memory, the whole file is copied now, deflated when compression is non-zero;
	    	// otherwise the blob is a FileBlob built from the filename and compression has no
	    	// effect.
	    	if(inMemory) {
	            bis = new BufferedInputStream(new FileInputStream(filename));
	            InMemoryBlob imblob = new InMemoryBlob();
	            os = getOutputStream(imblob, compression);
	            while( ( b = bis.read() ) != -1) {
	                os.write(b);
	            }
	            blob = imblob;
	    	} else {
	    	    blob = new FileBlob(filename);
	    	}
	    	// only the in-memory copy is compressed; a file blob holds the raw file
	    	return new GTBlobPrototype(evaluator, blob, inMemory && compression != 0);
	    } catch(FileNotFoundException e) {
	        throw new EcmaScriptException( "File Not Found - " + e.getMessage());
	    } catch(IOException e) {
	        throw new EcmaScriptException( "General IO problem reading from file - " + e.getMessage());
	    } finally {
	    	// Closing os finishes the deflate stream; the return value is built before this
	    	// finally runs, but the data is complete before the caller receives it. An exception
	    	// while closing replaces any earlier one.
	    	if (os != null) {
	    		try {
	    			os.close();
	    			os = null;
	    		} catch (IOException e) {
	    			throw new EcmaScriptException( "General IO problem closing file - " + e.getMessage());	    			
	    		}
	    	}
	    	if (bis != null) {
	    		try {
	    			bis.close();
	    			bis = null;
	    		} catch (IOException e) {
	    			throw new EcmaScriptException( "General IO problem closing file - " + e.getMessage());	    			
	    		}
	    	}
	    }
	}
    
    static GTBlobPrototype fromObject(Evaluator evaluator, ESValue obj, int compression) 
    	throws EcmaScriptException {
    	try {

    		InMemoryBlob blob = new InMemoryBlob();
            OutputStream os = getOutputStream(blob, compression);
            
            // Closing the ObjectOutputStream also closes os, which writes the remaining deflated
            // data before the blob is wrapped.
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(obj);
            oos.close();
            return new GTBlobPrototype(evaluator, blob, compression != 0);
    	}
    	catch(Exception e) {
    		throw new EcmaScriptException("Error encoding binary data", e);
    	}
    }
    
    static GTBlobPrototype fromHttpRequest(Evaluator evaluator, GTHttpRequestPrototype request, String content, String contentType, int compression) 
    	throws EcmaScriptException {
        try {
            byte[] bytes = null;
    		// The request performs the exchange here; the one-argument script form passes null
    		// content and content type, and a null response becomes an empty blob.
    		bytes = request.getRequestResponseBytes(content, contentType);
            if (bytes == null)
                bytes = new byte[0];
                
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            int b;
            InMemoryBlob imblob = new InMemoryBlob();
            OutputStream os = getOutputStream(imblob, compression);
            
            while( ( b = bis.read() ) != -1) {
                os.write(b);
            }
            os.close();
            return new GTBlobPrototype(evaluator, imblob, compression != 0);
	    } catch(HttpException e) {
            // HTTP and I/O errors are reported through a RemoteError event instead of being
            // thrown, after which the method returns null.
            RemoteErrorHandler.fireErrorEvent("RemoteError", GTBlob.getESClassname(), "fromHttpRequest", e, evaluator);    	    											
		} catch(IOException e) {
		    RemoteErrorHandler.fireErrorEvent("RemoteError", GTBlob.getESClassname(), "fromHttpRequest", e, evaluator);    	    									
		}	
        return null;
    }

    public static GTBlobPrototype fromString(Evaluator evaluator, String content) 
    	throws EcmaScriptException {
    	return fromString(evaluator, content, 0);
    }

    public static GTBlobPrototype fromString(Evaluator evaluator, String content, int compression) 
    	throws EcmaScriptException {
        try {
            InMemoryBlob imblob = new InMemoryBlob();
            OutputStream os = getOutputStream(imblob, compression);
            byte[] bytes = (content.getBytes("UTF-8"));
            if (bytes == null)
                bytes = new byte[0];
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            int b;
            while( ( b = bis.read() ) != -1) {
                os.write(b);
            }
            bis.close();
            // Closing must come before the blob is wrapped so a deflated stream is complete. For
            // example, compression 9 deflates at level 9, while 0 stores the UTF-8 bytes
            // unchanged.
            os.close();
            return new GTBlobPrototype(evaluator, imblob, compression != 0);
	    } catch(Exception e) {
            throw new EcmaScriptException("Error creating blob from string", e);
		}	
    }
   
    /**
     * The result is never compressed; characters are re-encoded as UTF-8 so toString reads the
     * same text back, and the caller's Reader is closed here.
     */
    public static GTBlobPrototype fromStream(Evaluator evaluator, Reader content) 
    	throws EcmaScriptException {
        try {
            InMemoryBlob imblob = new InMemoryBlob();
            OutputStream os = getOutputStream(imblob, 0);
            Writer w = new OutputStreamWriter(os, "UTF-8");
            int b;
            while( ( b = content.read() ) != -1) {
                w.write(b);
            }
            content.close();
            w.close();
            return new GTBlobPrototype(evaluator, imblob, false);
	    } catch(Exception e) {
            throw new EcmaScriptException("Error creating blob from stream", e);
		}	
    }
   


    /**
     * With 0 the InMemoryBlob itself is the output stream. Otherwise a Deflater at the given level
     * is wrapped; since a caller-supplied Deflater is not ended by DeflaterOutputStream.close, the
     * subclass ends it itself to release native memory.
     */
    private static OutputStream getOutputStream(InMemoryBlob blob, int compression) {
        OutputStream os = null;
        if (compression == 0) {
            os = blob;
        }
        else {
            Deflater deflater = new Deflater();
            deflater.setLevel(compression);
            DeflaterOutputStream zos = new DeflaterOutputStream(blob, deflater) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        def.end();
                    }
                }
            };
            os = zos;
        }
        return os;
    }

    private static InputStream getInputStream(InputStream blob, boolean decompression) {
        InputStream is = null;
        if (!decompression) {
            is = blob;
        }
        else {
            // The default Inflater expects the zlib format that a DeflaterOutputStream with a
            // default Deflater produces.
            InflaterInputStream zis = new InflaterInputStream(blob);
            is = zis;
        }
        return is;
    }
    
    /**
     * One shared type definition is returned for every blob instance.
     */
    private static final TypeDefinition theBlob = new GTBlob();
    
    @Override
    public TypeDefinition getTypeDefinition() {
        return theBlob;
    }

    public byte[] getBytes() {
    	if(blobBytes == null) {
	        try{
	            // JDBC Blob positions start at 1, so this reads the whole stored content as
	            // written, still compressed if the blob was deflated. On failure the trace is
	            // printed, null is returned and the cache stays empty, so the next call tries
	            // again.
	            blobBytes = value.getBytes(1, (int)value.length());
	        } catch (Exception e) {
		        // If it wasn't possible to read the Blob's bytes, print a stack trace
		        e.printStackTrace();
	        }
    	}
        return blobBytes;    	
    }
    
 	/** Blobs cannot be frozen */
	@Override
	public void freeze() throws TypeError {
		// Any attempt to freeze a blob throws.
		ExceptionService.throwCannotBeFrozen();
	}   
	
	/** Create an GTBlob from a byte array*/
	public static GTBlobPrototype fromBytes(Evaluator evaluator, byte[] bytes, int compression) 
    	throws EcmaScriptException {
        try {
            InMemoryBlob imblob = new InMemoryBlob();
            OutputStream os = getOutputStream(imblob, compression);
            
            // A null array fails here, and the error is wrapped as an EcmaScriptException below.
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            int b;
            while( ( b = bis.read() ) != -1) {
                os.write(b);
            }
            bis.close();
            os.close();
            return new GTBlobPrototype(evaluator, imblob, compression != 0);
    	}
    	catch(Exception e) {
    		throw new EcmaScriptException("Error creating blob from bytes", e);
    	}
	}
}
