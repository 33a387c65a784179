/*
 * Read-only view of one incoming call: service id, date, string parameters, session and container.
 */
package com.mibenia.sharp.gameserver;

import java.util.Date;

public interface GameRequest {

	GameContainer getContainer();

	Date getDate();

	String getServiceId();

	String getParameter(String name);

	String[] getParameterNames();

	boolean containsParameter(String name);

	GameSession getSession();

}
