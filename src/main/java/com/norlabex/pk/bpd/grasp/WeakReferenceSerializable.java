package com.norlabex.pk.bpd.grasp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * In-memory version of WeakReference, which is serializable.  Implementing simple java.io.Serializable, as opposed to the Externalizable
 * interface, for transparency.
 */
public class WeakReferenceSerializable implements Serializable
{
	private static final long serialVersionUID = 7511113236982810927L;
	
	/**
	 * Transient because WeakReference is not serializable; writeObject and readObject carry the
	 * referent itself instead.
	 */
	private transient WeakReference weakReference;
	
	/**
	 * Creates a weak reference to the given object.
	 */
	public WeakReferenceSerializable( Object object )
	{
		this.weakReference = new WeakReference(object);
	}
	
	public Object get()
	{
		return this.weakReference.get();
	}
	
	/**
	 * Extract the object from the weak reference and serialise it. 
	 */
    private void writeObject( ObjectOutputStream out ) throws IOException
    {
        // If the referent has already been collected, null is written, and the read copy then
        // refers to null.
        out.writeObject( this.weakReference.get() );
    }
    
    /**
     * Unserialise the object, and create a weak reference to it.
     */
    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
    {
        // The weak reference is the only link this object keeps, so the read object may be
        // collected unless something else holds it.
        this.weakReference = new WeakReference(in.readObject());
    }
}
