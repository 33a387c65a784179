/*
 * Builds a session-service control response, pre-filled at construction with the server name,
 * service id, current time and OK status code.
 */
package com.mibenia.sharp.gameserver.io.msg;

import com.mibenia.sharp.gameserver.GameServer;

import java.util.Date;

public class SessionResponseMessage extends CtrlResponseMessage{
	
	private static final long serialVersionUID = 2072058270210659358L;
	public  static final String SERVICE_ID = "Control.session";
	
	public SessionResponseMessage(){
		super();
		this.setServer(GameServer.SERVER_NAME);
		this.setSi(SERVICE_ID);		
		this.setD(new Date());
		this.setSc(ResponseMessage.CODE_OK);
	}
}
