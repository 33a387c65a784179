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
					ResponseMessage rspMeg = new ResponseMessage();
					rspMeg.setD(new Date());
					rspMeg.setRi(gameletResponse.getRequestId());
					rspMeg.setSi(gameletResponse.getServiceId());
					if (gameletResponse.getException() == null) {
						rspMeg.setSc(0);
						rspMeg.setSm("OK");
						rspMeg.setRsp(gameletResponse.getResponseMap());
					} else {
						rspMeg.setSc(2);
						rspMeg.setSm(gameletResponse.getException().getMessage());
						rspMeg.setRsp(gameletResponse.getResponseMap());
					}
					String msg = messageFactory.createResponseMessage(rspMeg);
					if (session != null) {
						session.write(msg);
					} else {
						logger.warn("session already disconnected:" + gameletResponse.getRequestId() + "/" + gameletResponse.getServiceId());
					}
				}
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
}
