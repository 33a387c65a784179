/*
 * Consumer loop that takes each push from PushQueue and wraps its service id and payload, with the
 * current time, in a PushMessage. It then serialises the message through MessageFactory and writes
 * the resulting string to the push's IoSession.
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.container.LogUncaughtExceptionHandler;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.gameserver.io.msg.MessageFactory;
import com.mibenia.sharp.gameserver.io.msg.PushMessage;

import java.util.Date;

import org.apache.mina.core.session.IoSession;

public class PushThread extends Thread {

	private static Logger logger = LoggerFactory.get(PushThread.class);

	private PushQueue pushQueue;
	private MessageFactory messageFactory;

	public PushThread(PushQueue pushQueue, MessageFactory messageFactory) {
		this.setName("PushThread");
		this.pushQueue = pushQueue;
		this.messageFactory = messageFactory;
		this.setUncaughtExceptionHandler(LogUncaughtExceptionHandler.LOG_HANDLER);
	}

	public void run() {
		while (true) {
			GamePushImpl push = null;
			try {
				push = pushQueue.getPush();
				if (push != null) {
					IoSession session = push.getIoSession();
					PushMessage pushMessage = new PushMessage();
					pushMessage.setD(new Date());
					pushMessage.setSi(push.getServiceId());
					pushMessage.setPayload(push.getPayload());
					String msg = messageFactory.createPushMessage(pushMessage);
					// Skipped silently when the session is gone or the factory produced no text.
					if (session != null && msg != null) {
						session.write(msg);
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
