/*
 * A pushed message carries a service id and any payload object.
 */
package com.mibenia.sharp.gameserver;

/**
 * GamePush是主动推送给Client的数据 <br>
 *
 */
public interface GamePush {

	void setPayload(Object payload);

	void setServiceId(String serviceId);
}
