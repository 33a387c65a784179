/*
 * Runs a GameServer with both idle times set to 1 and a listener that records lifecycle events in
 * order. One client authenticates and then sends nothing. The test waits for the server to close
 * the socket and then for the session to become invalid. It checks that the session can no longer
 * be found by id, that the disconnected-idle count is zero, and that the events came in the order
 * opened, created, disconnected, destroyed.
 */
package com.mibenia.sharp.gameserver;

import static org.junit.Assert.*;

import com.mibenia.sharp.TestPorts;
import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.example.ChatService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** An idle socket is closed after the idle time, its session destroyed after the disconnected-session idle time. */
public class GameServerIdleTest {

	@Test
	public void idleSocketClosedThenSessionDestroyed() throws Exception {
		int port = TestPorts.free();
		GameServer gs = new GameServer();
		gs.setPort(port);
		gs.setIdleTime(1);
		gs.setDisConnectedSessionIdleTime(1);
		gs.registerService(new ChatService());
		gs.getContainer().setAuthCallback(ctx -> {
			ctx.setPrincipal(ctx.getParameter("user"));
			ctx.setSuccess(true);
		});
		// Events are added from server callbacks and read from the test thread, hence a
		// thread-safe list.
		final List<String> events = new CopyOnWriteArrayList<String>();
		gs.addSessionLifecycleListener(new SessionLifecycleAdapter() {
			public void sessionOpened(SessionChannal sc) {
				events.add("opened");
			}

			public void sessionCreated(GameSession s) {
				events.add("created:" + s.getPrincipal());
			}

			public void sessionDisConnected(GameSession s) {
				events.add("disconnected:" + s.getPrincipal());
			}

			public void sessionDestroyed(GameSession s) {
				events.add("destroyed:" + s.getPrincipal());
			}
		});
		Container.get().addServer(gs);
		Container.get().init();
		Container.get().start();

		try (GameClient c = new GameClient(port)) {
			String id = (String) c.auth("ivy").get("sessionId");
			GameSession session = gs.getContainer().getSessionById(id);
			long t0 = System.currentTimeMillis();
			assertNull(c.readLine());
			// The check expects idle time 1 to mean about a second, allowing the close to come up
			// to 100 ms early.
			assertTrue(System.currentTimeMillis() - t0 >= 900);
			GameServerTest.waitFor(() -> !session.isValidate());
			assertNull(gs.getContainer().getSessionById(id));
			assertEquals(0, gs.getContainer().getDisConnectedIdleSessionCount());
			assertEquals(Arrays.asList("opened", "created:ivy", "disconnected:ivy", "destroyed:ivy"), events);
		}
	}
}
