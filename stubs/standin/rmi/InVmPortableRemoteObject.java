package standin.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.rmi.CORBA.PortableRemoteObjectDelegate;

/**
 * Stand-in for the RMI-IIOP runtime (the ORB behind javax.rmi.PortableRemoteObject) that the
 * original application server provided. In the embedded host the session controllers and the
 * process engine beans share one VM and the beans' remote views pass objects by reference
 * (openejb.localcopy=false), so an exported object is its own stub: exporting and connecting leave
 * it as it is, and narrowing checks its type; a reference to another VM's object is narrowed by the
 * served ORB (glassfish-corba). Named by the system property
 * javax.rmi.CORBA.PortableRemoteObjectClass.
 */
public class InVmPortableRemoteObject implements PortableRemoteObjectDelegate
{
	@Override
	public void exportObject(Remote obj) throws RemoteException
	{
	}

	@Override
	public Remote toStub(Remote obj) throws NoSuchObjectException
	{
		return obj;
	}

	@Override
	public void unexportObject(Remote obj) throws NoSuchObjectException
	{
	}

	@Override
	public Object narrow(Object narrowFrom, Class narrowTo) throws ClassCastException
	{
		if (narrowFrom == null || narrowTo.isInstance(narrowFrom))
		{
			return narrowFrom;
		}
		if (narrowFrom instanceof org.omg.CORBA.Object)
		{
			// a reference to an object of another VM (found in a COS naming service): the served
			// RMI-IIOP runtime narrows it to a stub of its remote interface
			return new com.sun.corba.ee.impl.javax.rmi.PortableRemoteObject().narrow(narrowFrom, narrowTo);
		}
		throw new ClassCastException(narrowFrom.getClass().getName() + " is not a " + narrowTo.getName());
	}

	@Override
	public void connect(Remote target, Remote source) throws RemoteException
	{
	}
}
