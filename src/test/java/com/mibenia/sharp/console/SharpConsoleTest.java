/*
 * Builds the container in code instead of from an rc script: an RPC server, a remote server entry
 * pointing back at it, a job, a task and a hello command. It then runs SharpServer and writes the
 * console's property files in the working directory, restoring them afterwards. The static helpers
 * at the end type commands into the shared terminal and poll its output; SharpConsoleServersTest
 * imports them and sets terminal itself.
 */
package com.mibenia.sharp.console;

import com.mibenia.sharp.TestPorts;
import com.mibenia.sharp.boot.SharpServer;
import com.mibenia.sharp.console.shell.ShellManager;
import com.mibenia.sharp.console.shell.TerminalView;
import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.invoker.ServerInfo;
import com.mibenia.sharp.container.job.BaseJob;
import com.mibenia.sharp.container.task.BaseTask;
import com.mibenia.sharp.rpcserver.RPCServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.flexdock.docking.DockingManager;
import org.jfree.chart.ChartPanel;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The console driven through its own shell against a container started here. The tests run in name order,
 * each on what the ones before left (the frame, the connection). Needs a display: run under xvfb-run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SharpConsoleTest {
	private static int jmxPort;
	static TerminalView terminal;
	/**
	 * Original bytes of each file that writeFile replaced, or null when the file did not exist, so
	 * restoreFiles can rewrite or delete it.
	 */
	private static Map<File, byte[]> savedFiles = new HashMap<>();

	/**
	 * No-op job; test5 triggers it once with cctl -rj and then expects a run count of exactly 1.
	 */
	public static class DemoJob extends BaseJob {
		public void runJob(Container container) {
		}
	}

	public static class DemoTask extends BaseTask {
		public void runTask(Container container) {
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		jmxPort = TestPorts.free();
		System.setProperty("jmx_port", "" + jmxPort);
		System.setProperty("jmx_user", "admin");
		System.setProperty("jmx_password", "secret");
		// The RPC server gets a free port and is added before run. The ServerInfo below points at
		// the same port, so cctl -i lists the demo/local entry as available.
		RPCServer rpc = new RPCServer();
		rpc.setPort(TestPorts.free());
		Container.get().addServer(rpc);
		ServerInfo local = new ServerInfo();
		local.setCluster("demo");
		local.setName("local");
		local.setHost("127.0.0.1");
		local.setPort(rpc.getPort());
		Container.get().addRemoteServer(local);
		DemoJob job = new DemoJob();
		job.setCronExpression("0 0 0 * * ?");
		Container.get().registerJob(job);
		DemoTask task = new DemoTask();
		// Both values are in the unit set below, seconds, so the task's first scheduled run is
		// 1000 s away; cctl -rt triggers it in test5.
		task.setInitialDelay(1000);
		task.setRepeat(1000);
		task.setTimeUnit(TimeUnit.SECONDS);
		Container.get().registerTask(task);
		// Joins its arguments after hello: {"world"} gives hello world, as test5 expects.
		Container.get().registerCommand("hello", args -> "hello " + String.join(" ", args));
		new SharpServer().run();
		// Written after the server is up. servers.properties maps the alias local to the JMX
		// address, alias.properties defines say, and commands.properties starts empty so that
		// test3 can find say x in it.
		writeFile("servers.properties", "local=127.0.0.1:" + jmxPort + "\n");
		writeFile("alias.properties", "say=echo aliased\n");
		writeFile("commands.properties", "");
	}

	@AfterClass
	public static void restoreFiles() throws Exception {
		// A null value means the tests created the file, so it is deleted; otherwise its old bytes
		// are written back.
		for (Map.Entry<File, byte[]> e : savedFiles.entrySet()) {
			if (e.getValue() == null) {
				e.getKey().delete();
			} else {
				Files.write(e.getKey().toPath(), e.getValue());
			}
		}
	}

	@Test
	public void test1StartOpensFrameAndTerminal() throws Exception {
		SharpConsole.main(new String[0]);
		JFrame frame = null;
		// Searches all frames for a visible MainFrame; the last match wins.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof MainFrame && f.isVisible()) {
				frame = (JFrame) f;
			}
		}
		assertNotNull("main frame shown", frame);
		List<String> menus = new ArrayList<>();
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			menus.add(frame.getJMenuBar().getMenu(i).getText());
		}
		assertTrue(menus.toString(), menus.containsAll(List.of("File", "View", "Perspective")));
		terminal = SharpConsole.get().getTerminalView();
		assertFalse("only the logo at start", terminal.isShowing());
		JMenu view = frame.getJMenuBar().getMenu(1);
		// The first View menu item is clicked on the event dispatch thread and must be labelled
		// Terminal.
		SwingUtilities.invokeAndWait(() -> view.getItem(0).doClick());
		assertEquals("Terminal", view.getItem(0).getText());
		assertTrue("Terminal opened from the View menu", terminal.isShowing());
	}

	@Test
	public void test2LastArgumentIsUnquotedLikeTheOthers() throws Exception {
		// The command typed is echo x \"y "a b". The console must turn the escaped quote into a
		// literal quote and the final quoted argument into a b, printing x "y a b.
		assertOut("echo x \\\"y \"a b\"", "x \"y a b");
	}

	@Test
	public void test3TerminalBuiltinsHistoryAliasCompletionInputAndKill() throws Exception {
		// The two spaces inside the quotes are kept as typed, and the escaped quote stays literal.
		assertOut("echo \\\"q \"two  three\" x", "\"q two  three x");
		// say expands to echo aliased, so say x prints aliased x.
		assertOut("say x", "aliased x");
		String help = run("help");
		assertTrue(help, help.contains("guess") && help.contains("say\t=\techo aliased"));
		assertOut("greet", "powered by");
		// The / command highlights matches in the output; the occurrence after say must be orange.
		// Offsets in searched equal document offsets because run returns the whole document.
		String searched = run("/ aliased");
		StyledDocument doc = outputPane().getStyledDocument();
		int at = searched.indexOf("aliased", searched.indexOf("say"));
		assertEquals(Color.ORANGE, StyleConstants.getForeground(doc.getCharacterElement(at).getAttributes()));
		assertTrue(new String(Files.readAllBytes(new File("commands.properties").toPath())).contains("say x"));

		JTextField field = inputField();
		// The up arrow walks history newest first: / aliased, then greet.
		pressKey(field, KeyEvent.VK_UP);
		assertEquals("/ aliased", field.getText());
		pressKey(field, KeyEvent.VK_UP);
		assertEquals("greet", field.getText());
		// Typing s and then a completes from history to say x, with the completed part, y x,
		// selected.
		SwingUtilities.invokeAndWait(() -> {
			field.setText("s");
			field.replaceSelection("a");
		});
		assertEquals("say x", field.getText());
		assertEquals("y x", field.getSelectedText());
		SwingUtilities.invokeAndWait(() -> field.setText(""));

		File script = File.createTempFile("console", ".txt");
		script.deleteOnExit();
		Files.write(script.toPath(), "echo from script\n".getBytes());
		terminal.clearOutput();
		// source executes the file; waitFor watches for its closing message rather than for the
		// prompt.
		terminal.sendCommand("source " + script.getPath());
		waitFor("end execute script file");
		assertTrue(text().contains("from script"));

		terminal.clearOutput();
		// guess is interactive, and its answers are typed as plain input. $$kill ends it, so the
		// prompt returns and a normal command works again.
		terminal.sendCommand("guess");
		waitFor("you have 5 chance");
		terminal.sendCommand("101");
		waitFor("wrong result!! higher");
		terminal.sendCommand("$$kill");
		waitFor("#>");
		assertOut("echo after kill", "after kill");
	}

	@Test
	public void test4ConnDisconnAndConnAgain() throws Exception {
		assertOut("conn -l", "127.0.0.1:" + jmxPort);
		// A wrong password reports bad credentials and leaves the console disconnected; local then
		// resolves through servers.properties.
		assertOut("conn local admin wrong", "bad credentials:admin");
		assertFalse(MBeanManager.get().isConnected());
		assertOut("conn local admin secret", "ContainerMXBean");
		assertOut("vm -memory", "heap usage");
		assertOut("view -l", "Container-Performance");
		run("view -ov Thread-Count");
		assertTrue(DockingManager.getDockable("Thread-Count").getComponent().isShowing());
		SharpConsole.get().showPerspective("Container Monitor");

		// disconn removes every view but Terminal and all perspectives; reconnecting by host:port
		// restores the two perspectives.
		assertOut("disconn", "disconnected");
		assertEquals(List.of("Terminal"), SharpConsole.get().getViewNames());
		assertTrue(SharpConsole.get().getPerspectiveNames().isEmpty());
		assertOut("conn 127.0.0.1:" + jmxPort + " admin secret", "ContainerMXBean");
		assertOut("vm -memory", "heap usage");
		assertEquals(2, SharpConsole.get().getPerspectiveNames().size());

		terminal.clearOutput();
		// Answering n to the exit question must keep the console running, because later tests use
		// it.
		terminal.sendCommand("exit");
		waitFor("are you sure to exit?[Y/N]");
		terminal.sendCommand("n");
		waitFor("#>");
	}

	@Test
	public void test5EveryOptionOfCctlAndVm() throws Exception {
		String job = DemoJob.class.getName(), task = DemoTask.class.getName();
		String info = run("cctl -i");
		assertTrue(info, info.matches("(?s).*AVAILABLE\\s*\n0\\s+demo\\s+local\\s+127.0.0.1\\s+\\d+\\s+true.*"));
		assertTrue(info, info.contains(job) && info.contains(task) && info.contains("hello"));
		// Each row pairs a command with a substring of its output; the loglevel and export rows
		// change container state that is checked after the loop.
		String[][] cases = {
				{"cctl -h", "show container info."}, {"cctl -p", "InvokeCount"}, {"cctl -t", task},
				{"cctl -j", job}, {"cctl -rj " + job, "success."}, {"cctl -rt " + task, "success."},
				{"cctl -rt no.Such", "failure."}, {"cctl -proxy", "PROXYFACTORY"}, {"cctl -ap", "INVOKECOUNT"},
				{"cctl -apm no.such", "can not found method:no.such"}, {"cctl -loglevel WARN", "log level:WARN"},
				{"cctl -loglevel INFO", "log level:INFO"}, {"cctl -logger", SharpServer.class.getName()},
				{"cctl -log " + SharpServer.class.getName() + " -loglevel DEBUG", "set result:true"},
				{"cctl -export region=eu", "export env region"}, {"cctl -cmd hello -args world", "hello world"},
				{"vm -os", "AvailableProcessors"}, {"vm -runtime", "VmVersion"}, {"vm -memory", "nonheap usage"},
				{"vm -allthread", "stack trace"}, {"vm -thread " + Thread.currentThread().getId(), Thread.currentThread().getName()},
				{"vm -thread x", "bad thread id:x"}};
		for (String[] c : cases) {
			assertOut(c[0], c[1]);
		}
		assertEquals("eu", Container.get().getEnv("region"));
		assertEquals(1, Container.get().getJobScheduler().getJobs().get(0).getRunTimes());
	}

	@Test
	public void test6ExportKeepsEqualsSignsInTheValue() throws Exception {
		// Only the first = separates key from value: query=a=1 sets query to a=1.
		assertOut("cctl -export query=a=1", "export env query\t=\ta=1");
		assertEquals("a=1", Container.get().getEnv("query"));
	}

	@Test
	public void test7ServerCommandsFollowTheirMBeans() throws Exception {
		// This container has no game, web or resource MBeans, so their commands are absent while
		// cctl, vm and rpctl are offered.
		List<String> names = ShellManager.get().getCommandNames();
		assertTrue(names.toString(), names.containsAll(List.of("cctl", "vm", "rpctl")));
		for (String absent : List.of("gsctl", "ws", "localcache", "memcached", "config", "mailres")) {
			assertFalse(absent, names.contains(absent));
		}
		assertOut("rpctl -i", "MaxRequestQueueSize");
		assertOut("rpctl -s", "REMOTE ADDR");
		assertOut("rpctl -q", "DroppedRequestCount");
		assertOut("rpctl -c request", "request queue clear.");
		assertOut("rpctl -c response", "response queue clear.");
		assertOut("rpctl -c bogus", "can not found queue:bogus");
	}

	@Test
	public void test8ViewsDrawLiveValuesWithStartStopRefresh() throws Exception {
		SharpConsole.get().showPerspective("RPCServer Monitor");
		Component queueView = DockingManager.getDockable("RPCServer-RequestQueue Size").getComponent();
		assertTrue(queueView.isShowing());
		assertEquals("one chart and one Start per queue view", 1, find(queueView, ChartPanel.class).size());
		assertEquals(1, buttons(queueView, "Start").size());

		SharpConsole.get().showPerspective("Container Monitor");
		Component threads = DockingManager.getDockable("Thread-Count").getComponent();
		ChartPanel chart = find(threads, ChartPanel.class).get(0);
		// Start runs on the event dispatch thread. The loop waits up to 10 s for series 2 to hold
		// two points, and the second point must show more than one live thread.
		SwingUtilities.invokeAndWait(() -> buttons(threads, "Start").get(0).doClick());
		long end = System.currentTimeMillis() + 10000;
		while (chart.getChart().getXYPlot().getDataset().getItemCount(2) < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertTrue("live thread count", chart.getChart().getXYPlot().getDataset().getYValue(2, 1) > 1);
		// After Stop, Refresh and a 2.5 s wait, series 2 must be empty: cleared, with no sample
		// added since.
		SwingUtilities.invokeAndWait(() -> buttons(threads, "Stop").get(0).doClick());
		SwingUtilities.invokeAndWait(() -> buttons(threads, "Refresh").get(0).doClick());
		Thread.sleep(2500);
		assertEquals(0, chart.getChart().getXYPlot().getDataset().getItemCount(2));
	}


	private static void writeFile(String name, String content) throws Exception {
		File f = new File(name);
		// Saves the file's bytes, or null if it is missing, before overwriting; the path is
		// relative to the working directory.
		savedFiles.put(f, f.exists() ? Files.readAllBytes(f.toPath()) : null);
		Files.write(f.toPath(), content.getBytes());
	}

	private static void pressKey(JTextField field, int code) throws Exception {
		// Builds a KEY_PRESSED event and hands it straight to each key listener on the event
		// dispatch thread, without going through the event queue.
		SwingUtilities.invokeAndWait(() -> {
			KeyEvent e = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
			for (KeyListener l : field.getKeyListeners()) {
				l.keyPressed(e);
			}
		});
	}

	static <T> List<T> find(Component c, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth first, parent before children, and c itself is included.
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof java.awt.Container) {
			for (Component child : ((java.awt.Container) c).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	static List<AbstractButton> buttons(Component c, String text) {
		List<AbstractButton> found = new ArrayList<>();
		for (AbstractButton b : find(c, AbstractButton.class)) {
			// Exact, case-sensitive label match; a button with null text never matches.
			if (text.equals(b.getText())) {
				found.add(b);
			}
		}
		return found;
	}

	private static JTextPane outputPane() {
		// The first text pane and the first text field found under the terminal are taken as its
		// output and its input.
		return find(terminal, JTextPane.class).get(0);
	}

	private static JTextField inputField() {
		return find(terminal, JTextField.class).get(0);
	}

	static String text() throws Exception {
		return outputPane().getDocument().getText(0, outputPane().getDocument().getLength());
	}

	static void waitFor(String expected) throws Exception {
		// Polls every 50 ms for up to 15 s and fails with the current output if the text never
		// appears.
		long end = System.currentTimeMillis() + 15000;
		while (!text().contains(expected)) {
			if (System.currentTimeMillis() > end) {
				fail("no \"" + expected + "\" in:\n" + text());
			}
			Thread.sleep(50);
		}
	}

	/** types a command and waits for its prompt, returns what it printed */
	static String run(String command) throws Exception {
		// Clearing first makes the returned text only this command's output; the command counts as
		// done once the output ends with the #> prompt.
		terminal.clearOutput();
		terminal.sendCommand(command);
		long end = System.currentTimeMillis() + 15000;
		while (!text().endsWith("#>")) {
			if (System.currentTimeMillis() > end) {
				fail("no prompt after " + command + ":\n" + text());
			}
			Thread.sleep(50);
		}
		return text();
	}

	static void assertOut(String command, String expected) throws Exception {
		String out = run(command);
		assertTrue(command + " printed:\n" + out, out.contains(expected));
	}
}
