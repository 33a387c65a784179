package com.mibenia.sharp.gameserver;

import static org.junit.Assert.*;

import com.mibenia.sharp.TestPorts;
import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.example.ChatService;

import java.net.InetAddress;
import java.util.Map;

import org.junit.Test;

/** Compression (zlib stream, MINA CompressionFilter) and the blacklist, switched on. */
public class GameServerFilterTest {

	@Test
	public void compressionAndBlacklist() throws Exception {
		int port = TestPorts.free();
		GameServer gs = new GameServer();
		gs.setPort(port);
		gs.setEnableCompression(true);
		gs.setEnableBlackList(true);
		gs.registerService(new ChatService());
		gs.getContainer().setAuthCallback(ctx -> {
			ctx.setPrincipal(ctx.getParameter("user"));
			ctx.setSuccess(true);
		});
		Container.get().addServer(gs);
		Container.get().init();
		Container.get().start();

		// Each of the 500 pieces 'line i ' is 7, 8 or 9 characters long, so big is 70 + 720 + 3600
		// = 4390 characters before the '#i' suffix.
		StringBuilder big = new StringBuilder();
		for (int i = 0; i < 500; i++) {
			big.append("line ").append(i).append(' ');
		}
		try (GameClient c = new GameClient(port, true)) {
			assertEquals(Boolean.TRUE, c.auth("zoe").get("success"));
			for (int i = 0; i < 5; i++) {
				Map<?, ?> rsp = (Map<?, ?>) c.call("ChatService.echo", "msg", big + "#" + i).get("rsp");
				assertEquals(big + "#" + i, rsp.get("msg"));
				c.call("ChatService.say", "msg", "m" + i);
				assertEquals("m" + i, ((Map<?, ?>) c.next("push", "ChatService.say").get("payload")).get("msg"));
			}
			// responses (ResponseThread) and pushes (PushThread) written at once must stay one valid zlib stream
			for (int i = 0; i < 300; i++) {
				c.send("{\"ri\":\"" + i + "\",\"si\":\"ChatService.say\",\"rps\":{\"msg\":\"p" + i + "\"}}");
			}
			for (int i = 0; i < 300; i++) {
				assertEquals(0, c.next("response", "ChatService.say").get("sc"));
				c.next("push", "ChatService.say");
			}
			// The session's exception count stays at zero through the whole burst.
			assertEquals(0, gs.getContainer().getSessionByPrincipal("zoe").getExceptionCount());
		}

		gs.getConnector().blockClient(InetAddress.getByName("127.0.0.1"));
		try (GameClient blocked = new GameClient(port)) {
			// The blocked connection reads end of stream before any byte arrives.
			assertNull(blocked.readLine());
		}
		gs.getConnector().unBlockedClient(InetAddress.getByName("127.0.0.1"));
		try (GameClient c = new GameClient(port, true)) {
			assertEquals(Boolean.TRUE, c.auth("zoe").get("success"));
		}
	}
}
