package com.norlabex.win.v6;

import com.norlabex.common.client.grasp.ENVIRONMENT_Transportable;
import com.norlabex.common.comms.v6server.IV7ToV6Methods;

import java.io.IOException;

public class V6SocketMethods extends V7ToV6SocketMethods implements IV7ToV6Methods{

	public V6SocketMethods(IMessageWriter in_writer){
		super(in_writer);
	}

	/* Unsupported functions */

	public int readInt(){
		return 0;
	}

	public boolean readBytes(byte[] message, int messageLength){
		return false;
	}

	/**
	 * Copies the first in_numBytes into an exact-length array because writeGrasp sends the whole
	 * array. An in_numBytes larger than in_buff.length throws.
	 */
	public int writeBuff(byte[] in_buff, int in_numBytes) throws IOException{
		byte[] required = new byte[in_numBytes];
		System.arraycopy(in_buff,0,required,0,in_numBytes);
		return super.writeGrasp(required);
	}

	/* Not implemented for the socket link. */

	public boolean getEnvironmentStructure(ENVIRONMENT_Transportable in_environment){
		// Answers true locally without any network call.
		return true;
	}


	/* These are methods which require processing over the network. The super calls are enough to implement this.*/

	/**
	 * Note that this returns an int as opposed to a boolean.
	 */
	public int setValue(String in_process,
			String in_proTable,
			String in_field,
			Object in_value) throws IOException{
		// The value is sent as its toString() text, so a null value throws.
		return super.setValue(in_process,in_proTable,in_field,in_value.toString());
	}

	public Object getValue(String in_process,String in_proTable,String in_field) throws IOException{
		return super.getValueAsString(in_process,in_proTable,in_field);
	}

	public Object getResult(int in_column) throws IOException{
		return super.getResultAsString(in_column);
	}

}
