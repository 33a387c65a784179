/*
 * Starts memcached and an in-process SMTP server, then writes an rc script that registers the
 * resources and adds a game server and a web server on free ports. It runs SharpServer on that
 * script and opens the console over JMX. Static state links the tests: login leaves sessions and
 * sockets, the web test leaves a counted request, and the chart test compares first samples with
 * live counts. The shell helpers come from SharpConsoleTest and drive the terminal held in its
 * static field.
 */
package com.mibenia.sharp.console;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.mibenia.sharp.TestPorts;
import com.mibenia.sharp.boot.SharpServer;
import com.mibenia.sharp.console.shell.ShellManager;
import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.res.cache.CacheResource;
import com.mibenia.sharp.container.res.config.ConfigResource;
import com.mibenia.sharp.container.res.ds.C3P0PooledConnectionResource;
import com.mibenia.sharp.container.res.mail.Mail;
import com.mibenia.sharp.container.res.mail.MailResource;
import com.mibenia.sharp.gameserver.GameContainer;
import com.mibenia.sharp.gameserver.GameRoom;
import com.mibenia.sharp.gameserver.GameServer;
import com.mibenia.sharp.util.FileUtil;
import com.mibenia.sharp.webserver.WebServer;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.flexdock.docking.DockingManager;
import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.mibenia.sharp.console.SharpConsoleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The console's shell and views for the servers and resources, against a container started here with a GameServer,
 * a WebServer and the config, local cache, memcached, mail and c3p0 resources (the commands' absence without their
 * MBeans is in SharpConsoleTest). The tests run in name order: the views' test last, on the sessions and requests
 * the ones before made. Needs a display: run under xvfb-run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SharpConsoleServersTest {
	/**
	 * memcached and smtp run outside the container, so stop shuts them down itself before
	 * destroying the container.
	 */
	private static Process memcached;
	private static GreenMail smtp;
	private static GameServer gameServer;
	private static WebServer webServer;
	private static int mcPort;
	/**
	 * Sockets in login order. Index 0 is the first player, whose connection test1 expects the kick
	 * to close; index 1 is the second player, whose socket test1 closes itself.
	 */
	private static List<Socket> players = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		int jmxPort = TestPorts.free();
		// Only the port is set; no JMX user or password is set here, and the conn at the end of
		// startServer passes none.
		System.setProperty("jmx_port", "" + jmxPort);
		System.setProperty("http.keepAlive", "false"); // the connector counts requests when a connection closes
		mcPort = TestPorts.free();
		// no LRU maintainer: memcached 1.6 then lists fresh keys in its cachedump too
		memcached = TestPorts.memcached(mcPort, "-o", "no_lru_maintainer");
		// SMTP listens on a free port bound to 127.0.0.1. The account added next uses the address,
		// login and password that the rc script gives the mail resource.
		smtp = new GreenMail(new ServerSetup(TestPorts.free(), "127.0.0.1", "smtp"));
		smtp.start();
		smtp.setUser("game@example.com", "game", "secret");

		File rc = File.createTempFile("console", ".rc.js");
		rc.deleteOnExit();
		// String.format fills the four %d in order: the memcached port, the SMTP port, then two
		// fresh free ports for the game server and the web server. The auth callback accepts any
		// login and takes the user parameter as principal, which login relies on.
		// DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive for the life of the JVM.
		Files.writeString(rc.toPath(), String.format(String.join("\n",
				"var config = new com.mibenia.sharp.container.res.config.ConfigResource();",
				"config.put('game.maxPlayers', '200'); $.registerResource('config', config);",
				"$.registerResource('localCache', new com.mibenia.sharp.container.res.cache.LocalCacheResource());",
				"var mc = new com.mibenia.sharp.container.res.cache.MemcachedResource();",
				"mc.setServerAddr('127.0.0.1:%d'); $.registerResource('memcached', mc);",
				"var mail = new com.mibenia.sharp.container.res.mail.MailResource();",
				"mail.setMailServer('127.0.0.1'); mail.setMailPort(%d); mail.setMailAccount('game@example.com');",
				"mail.setMailUser('game'); mail.setMailPassword('secret'); $.registerResource('mail', mail);",
				"var db = new com.mibenia.sharp.container.res.ds.C3P0PooledConnectionResource();",
				"db.setJdbcUrl('jdbc:h2:mem:console;DB_CLOSE_DELAY=-1'); db.setUser('sa'); db.setPassword(''); db.setMinPoolSize(2);",
				"$.registerResource('db', db);",
				"var gs = new com.mibenia.sharp.gameserver.GameServer(); gs.setPort(%d);",
				"gs.registerService(new com.mibenia.sharp.example.ChatService());",
				"gs.getContainer().setAuthCallback(function (ctx) { ctx.setPrincipal(ctx.getParameter('user')); ctx.setSuccess(true); });",
				"$.addServer(gs);",
				"var ws = new com.mibenia.sharp.webserver.WebServer(); ws.setPort(%d); ws.addWar('/demo', 'demo/webapp'); $.addServer(ws);"),
				mcPort, smtp.getSmtp().getPort(), TestPorts.free(), TestPorts.free()));
		System.setProperty("sharp_rc", rc.getAbsolutePath());
		new SharpServer().run();
		// getServer is queried by class name, and the casts fail if another type is returned.
		gameServer = (GameServer) Container.get().getServer(GameServer.class.getName());
		webServer = (WebServer) Container.get().getServer(WebServer.class.getName());

		// The console starts in this JVM. terminal is the static field imported from
		// SharpConsoleTest, so run, assertOut and waitFor act on this console.
		SharpConsole.main(new String[0]);
		terminal = SharpConsole.get().getTerminalView();
		SharpConsole.get().showView("Terminal");
		// Once connected, the output must name GameServerMXBean, and the shell must offer the
		// server and resource commands that SharpConsoleTest expects to be absent without them.
		assertOut("conn 127.0.0.1:" + jmxPort, "GameServerMXBean");
		assertTrue(ShellManager.get().getCommandNames().containsAll(List.of("gsctl", "ws", "localcache", "memcached", "config", "mailres")));
	}

	@AfterClass
	public static void stop() throws Exception {
		memcached.destroy();
		smtp.stop();
		Container.get().destroy();
		FileUtil.deleteDirectory(new File(Container.get().getServerPath(), "work"));
	}

	/** a player logs in and calls ChatService.echo; returns the session id */
	private static String login(String user) throws Exception {
		Socket s = new Socket("127.0.0.1", gameServer.getPort());
		// The read timeout makes readLine fail after 5 s instead of blocking the test.
		s.setSoTimeout(5000);
		players.add(s);
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		// Each request is one JSON line. The first one authenticates through Control.auth with the
		// user parameter, and its reply must carry a numeric session id: "sessionId":"12" gives
		// 12.
		s.getOutputStream().write(("{\"ri\":\"1\",\"si\":\"Control.auth\",\"rps\":{\"user\":\"" + user + "\"}}\n").getBytes("UTF-8"));
		Matcher m = Pattern.compile("\"sessionId\":\"(\\d+)\"").matcher(in.readLine());
		assertTrue(m.find());
		// A ChatService.echo call on the same connection must answer with "sc":0; these calls are
		// the invocations that gsctl -ap counts in test1.
		s.getOutputStream().write("{\"ri\":\"2\",\"si\":\"ChatService.echo\",\"rps\":{\"msg\":\"hi\"}}\n".getBytes("UTF-8"));
		assertTrue(in.readLine().contains("\"sc\":0"));
		return m.group(1);
	}

	/** each {command, regex}: the command's output has a match */
	private static void assertFinds(String[][] cases) throws Exception {
		for (String[] c : cases) {
			// run clears the terminal first, so the regex is searched only in this command's
			// output, and find lets it match anywhere in that output.
			String out = run(c[0]);
			assertTrue(c[0] + " printed:\n" + out + "\nexpected: " + c[1], Pattern.compile(c[1]).matcher(out).find());
		}
	}

	/** a command that asks a Y/N question, answered y */
	private static String runConfirmed(String command) throws Exception {
		// Output is cleared so waitFor sees this command's question; run("y") clears again, so the
		// result holds only what follows the answer.
		terminal.clearOutput();
		terminal.sendCommand(command);
		waitFor("[Y/N]");
		return run("y");
	}

	@Test
	public void test1GsctlEveryOption() throws Exception {
		// Two logins give the container two sessions; the first id is kept for the session and
		// kick options.
		String alice = login("alice");
		login("bob");
		// Closing the second player's socket should leave a disconnected idle session; the loop
		// waits up to 5 s for the container to count it, which gsctl -is needs.
		players.get(1).close();
		GameContainer gc = gameServer.getContainer();
		for (long end = System.currentTimeMillis() + 5000; gc.getDisConnectedIdleSessionCount() == 0 && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
		}
		// The room and the two attributes on each side give the listing and clearing options
		// something to show and remove.
		GameRoom lobby = gc.createRoom("lobby");
		lobby.addSession(alice);
		lobby.setAttribute("topic", "welcome");
		lobby.setAttribute("size", "2");
		gc.getSessionById(alice).setAttribute("nick", "ally");
		gc.getSessionById(alice).setAttribute("level", "7");
		// The order of this table matters. -csa with -attrid nick removes nick, so the repeat
		// reports it missing; -csa without -attrid then removes the rest, showing level 7. -cra
		// removes topic, then size, in the same way. -k comes last because the earlier rows need
		// the session. -ap shows ChatService.echo invoked twice, once per login.
		assertFinds(new String[][] {{"gsctl -h", "-srv\\s+show service info."}, {"gsctl -i", "MaxSessionCount\\s+: 65535"},
				{"gsctl -s", "total 2 session\\(s\\)(?s).*alice.*bob"}, {"gsctl -is", "total 1 session\\(s\\)(?s).*bob\\s+null\\s+false"},
				{"gsctl -sa " + alice, "principal\\s+: alice(?s).*joined room:0\\s+: lobby.*nick\\s+ally"},
				{"gsctl -r", "total 1 room\\(s\\)\\s+.*\\s+0\\s+lobby\\s+\\S+ \\S+\\s+1\\s+false"}, {"gsctl -r -prefix lo", "lobby"},
				{"gsctl -r -prefix x", "total 0 room"}, {"gsctl -rs lobby", "total 1 session(?s).*alice"},
				{"gsctl -ra lobby", "topic\\s+welcome"}, {"gsctl -ra nosuch", "can not found room with id:nosuch"},
				{"gsctl -srv", "total 2 service(?s).*ChatService.echo"}, {"gsctl -p", "InvokeCount\\s+: 2\\s+ExceptionCount\\s+: 0"},
				{"gsctl -ap", "ChatService.echo\\s+2\\s+0\\s"}, {"gsctl -apm ChatService.echo", "InvokeCount\\s+: 2"},
				{"gsctl -apm nosuch", "can not found method:nosuch"}, {"gsctl -q", "RequestCount\\s+: 2\\s+ResponseCount\\s+: 2"},
				{"gsctl -c push", "push queue clear."}, {"gsctl -c request", "request queue clear."},
				{"gsctl -c response", "response queue clear."}, {"gsctl -c bogus", "can not found queue:bogus"},
				{"gsctl -csa " + alice + " -attrid nick", "ally\\s+session:" + alice + " attribute clear"},
				{"gsctl -csa " + alice + " -attrid nick", "can not found session attribute with id:" + alice + "/nick"},
				{"gsctl -csa " + alice, "level\\s+7\\s+session:" + alice + " attribute clear"}, {"gsctl -csa 99", "can not found session with id:99"},
				{"gsctl -cra lobby -attrid topic", "welcome\\s+room:lobby attribute clear"},
				{"gsctl -cra lobby", "size\\s+2\\s+room:lobby attribute clear"}, {"gsctl -cra nosuch", "can not found room with id:nosuch"},
				{"gsctl -k " + alice, "session " + alice + " kicked out"}, {"gsctl -k 99", "can not kick out session:99"}});
		// After the kick, the room has no attributes, the session is gone, and the server has
		// closed the first player's socket, so read returns -1 at end of stream.
		assertTrue(lobby.getAttributes().isEmpty());
		assertNull(gc.getSessionById(alice));
		assertEquals(-1, players.get(0).getInputStream().read());
	}

	@Test
	public void test3WsEveryOption() throws Exception {
		// The first request to the demo resource with name=x must report visit 1 and creates the
		// session that ws lists.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + webServer.getPort() + "/demo/res/demo/plain?name=x").openConnection();
		assertEquals("hello x, visit 1", new String(c.getInputStream().readAllBytes(), "UTF-8"));
		// The session id is the second token after splitting on '=', '.' and ';'. For
		// JSESSIONID=abc.node0;Path=/demo the tokens are JSESSIONID, abc, node0, Path, /demo,
		// which gives abc.
		String session = c.getHeaderField("Set-Cookie").split("[=.;]")[1];
		// Waits up to 5 s for the connector's request count to reach the 1 that ws -i expects.
		for (long end = System.currentTimeMillis() + 5000; webServer.getConnector().getRequests() == 0 && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
		}
		// ws -si accepts either attribute order, because the printed map need not keep insertion
		// order; an unknown session id prints NULL.
		assertFinds(new String[][] {{"ws -h", "-si <arg>\\s+dump session info."},
				{"ws -i", "War\\s+: demo/webapp\\s+ClassPath.*\\s+ContextPath\\s+: /demo(?s).*\\sPort\\s+: " + webServer.getPort() + ".*Requests\\s+: 1\\s"},
				{"ws -s", "total 1 session\\(s\\)\\s+.*\\s+0\\s+" + session}, {"ws -si " + session, "visits=1, name=x|name=x, visits=1"},
				{"ws -si nosuch", "NULL"}});
	}

	@Test
	public void test2ResourceCommandsEveryOption() throws Exception {
		// Both caches are filled the same way: two keys with expiry 0 and one with 60, so
		// localcache -i reports 3 in total, 2 that never expire and 1 that does.
		CacheResource lc = (CacheResource) Container.get().getResource("localCache"), mc = (CacheResource) Container.get().getResource("memcached");
		for (CacheResource cache : List.of(lc, mc)) {
			cache.set("user.1", 0, "alice");
			cache.set("user.2", 60, "bob");
			cache.set("item.1", 0, "sword");
		}
		String server = "127.0.0.1:" + mcPort;
		// The rows run in sequence against this state. One hit (user.1) and one miss (nope) make
		// Hit Query 1.0 of Total Query 2.0. The first delete of item.1 succeeds and the second
		// fails. config starts with the single entry from the rc script, and -set adds game.rate.
		// No mail has been sent yet, so SentCount is 0.
		assertFinds(new String[][] {{"localcache -h", "-k\\s+show all cache keys"},
				{"localcache -i", "Total Size\\s+: 3\\s+None Expire Size\\s+: 2\\s+Expire Size\\s+: 1"},
				{"localcache -k", "total 3 cache key"}, {"localcache -k -prefix user.", "total 2 cache key start with:user.\\s+0\\s+: user.\\d\\s+1\\s+: user.\\d\\s+#>"},
				{"localcache -g user.1", "alice"}, {"localcache -g nope", "can not found cache with key:nope"},
				{"localcache -i", "Hit Query\\s+: 1.0\\s+Total Query\\s+: 2.0"}, {"localcache -d item.1", "cache with key:item.1 deleted"},
				{"localcache -d item.1", "cache with key:item.1 delete failure"},
				{"memcached -h", "-k <arg>\\s+show all cache keys on server"},
				{"memcached -i", "AvaliableServers\\s+: \\[.*" + server + "\\](?s).*curr_items\\s+3\\s.*Versions\\s+: \\{.*" + server + "=\\d"},
				{"memcached -k " + server, "server:" + server + ",total 3 cache key"},
				{"memcached -k " + server + " -prefix user.", "total 2 cache key start with:user.\\s+0\\s+: user.\\d\\s+1\\s+: user.\\d\\s+#>"},
				{"memcached -g user.1", "alice"}, {"memcached -g nope", "can not found cache with key:nope"},
				{"memcached -i", "Hit Query\\s+: 1.0\\s+Total Query\\s+: 2.0"}, {"memcached -d item.1", "cache with key:item.1 deleted"},
				{"memcached -d item.1", "cache with key:item.1 delete failure"},
				{"config -h", "-set\\s+set config value"}, {"config -i", "total 1 config entry\\s+KEY\\s+: VALUE\\s+game.maxPlayers\\s+: 200"},
				{"config -set -k game.rate -v 2.5", "set config key:game.rate\t=\t2.5"}, {"config -i", "game.rate\\s+: 2.5"},
				{"mailres -h", "-s\\s+show statistics info"},
				{"mailres -i", "MailServer\\s+: 127.0.0.1\\s+MailPort\\s+: " + smtp.getSmtp().getPort() + "\\s+MailUser\\s+: game\\s+MailAccount\\s+: game@example.com"},
				{"mailres -s", "SentCount\\s+: 0\\s+ErrorCount\\s+: 0"}});
		assertEquals("2.5", ((ConfigResource) Container.get().getResource("config")).getAsString("game.rate"));
		// Clearing asks for confirmation, which is answered y; afterwards both caches return null
		// for a key set above.
		assertTrue(runConfirmed("localcache -c").contains("clear cache done."));
		assertTrue(runConfirmed("memcached -c").contains("clear cache done."));
		assertNull(lc.get("user.1"));
		assertNull(mc.get("user.1"));
		// Sending through the resource to the local SMTP server must raise SentCount to 1 with no
		// errors.
		Mail m = new Mail();
		m.setTo(new String[] {"bob@example.com"});
		m.setSubject("hi");
		m.setContent("hello");
		((MailResource) Container.get().getResource("mail")).sendMail(m);
		assertFinds(new String[][] {{"mailres -s", "SentCount\\s+: 1\\s+ErrorCount\\s+: 0"}});
	}

	@Test
	public void test4ServerViewsDrawLiveValuesWithStartStopRefresh() throws Exception {
		SharpConsole.get().showPerspective("GameServer Monitor");
		assertTrue(DockingManager.getDockable("GameServer-Session").getComponent().isShowing());
		SharpConsole.get().showPerspective("GameServer Performance");
		assertTrue(DockingManager.getDockable("GameServer-Throughput").getComponent().isShowing());
		GameContainer gc = gameServer.getContainer();
		// NaN marks a series whose first value is not checked; the test then checks only that the
		// series has a point.
		double n = Double.NaN;
		// Insertion order matters: data is filled in this order and read back by index alongside
		// the entries.
		Map<String, double[]> firstValues = new LinkedHashMap<>(); // per series, NaN: any
		firstValues.put("GameServer-RequestQueue Size", new double[] {0});
		firstValues.put("GameServer-ResponseQueue Size", new double[] {0});
		firstValues.put("GameServer-PushQueue Size", new double[] {0});
		// Session, request and connection values are read now, before sampling starts, and the
		// first chart point must equal them exactly.
		firstValues.put("GameServer-Session", new double[] {gc.getSessionCount(), gc.getDisConnectedIdleSessionCount()});
		firstValues.put("GameServer-Performance", new double[] {n, n, n});
		firstValues.put("GameServer-Throughput", new double[] {0});
		firstValues.put("WebServer-Request", new double[] {webServer.getConnector().getRequests()});
		firstValues.put("WebServer-Connection", new double[] {webServer.getConnector().getConnections(), 0});
		firstValues.put("WebServer-AcceptQueue", new double[] {0});
		// The first C3P0 series is expected to be 1 while busy holds one pooled connection, and
		// the last series 0.
		firstValues.put("C3P0ConnectionPool", new double[] {1, n, n, 0});
		// Depends on the earlier tests having left a live session and a counted request.
		assertTrue(gc.getSessionCount() > 0 && webServer.getConnector().getRequests() > 0);
		// busy stays open until every first sample has been checked, then goes back to the pool.
		try (Connection busy = ((C3P0PooledConnectionResource) Container.get().getResource("db")).getConnection()) {
			List<XYDataset> data = new ArrayList<>();
			for (String name : firstValues.keySet()) {
				SharpConsole.get().showView(name);
				Component view = DockingManager.getDockable(name).getComponent();
				data.add(find(view, ChartPanel.class).get(0).getChart().getXYPlot().getDataset());
				SwingUtilities.invokeAndWait(() -> {
					buttons(view, "Stop").get(0).doClick(); // Stop before any Start does nothing
					buttons(view, "Start").get(0).doClick();
				});
			}
			// Waits up to 10 s until the last series of every dataset has at least one point,
			// taken as the sign that each chart has sampled.
			for (long end = System.currentTimeMillis() + 10000; data.stream().anyMatch(d -> d.getItemCount(d.getSeriesCount() - 1) == 0) && System.currentTimeMillis() < end; ) {
				Thread.sleep(100);
			}
			int i = 0;
			for (Map.Entry<String, double[]> e : firstValues.entrySet()) {
				XYDataset d = data.get(i++);
				// Every listed series must have a point, and its first y value must equal the
				// expected one exactly (delta 0), unless the expected value is NaN.
				for (int s = 0; s < e.getValue().length; s++) {
					assertTrue(e.getKey() + " series " + s, d.getItemCount(s) > 0);
					if (!Double.isNaN(e.getValue()[s])) {
						assertEquals(e.getKey() + " series " + s, e.getValue()[s], d.getYValue(s, 0), 0);
					}
				}
			}
		}
		// Stop halts sampling and Refresh clears each chart, both on the event dispatch thread.
		for (String name : firstValues.keySet()) {
			Component view = DockingManager.getDockable(name).getComponent();
			SwingUtilities.invokeAndWait(() -> {
				buttons(view, "Stop").get(0).doClick();
				buttons(view, "Refresh").get(0).doClick();
			});
		}
		// After 2.5 s, series 0 of every chart must still be empty, so no sample arrived after the
		// stop.
		Thread.sleep(2500);
		for (String name : firstValues.keySet()) {
			XYDataset d = find(DockingManager.getDockable(name).getComponent(), ChartPanel.class).get(0).getChart().getXYPlot().getDataset();
			assertEquals(name + " stopped and cleared", 0, d.getItemCount(0));
		}
	}
}
