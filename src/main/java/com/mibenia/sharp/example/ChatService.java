/*
 * Demo game service with two handlers that each read the msg parameter from the service context
 * and write a result back into it. echo returns the text unchanged. say packs the sender's
 * principal and the text into a map and broadcasts it to sessions under the name ChatService.say.
 */
package com.mibenia.sharp.example;

import com.mibenia.sharp.gameserver.AbstractGameService;
import com.mibenia.sharp.gameserver.ServiceContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 演示用的游戏服务(demo/demo.rc.js注册):
 * ChatService.echo 原样返回 msg;ChatService.say 把 msg 推送给所有在线的session
 */
public class ChatService extends AbstractGameService {

    public void echo(ServiceContext ctx) {
        ctx.put("msg", ctx.getAsString(true, "msg"));
    }

    public void say(ServiceContext ctx) {
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("from", ctx.getSession().getPrincipal());
        payload.put("msg", ctx.getAsString(true, "msg"));
        ctx.getContainer().broadcastMessage("ChatService.say", payload);
        // sent is the value getSessionCount gives after the broadcast, not a count of confirmed
        // deliveries.
        ctx.put("sent", ctx.getContainer().getSessionCount());
    }
}
