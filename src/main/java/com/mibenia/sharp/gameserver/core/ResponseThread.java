/*
 * Consumer loop that turns each queued GameResponseImpl into a ResponseMessage carrying time,
 * request id, service id, status code, status text and response map. It serialises the message
 * through MessageFactory and writes it to the client's IoSession. A response with a recorded
 * exception gets CODE_BIZ_ERROR and the exception's message as its status text. Otherwise it gets
 * CODE_OK and "OK".
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.container.LogUncaughtExceptionHandler;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.gameserver.io.msg.MessageFactory;
import com.mibenia.sharp.gameserver.io.msg.ResponseMessage;

import java.util.Date;

import org.apache.mina.core.session.IoSession;

public class ResponseThread extends Thread {

	private static Logger logger = LoggerFactory.get(ResponseThread.class);

	private ResponseQueue responseQueue;
	private MessageFactory messageFactory;

	public ResponseThread(ResponseQueue responseQueue, MessageFactory messageFactory) {
		this.setName("ResponseThread");
		this.responseQueue = responseQueue;
		this.messageFactory = messageFactory;
		this.setUncaughtExceptionHandler(LogUncaughtExceptionHandler.LOG_HANDLER);
	}

	public void run() {
		while (true) {
			GameResponseImpl gameletResponse = null;
			try {
				gameletResponse = responseQueue.getResponse();

				if (gameletResponse != null) {
					IoSession session = gameletResponse.getIoSession();
					ResponseMessage rspMsg = new ResponseMessage();
					rspMsg.setD(new Date());
					rspMsg.setRi(gameletResponse.getRequestId());
					rspMsg.setSi(gameletResponse.getServiceId());
					if (gameletResponse.getException() == null) {
						rspMsg.setSc(ResponseMessage.CODE_OK);
						rspMsg.setSm("OK");
						rspMsg.setRsp(gameletResponse.getResponseMap());
					} else {
						rspMsg.setSc(ResponseMessage.CODE_BIZ_ERROR);
						rspMsg.setSm(gameletResponse.getException().getMessage());
						// The response map is sent on failure too, so any output the service set
						// before throwing still reaches the client.
						rspMsg.setRsp(gameletResponse.getResponseMap());
					}
					String msg = messageFactory.createResponseMessage(rspMsg);
					// The session is null when the worker found the client already disconnected,
					// and then the response is only logged.
					if (session != null) {
						session.write(msg);
					} else {
						logger.warn("session already disconnected:" + gameletResponse.getRequestId() + "/" + gameletResponse.getServiceId());
					}
				}
			} catch (InterruptedException e) {
				// An interrupt ends the thread. Other exceptions are logged and the loop continues
				// with the next response.
				return;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
}
