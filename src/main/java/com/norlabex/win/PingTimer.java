/*
 * Keeps a client connection alive by writing a fixed ping frame whenever five minutes pass with
 * nothing sent. One thread sleeps, checks the time of the last write and pings only once the full
 * interval has elapsed; every call to write resets that time, so other traffic postpones pings. A
 * failed ping closes the owning link.
 */
package com.norlabex.win;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.util.logging.ShipsLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PingTimer extends Thread
{
    private DataOutputStream m_outputStream;
    private long m_sleepInterval;
    private static final long m_pingInterval = 300000; // 300,000 milliseconds = 5 Minutes

	private long m_timeLastSent = System.currentTimeMillis (  );
    private boolean m_running = false;
    /**
     * Once set, setRunning can never turn running back on, even if run starts after deActivate.
     */
    private boolean m_stopRequested = false;
    private DirectClientLink m_link;

    public PingTimer(DirectClientLink link, DataOutputStream outputStream)
    {
        super("Ping Timer [" + link.stringSessionID + "]"  );
        m_link = link;
        m_outputStream = outputStream;
        m_sleepInterval = m_pingInterval;
    }
    
    public void setOutputStream ( DataOutputStream outputStream )
    {
        m_outputStream = outputStream;
	}

    /**
     * Frames the payload as a 4-byte length then its bytes; synchronized so writes through this
     * timer cannot interleave.
     */
    public synchronized void write(ByteArrayOutputStream transportablesToBeSent, DataOutputStream outputStream) throws IOException
    {
        outputStream.writeInt(transportablesToBeSent.size());
        transportablesToBeSent.writeTo  (outputStream);
        m_timeLastSent = System.currentTimeMillis (  );
    }
 
    public void run (   )
    {
        // Encoded once; the same buffer is resent for every ping.
        ByteArrayOutputStream bos = createPingCommandByteArrayOutputStream ();

        setRunning ( true );

        try
        {
            do
            {
                // Running is rechecked because deActivate's interrupt also reports a ping as due.
                if ( waitForPingDue (  ) && getRunning (  ) )
                {
                    ShipsLog.out.asDebug ( "Writing ping" );
                    write ( bos , m_outputStream );
                    ShipsLog.out.asDebug ( "Ping written" );
                }
            }
            while ( getRunning (  ) );
        }
        catch ( IOException ioe )
        {
			ShipsLog.out.asDebug ( "Terminating session as ping failed" );
			// we've failed to write the ping command so lets close the client
			m_link.close();
        }

        m_link = null;
    }


    private boolean waitForPingDue (  )
    {
        boolean pingDue = false;

        try
        {
			sleep ( m_sleepInterval );

			// Example: if the last write was 100,000 ms ago, no ping is due and the next sleep is
			// 300,000 - 100,000 = 200,000 ms, ending just as the interval expires.
			long now = System.currentTimeMillis();

			// check how long since last sent is longer than 5 minutes
            if ( (now - m_timeLastSent) > m_pingInterval )
            {
                pingDue = true;
                m_sleepInterval = m_pingInterval;
            }
            else	// less than 5 minutes since last sent to set sleep to remaining difference
				m_sleepInterval = m_pingInterval - (now - m_timeLastSent);
         }
        catch ( InterruptedException ie )
        {
            pingDue = true;
            m_sleepInterval = m_pingInterval;
        }
		
		return pingDue;
    }


    private ByteArrayOutputStream createPingCommandByteArrayOutputStream (  )
    {
        COMMAND_Transportable command = new COMMAND_Transportable (  );
        command.CommandID = 670;

        ByteArrayOutputStream bos = new ByteArrayOutputStream (   );
        DataOutputStream dos = new DataOutputStream ( bos );

        try
        {
            // Two shorts precede the serialized command; an encoding failure is only printed,
            // leaving a partial buffer.
            dos.writeShort ( 14 );
            dos.writeShort ( 1 );
			command.write ( dos );
        }
        catch ( IOException e1 )
        {
            e1.printStackTrace ();
        }

        return bos;
    }

    public void deActivate (  )
    {
        synchronized ( this )
        {
            // Set under the monitor first so a concurrent setRunning(true) cannot restore the
            // running flag.
            m_stopRequested = true;
        }
        setRunning ( false );
        interrupt (   );
    }

    private synchronized void setRunning ( boolean running )
    {
        m_running = running && !m_stopRequested;
    }
    
    private synchronized boolean getRunning (  )
    {
        return m_running;
    }

}
