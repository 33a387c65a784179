/*
 * Starts one GameServer for the whole class with ChatService, the RoomService defined here, and an
 * auth callback that accepts any non-empty user and sets its principal and a level attribute. Each
 * test opens its own socket clients and covers one area: auth and pushes, quoting in values, error
 * status codes, repeated logins and reconnects, rooms with scheduled tasks, and the JMX bean.
 * Because the server and its sessions are shared, each test uses its own user and room names.
 * waitFor polls for conditions that change on server threads.
 */
package com.mibenia.sharp.gameserver;

import static org.junit.Assert.*;

import com.mibenia.sharp.TestPorts;
import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.example.ChatService;
import com.mibenia.sharp.gameserver.mbean.GameServerMXBean;
import com.mibenia.sharp.gameserver.mbean.SessionInfo;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.management.JMX;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

/** A GameServer in the container, talked to over plain sockets. */
public class GameServerTest {
	/**
	 * Set once in start() and shared by every test; the server stays up for the whole class.
	 */
	static GameServer gs;
	static int port;

	/** a game's service using rooms, room broadcasts, attributes and scheduled tasks */
	public static class RoomService extends AbstractGameService {
		/**
		 * Creates the room on first use, adds the caller, records the caller as the room's 'last'
		 * and the room as the session's 'room', pushes RoomService.joined to the room, and returns
		 * the member count after joining, so the first user gets 1 and the second gets 2.
		 */
		public void join(ServiceContext ctx) {
			GameContainer c = ctx.getContainer();
			String name = ctx.getAsString(true, "room");
			GameRoom room = c.getRoom(name) == null ? c.createRoom(name) : c.getRoom(name);
			room.addSession(ctx.getSession().getId());
			room.setAttribute("last", ctx.getSession().getPrincipal());
			ctx.getSession().setAttribute("room", name);
			room.broadcastMessage("RoomService.joined", ctx.getSession().getPrincipal(), ctx.getSession().getId());
			ctx.put("count", room.getSessionCount());
		}

		/**
		 * Needs an earlier join, since the room comes from the session's 'room' attribute. It
		 * pushes ticks 1, 2 and 3 to the caller 50 ms apart, and after 400 ms it pushes
		 * RoomService.later to every member.
		 */
		public void tick(ServiceContext ctx) {
			final GameRoom room = ctx.getContainer().getRoom((String) ctx.getSession().getAttribute("room"));
			final String sid = ctx.getSession().getId();
			ScheduledTask task = new ScheduledTask() {
				// n counts the runs, and the task cancels itself once it has sent the third tick.
				int n;

				public void run() {
					room.sendMessage(sid, "RoomService.tick", ++n);
					if (n == 3) {
						cancel();
					}
				}
			};
			task.setPeriod(50);
			task.setTimeUnit(TimeUnit.MILLISECONDS);
			room.scheduleAtFixedRate(task);
			room.scheduleWithDelay(() -> room.broadcastMessage("RoomService.later", "done"), 400, TimeUnit.MILLISECONDS);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		port = TestPorts.free();
		gs = new GameServer();
		gs.setPort(port);
		gs.registerService(new ChatService());
		gs.registerService(new RoomService());
		gs.getContainer().setAuthCallback(ctx -> {
			String user = ctx.getParameter("user");
			// A missing or empty user leaves success unset, which errorCodes sees as success false
			// with no sessionId.
			if (user != null && !user.isEmpty()) {
				ctx.setPrincipal(user);
				ctx.setAttribute("level", 1);
				ctx.setSuccess(true);
			}
		});
		Container.get().addServer(gs);
		Container.get().init();
		Container.get().start();
	}

	@Test
	public void authCallServiceAndGetPush() throws Exception {
		try (GameClient alice = new GameClient(port); GameClient carol = new GameClient(port)) {
			Map<String, Object> auth = alice.auth("alice");
			assertEquals(Boolean.TRUE, auth.get("success"));
			// The reply carries the request's ri, here 'a' as sent by GameClient.auth.
			assertEquals("a", auth.get("ri"));
			assertNotNull(auth.get("sessionId"));
			assertNotNull(auth.get("rk"));
			carol.auth("carol");

			// The Java literal puts a \"q\", {x:1} into the JSON text, which decodes to quotes, a
			// comma and braces inside one value.
			Map<String, Object> rsp = alice.call("ChatService.echo", "msg", "a \\\"q\\\", {x:1}");
			assertEquals(0, rsp.get("sc"));
			assertEquals("r", rsp.get("ri"));
			assertEquals("a \"q\", {x:1}", ((Map<?, ?>) rsp.get("rsp")).get("msg"));

			assertEquals(0, alice.call("ChatService.say", "msg", "hi").get("sc"));
			Map<?, ?> payload = (Map<?, ?>) carol.next("push", "ChatService.say").get("payload");
			assertEquals("alice", payload.get("from"));
			assertEquals("hi", payload.get("msg"));
			// The sender receives its own say push as well.
			alice.next("push", "ChatService.say");
		}
	}

	@Test
	public void apostropheInDoubleQuotedValue() throws Exception {
		try (GameClient c = new GameClient(port)) {
			c.auth("hal");
			assertEquals("it's", ((Map<?, ?>) c.call("ChatService.echo", "msg", "it's").get("rsp")).get("msg"));
		}
	}

	@Test
	public void errorCodes() throws Exception {
		try (GameClient c = new GameClient(port)) {
			c.send("{\"ri\":\"1\",\"si\":\"ChatService.echo\",\"rps\":{\"msg\":\"x\"}}");
			// A request sent before auth gets a control message with si Control.auth and sc 4
			// instead of the service response.
			assertEquals(4, c.next(null, "Control.auth").get("sc"));
			Map<String, Object> denied = c.auth("");
			assertEquals(Boolean.FALSE, denied.get("success"));
			assertNull(denied.get("sessionId"));

			c.auth("bert");
			c.send("not json");
			// Unparseable input gets a response with sc 3; si is passed as null, so any response
			// matches.
			assertEquals(3, c.next("response", null).get("sc"));
			Map<String, Object> rsp = c.call("NoService.x");
			assertEquals(2, rsp.get("sc"));
			assertEquals("can not found service:NoService.x", rsp.get("sm"));
			// echo without msg also gets sc 2, and the connection still serves the next call.
			assertEquals(2, c.call("ChatService.echo").get("sc"));
			assertEquals(0, c.call("ChatService.echo", "msg", "still here").get("sc"));
		}
	}

	@Test
	public void secondLoginKicksFirstAndReconnectKeepsSession() throws Exception {
		// Not opened in try-with-resources: the server ends this socket when dave logs in again,
		// and it is closed by hand later.
		GameClient first = new GameClient(port);
		Object id = first.auth("dave").get("sessionId");
		gs.getContainer().getSessionById((String) id).setAttribute("gold", 7);
		try (GameClient second = new GameClient(port)) {
			// A second login as dave returns the same session id instead of creating a new
			// session.
			assertEquals(id, second.auth("dave").get("sessionId"));
			// The first connection gets a Control.session message naming the user, followed by end
			// of stream.
			Map<String, Object> kick = first.next(null, "Control.session");
			assertTrue((String) kick.get("sm"), ((String) kick.get("sm")).contains("dave"));
			assertNull(first.readLine());
			assertEquals(0, second.call("ChatService.echo", "msg", "x").get("sc"));
		}
		first.close();
		GameSession dave = gs.getContainer().getSessionByPrincipal("dave");
		// With both sockets closed, the session waits in the disconnected-idle set instead of
		// being destroyed.
		waitFor(() -> gs.getContainer().getDisConnectedIdleSessions().contains(dave));
		assertFalse(dave.isConnected());
		try (GameClient again = new GameClient(port)) {
			assertEquals(id, again.auth("dave").get("sessionId"));
			// The gold attribute set during the first connection survives the reconnect.
			assertEquals(7, gs.getContainer().getSessionByPrincipal("dave").getAttribute("gold"));
			assertTrue(dave.isConnected());
			assertFalse(gs.getContainer().getDisConnectedIdleSessions().contains(dave));
		}
	}

	@Test
	public void roomsBroadcastsAttributesAndScheduledTasks() throws Exception {
		try (GameClient erin = new GameClient(port); GameClient frank = new GameClient(port)) {
			erin.auth("erin");
			frank.auth("frank");
			assertEquals(1, ((Map<?, ?>) erin.call("RoomService.join", "room", "r1").get("rsp")).get("count"));
			assertEquals(2, ((Map<?, ?>) frank.call("RoomService.join", "room", "r1").get("rsp")).get("count"));
			assertEquals("frank", erin.next("push", "RoomService.joined").get("payload"));
			GameRoom room = gs.getContainer().getRoom("r1");
			assertEquals("frank", room.getAttribute("last"));
			assertEquals(Arrays.asList("r1"), gs.getContainer().getSessionByPrincipal("erin").getJoinedRooms());

			erin.call("RoomService.tick");
			// Ticks arrive in order 1, 2, 3; any other pushes read meanwhile wait in the client's
			// unread list.
			for (int i = 1; i <= 3; i++) {
				assertEquals(i, erin.next("push", "RoomService.tick").get("payload"));
			}
			assertEquals("done", frank.next("push", "RoomService.later").get("payload"));
			assertEquals("done", erin.next("push", "RoomService.later").get("payload"));
			// Gives the server time to send every queued push before the queue is checked for
			// emptiness.
			Thread.sleep(200);
			assertEquals(0, gs.getPushQueue().size());

			// With frank blocked, n1 reaches only erin; after unblocking, n2 reaches both, so
			// frank's first news push is n2.
			room.blockSession(gs.getContainer().getSessionByPrincipal("frank").getId());
			room.broadcastMessage("RoomService.news", "n1");
			room.unblockSession(gs.getContainer().getSessionByPrincipal("frank").getId());
			room.broadcastMessage("RoomService.news", "n2");
			assertEquals("n1", erin.next("push", "RoomService.news").get("payload"));
			assertEquals("n2", frank.next("push", "RoomService.news").get("payload"));

			// Destroying the room removes it from the container and from each member's joined
			// list.
			room.destroy();
			assertNull(gs.getContainer().getRoom("r1"));
			assertTrue(gs.getContainer().getSessionByPrincipal("erin").getJoinedRooms().isEmpty());
		}
	}

	@Test
	public void mxbeanReadsAndControls() throws Exception {
		// The object name is the bean's package, then type= and the interface's full class name.
		GameServerMXBean bean = JMX.newMXBeanProxy(ManagementFactory.getPlatformMBeanServer(),
				new ObjectName("com.mibenia.sharp.gameserver.mbean:type=" + GameServerMXBean.class.getName()), GameServerMXBean.class);
		try (GameClient gina = new GameClient(port)) {
			String id = (String) gina.auth("gina").get("sessionId");
			gina.call("RoomService.join", "room", "m1");
			gina.call("ChatService.echo", "msg", "x");

			SessionInfo si = bean.getSession(id);
			assertEquals("gina", si.getPrincipal());
			assertTrue(si.isConnected());
			assertEquals(Arrays.asList("m1"), si.getJoinedRooms());
			assertTrue(Arrays.stream(bean.getSessions()).anyMatch(s -> s.getId().equals(id)));
			assertEquals(1, bean.getSessionByRoom("m1").length);
			assertTrue(Arrays.stream(bean.getRooms("m")).anyMatch(r -> r.getName().equals("m1") && r.getSessionCount() == 1));
			assertTrue(bean.getServiceList().contains("RoomService.join"));
			// The join and echo calls alone make two requests.
			assertTrue(bean.getRequestCount() >= 2);
			assertEquals(0, bean.getRequestQueueSize() + bean.getPushQueueSize());
			assertTrue(bean.getPerformanceMonitor().getInvokeCount() >= 2);
			// The values are compared as doubles with delta 1, so an echo count from 0 to 2
			// passes.
			assertEquals(1, bean.getPerformanceMonitor("ChatService.echo").getInvokeCount(), 1);
			assertTrue(bean.getAllPerformanceMonitors().containsKey("RoomService.join"));

			assertEquals("m1", bean.getSessionAttribute(id).get("room"));
			// Clearing returns the removed attributes; two are expected, one of them 'room'.
			assertEquals(2, bean.clearSessionAttributes(id).size());
			assertTrue(bean.getSessionAttribute(id).isEmpty());
			assertEquals("gina", bean.getRoomAttribute("m1").get("last"));
			bean.clearRoomAttributes("m1");
			assertTrue(bean.getRoomAttribute("m1").isEmpty());
			bean.clearPushQueue();
			bean.clearRequestQueue();
			bean.clearResponseQueue();

			// Invalidating closes gina's socket and removes her session; a second call with the
			// same id returns false.
			assertTrue(bean.invalidateSession(id));
			assertNull(gina.readLine());
			waitFor(() -> bean.getSession(id) == null);
			assertNull(gs.getContainer().getSessionByPrincipal("gina"));
			assertFalse(bean.invalidateSession(id));
		}
	}

	interface Cond {
		boolean ok() throws Exception;
	}

	/**
	 * Checks first and returns at once if the condition already holds, then rechecks every 50 ms
	 * and fails once 5 seconds have passed.
	 */
	static void waitFor(Cond c) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!c.ok()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
