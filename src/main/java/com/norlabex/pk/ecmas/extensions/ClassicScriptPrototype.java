/*
 * Runs procedures of a remote classic script over the V6 server connection. callProcedure marshals
 * the arguments into a GtV6Request's out buffer, and makeRequest issues that request through the
 * kernel session's V6 server interface. The result is then unmarshalled from the request's in
 * buffer. Failures are logged or sent as an error event instead of being thrown.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.snolist.GtMarshalOutBuffer;
import com.norlabex.api.so.GtRequestException;
import com.norlabex.common.bpd.base.RemoteObject;
import com.norlabex.common.bpd.base.RemoteProcedure;
import com.norlabex.common.comms.v6server.IV6ServerInterface;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.comms.GtV6Request;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

public class ClassicScriptPrototype extends RemoteObjectPrototype {
	private static final long serialVersionUID = 7745411300479551713L;

	public ClassicScriptPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}

	/**
	 * make a request to V6
	 * 
	 * @param request
	 */
	private void makeRequest(GtV6Request request) {
	    IEcmascriptInterpreter interpreter = this.getGtEvaluator();
		IV6ServerInterface client = interpreter.getKernelSession()
				.getV6ServerInterface();
		// With no V6 server interface the request is never issued; the error is only logged and
		// the caller carries on.
		if (client == null) {
			ShipsLog.out.asError("CSP001",
					"Attempting to run method of ClassicScript with no V6 Server Interface defined");
		} else {
			try {
				request.issue(client);
			} catch (GtRequestException e) {
				// A failed request becomes an error event carrying the object and operation names,
				// with 0 as the code and the exception message as the text.
				this.fireErrorEvent(request.getObjectName(), request
						.getOperationName(), 0, e.getMessage());
			}
		}
	}

	/**
	 * call procedure on the remote v6 classic script
	 * 
	 * @param proc
	 * @param arguments
	 * @return ESValue the result of the procedure
	 * @exception EcmaScriptException
	 */
	@Override
	public ESValue callProcedure(RemoteProcedure proc, ESValue[] arguments)
			throws EcmaScriptException {
		ESValue retval = null;

		// Get the information we need to build up the outbound request
		RemoteObject so = getRemoteObjdef();

		GtV6Request request = new GtV6Request(so.getName(), proc.getName());

		GtMarshalOutBuffer out = request.getOutBuffer();
		setOutputBuffer(out, proc, ArgumentsValidator.nonNull(arguments));
		makeRequest(request);
		// The in buffer is read whether or not makeRequest issued the request or reported an
		// error.
		GtMarshalInBuffer in = request.getInBuffer();
		retval = getProcedureResult(in, proc, ArgumentsValidator
				.nonNull(arguments));
		return retval;
	}
}
