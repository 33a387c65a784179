/*
 * Single consumer loop that takes responses from the ResponseQueue and writes each one to its
 * IoSession. stopThread sets the flag and interrupts the blocking take so the loop can end.
 */
package com.mibenia.sharp.rpcserver.core;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

public class ResponseThread extends Thread {
	private static Logger logger = LoggerFactory.get(ResponseThread.class);

	private ResponseQueue responseQueue;

	private volatile boolean isStop = false;

	public ResponseThread(ResponseQueue responseQueue) {
		this.responseQueue = responseQueue;
	}

	@Override
	public void run() {
		while (!isStop) {
			RPCResponseSession rsp = null;
			try {
				rsp = responseQueue.getResponse();
				if (rsp != null) {
					// The write goes through the codec filter, and RPCServerHandler.messageSent
					// counts it once it has gone out.
					rsp.getSession().write(rsp.getResponse());
				}
			} catch (Exception e) {
				// The InterruptedException caused by stopThread arrives here, and the isStop check
				// keeps it out of the error log.
				if (!isStop)
					logger.error(e.getMessage(), e);
			}

		}

	}

	public void stopThread() {
		isStop = true;
		interrupt();
	}
}
