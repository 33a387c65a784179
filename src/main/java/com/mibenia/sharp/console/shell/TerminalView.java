/*
 * Provides a Swing terminal: a read-only styled output pane above a one-line input field. Each
 * entered line goes through sendCommand. When no command is running, executeCommand expands
 * aliases from alias.properties. It then either runs a built-in (search, source, help, greet)
 * inline, or gets a Command from ShellManager and runs it on a worker thread while two reader
 * threads copy its output and error streams into the pane. While a command runs, further lines are
 * queued, and a long-lived WriteThread writes them to the shell's input stream. The worker and the
 * readers share finishCount under cleanLock so that a cleaner thread shows the prompt again once
 * all three finish.
 */
package com.mibenia.sharp.console.shell;

import com.mibenia.sharp.console.SharpConsole;
import com.mibenia.sharp.console.shell.ui.AutoCompleteDocument;
import com.mibenia.sharp.console.shell.ui.CommandService;
import com.mibenia.sharp.console.view.AbstractView;
import com.mibenia.sharp.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class TerminalView extends AbstractView {
	private static final long serialVersionUID = 3108203039961537003L;
	/**
	 * Normal output is white bold, info and echoed input green bold, errors red bold, and search
	 * hits orange, bold and underlined.
	 */
	private SimpleAttributeSet outstyle = new SimpleAttributeSet();
	private SimpleAttributeSet infostyle = new SimpleAttributeSet();
	private SimpleAttributeSet errstyle = new SimpleAttributeSet();
	private SimpleAttributeSet searchStyle = new SimpleAttributeSet();

	private JTextPane outputPane;
	private JScrollPane outputScrollPane;
	private JTextField inputField;

	private ShellManager shellManager;

	/**
	 * The worker and both OutputReaders each increment finishCount once, under this lock, and the
	 * cleaner thread waits for it to reach 3.
	 */
	private Object cleanLock = new Object();
	private int finishCount;

	/**
	 * Non-null while a worker is executing a command; sendCommand uses it to choose between
	 * starting a new command and feeding input to the running one, and execute polls it to pace
	 * script lines.
	 */
	private Command currentCommand;

	private Thread runningThread;

	private WriteThread writeThread;

	/**
	 * Lines typed while a command runs, consumed in order by writeThread.
	 */
	private BlockingQueue<String> inputQueue;

	private CommandHistoryList commandHistoryList;

	private Map<String, Runnable> builtInCommand;


	/**
	 * The full line of the built-in being run, after alias expansion and with a trailing space;
	 * built-ins read their arguments from it, and it is set to null before a shell command is
	 * created.
	 */
	private String buildinCommandline;

	/**
	 * Kept so that "/" alone can restyle the previous matches back to normal output.
	 */
	private String lastSearchPattern;

	public TerminalView(ShellManager shellManager) {
		this.shellManager = shellManager;
		this.setName("Terminal");
		this.inputQueue = new LinkedBlockingDeque<String>();
		this.writeThread = new WriteThread();
		this.commandHistoryList = new CommandHistoryList();
		this.builtInCommand = new HashMap<String, Runnable>();
		this.init();
		this.initBuiltinCommand();
		// The greet built-in prints the banner and the first prompt as soon as the view is built.
		executeCommand("greet");
	}

	private void init() {

		StyleConstants.setForeground(outstyle, Color.WHITE);
		StyleConstants.setBold(outstyle, true);

		StyleConstants.setForeground(infostyle, Color.GREEN);
		StyleConstants.setBold(infostyle, true);

		StyleConstants.setForeground(errstyle, Color.RED);
		StyleConstants.setBold(errstyle, true);

		StyleConstants.setForeground(searchStyle, Color.ORANGE);
		StyleConstants.setBold(searchStyle, true);

		StyleConstants.setUnderline(searchStyle, true);

		String fontName = "monospaced";
		outputPane = new JTextPane();
		outputPane.setEditable(false);
		outputPane.setBackground(Color.BLACK);
		outputPane.setFont(new Font(fontName, Font.PLAIN, 11));
		outputScrollPane = new JScrollPane(outputPane);

		inputField = new JTextField();
		Document document = new AutoCompleteDocument(new CommandService(this.commandHistoryList), inputField);
		inputField.setDocument(document);
		inputField.setFont(new Font(fontName, Font.BOLD, 11));

		this.add(outputScrollPane, BorderLayout.CENTER);
		this.add(inputField, BorderLayout.SOUTH);

		outputPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent event) {
				// Scrolls to the bottom whenever the pane grows, so new output stays visible; the
				// scroll bar model clamps a value past its maximum.
				outputScrollPane.getVerticalScrollBar().setValue(outputPane.getHeight());
			}
		});

		inputField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) { // when user press enter key

				String command = inputField.getText();
				if (command == null || command.length() <= 0)
					return;
				sendCommand(command);
			}
		});

		inputField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// The down arrow shows previousCommand and the up arrow shows nextCommand,
				// replacing whatever has been typed.
				if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					inputField.setText(commandHistoryList.previousCommand());
				}
				if (e.getKeyCode() == KeyEvent.VK_UP) {
					inputField.setText(commandHistoryList.nextCommand());
				}
			}

		});

		// Starts the single writer that drains inputQueue for the life of the view.
		writeThread.start();

	}

	/**
	 * Finds every case-insensitive match of the last pattern in a snapshot of the text and
	 * reinserts it in outstyle. The length is unchanged by the remove and insert, so later offsets
	 * from the snapshot stay valid; matches that were info or error text also end up in outstyle.
	 */
	private void clearSearchOutput() {
		if (this.lastSearchPattern == null) {
			return;
		}

		Pattern p = Pattern.compile(lastSearchPattern, Pattern.CASE_INSENSITIVE);
		String text = outputPane.getText();
		Matcher m = p.matcher(text);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			int length = end - start;
			try {
				String theText = outputPane.getDocument().getText(start, length);
				outputPane.getDocument().remove(start, length);
				outputPane.getDocument().insertString(start, theText, outstyle);

			} catch (Exception e) {
				this.printErr(e.getMessage());
			}
		}
	}

	private void searchOutput() {

		// executeCommand appends a space, so a bare "/" arrives as "/ " and trims to "/", which
		// clears the highlighting instead of searching.
		if (this.buildinCommandline.trim().equals("/")) {
			this.clearSearchOutput();
			return;
		}

		// The pattern must follow "/" after a space, because the built-in is looked up by the
		// first space-separated token. For example "/ err" arrives as "/ err ", and the text after
		// "/" trims to "err". An invalid regex throws, and the catch in executeCommand prints the
		// error.
		if (this.buildinCommandline.length() > "/".length()) {
			this.lastSearchPattern = this.buildinCommandline.substring("/".length());
			this.lastSearchPattern = lastSearchPattern.trim();

			Pattern p = Pattern.compile(lastSearchPattern, Pattern.CASE_INSENSITIVE);
			String text = outputPane.getText();
			Matcher m = p.matcher(text);
			while (m.find()) {
				int start = m.start();
				int end = m.end();
				int length = end - start;
				try {
					String theText = outputPane.getDocument().getText(start, length);
					outputPane.getDocument().remove(start, length);
					outputPane.getDocument().insertString(start, theText, searchStyle);

				} catch (Exception e) {
					this.printErr(e.getMessage());
				}
			}

		}
	}

	private void initBuiltinCommand() {
		this.builtInCommand.put("/", new Runnable() {

			@Override
			public void run() {
				searchOutput();
			}
		});

		this.builtInCommand.put("source", new Runnable() {

			@Override
			public void run() {
				sourceFile();
			}
		});

		// Lists ShellManager's command names, then each alias as key = value, then two built-in
		// descriptions.
		this.builtInCommand.put("help", new Runnable() {

			@Override
			public void run() {
				printOut("commands:----------------------------------------\n");
				for (String command : ShellManager.get().getCommandNames()) {
					printOut(command + "\n");
				}
				printOut("alias:----------------------------------------\n");
				for (Map.Entry<String, String> e : getAliasList().entrySet()) {
					printOut(e.getKey() + "\t=\t" + e.getValue() + "\n");
				}
				printOut("builtins:----------------------------------------\n");
				printOut("/\t:\tsearch input\n");
				printOut("greet\t:\tshow greet info\n");

			}
		});

		this.builtInCommand.put("greet", new Runnable() {

			@Override
			public void run() {
				printOut("      _____ __  _____    ____  ___            \t\t\t\t\t\n" + "     / ___// / / /   |  / __ \\/ __ \\      \t\t\t\t\t\t\n"
						+ "     \\__ \\/ /_/ / /| | / /_/ / /_/ /      \t\t\t\t\t\t\n" + "    ___/ / __  / ___ |/ _, _/ ____/          \t\t\t\t\t\t\n"
						+ "   /____/_/ /_/_/  |_/_/ |_/_/         \tpowered by studio.example \n\t                                    \t\t\t\t\t\t\t\n");
			}
		});

	}

	@Override
	protected void handleRefresh() {
		this.clearOutput();
	}

	public void showPrompt() {
		printInfo("\n#>");
		inputField.requestFocus();
	}

	private void executeCommand(String command) {
		// The raw line, with its trailing space, is recorded in history before alias expansion.
		this.commandHistoryList.resetIterator();
		command = command + " ";
		this.commandHistoryList.addCommand(command);
		try {
			// Built-ins and unknown names return before any thread increments finishCount, so a
			// stale count never reaches the cleaner.
			finishCount = 0;
			// Because of the appended space, a bare name such as "help" still splits to "help",
			// and indexOf(' ') below always finds a position.
			String commandName = command.split(" ")[0].trim();

			/* alias change */
			Map<String, String> aliasMap = this.getAliasList();
			if (aliasMap.containsKey(commandName)) {
				String aliasCommand = aliasMap.get(commandName);
				// Aliases are expanded once. Example: with ll=ls -l, "ll /tmp " becomes "ls -l" +
				// " " + " /tmp ", that is "ls -l  /tmp ", and the name becomes "ls".
				command = aliasCommand + " " + command.substring(command.indexOf(' '));
			}
			commandName = command.split(" ")[0].trim();

			// Built-ins run synchronously on the calling thread, which is the event thread for
			// typed input, so the prompt follows their output directly.
			if (builtInCommand.containsKey(commandName)) {
				this.buildinCommandline = command;
				builtInCommand.get(commandName).run();
				showPrompt();
				return;
			}

			this.buildinCommandline = null;
			final Command comm = shellManager.createCommand(commandName);
			if (comm == null) {
				this.printErr("can not found command:" + commandName);
				showPrompt();
				return;
			}

			// Each reader ends when its stream reaches end of input, then counts toward
			// finishCount.
			Thread outThread = new Thread(new OutputReader(shellManager.getOutputStream(), false), "Output-" + command);
			Thread errThread = new Thread(new OutputReader(shellManager.getErrorStream(), true), "ErrOutput-" + command);
			final String theCommand = command;
			runningThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						currentCommand = comm;
						// A CommandException is printed in red; finally clears currentCommand and
						// signals the cleaner whether or not the command succeeded.
						shellManager.executeCommand(comm, theCommand);
					} catch (CommandException e) {
						e.printStackTrace();
						printErr(e.getMessage());
					} finally {
						currentCommand = null;
						synchronized (cleanLock) {
							finishCount++;
							cleanLock.notifyAll();
						}
					}

				}
			}, "CommandWorker-" + command);

			// waits for the worker and both output readers before showing the prompt again
			Thread cleanThread = new Thread(new Runnable() {

				@Override
				public void run() {
					synchronized (cleanLock) {
						// Interrupts are swallowed and the wait resumes, so only three increments
						// release the cleaner.
						while (finishCount < 3) {
							try {
								cleanLock.wait();
							} catch (InterruptedException e) {

							}
						}
					}
					showPrompt();
				}
			}, "CommandCleaner-" + command);
			// The cleaner checks finishCount under the lock before waiting, so it cannot miss
			// increments made before it starts waiting.
			cleanThread.start();
			outThread.start();
			errThread.start();
			runningThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			this.printErr(e.getMessage());
			showPrompt();
		}
	}

	private void sendToInputStream(String command) {
		inputQueue.add(command);

	}

	/**
	 * Uses the second space-separated token as the path, so "source run.txt " gives "run.txt". The
	 * script runs on its own thread, so this built-in returns and shows its prompt at once.
	 */
	public void sourceFile() {
		String[] cmdLine = this.buildinCommandline.split(" ");
		if (cmdLine.length < 2) {
			this.printErr("usage source < file>\n");
			return;
		}

		final String cmd = cmdLine[1];
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				execute(cmd);
			}
		});
		t.start();
	}

	/**
	 * Sends each trimmed line through sendCommand like typed input, waits three seconds, then
	 * polls every second while currentCommand is set, reporting progress in the console status
	 * bar. A line sent while a command is still running becomes that command's input rather than a
	 * new command.
	 */
	private void execute(String file) {
		File f = new File(file);
		if (!f.exists()) {
			this.printErr("file not found:" + file + "\n");
			return;
		}
		try {
			String content = FileUtil.getContent(f);
			BufferedReader br = new BufferedReader(new StringReader(content));
			String line = null;
			while ((line = br.readLine()) != null) {
				sendCommand(line.trim());
				SharpConsole.get().showStatusMessage("run command:" + line + " ...");
				Thread.sleep(3000);
				while (this.currentCommand != null) {
					SharpConsole.get().showStatusMessage("wait command:" + line + " ...");
					Thread.sleep(1000);
				}

			}
			this.printInfo("end execute script file:" + file + "\n");

		} catch (Exception e) {
			this.printErr("ERROR:" + e.getMessage() + "\n");
		}

	}

	public void sendCommand(String command) {
		// Echoes the line in info style before clearing the field.
		this.printInfo(command + "\n");
		inputField.setText("");
		if (this.currentCommand == null) {
			executeCommand(command);
		} else {
			// "$$kill" is recognized only while a command is running; otherwise it is looked up
			// like any other command name.
			if (command.equals("$$kill")) {
				killCommand();
			} else {
				// The newline is added back so the running command receives one complete line.
				sendToInputStream(command + "\n");
			}
		}
		inputField.requestFocus();
	}

	@SuppressWarnings("deprecation")
	private void killCommand() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Command command = currentCommand;
				runningThread.stop();
				command.onKill();

			}
		}).start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				shellManager.reset();
			}
		}).start();

	}

	public void clearOutput() {
		// Also used by handleRefresh.
		outputPane.setText("");
	}

	/**
	 * Each print method appends at the document end in its own style and ignores
	 * BadLocationException.
	 */
	public void printInfo(String s) {
		try {
			outputPane.getDocument().insertString(outputPane.getDocument().getLength(), s, infostyle);
		} catch (BadLocationException e) {

		}
	}

	public void printErr(String s) {
		try {
			outputPane.getDocument().insertString(outputPane.getDocument().getLength(), s, errstyle);
		} catch (BadLocationException e) {

		}
	}

	public void printOut(String s) {
		try {
			outputPane.getDocument().insertString(outputPane.getDocument().getLength(), s, outstyle);
		} catch (BadLocationException e) {
		}
	}

	/**
	 * Reads lines until end of stream and appends each with a newline, in error or normal style.
	 * Its finally block increments finishCount even after an IOException.
	 */
	class OutputReader implements Runnable {
		private InputStream inputStream;
		private boolean isError;

		public OutputReader(InputStream stream, boolean isError) {
			this.inputStream = stream;
			this.isError = isError;
		}

		@Override
		public void run() {
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			try {
				while ((line = br.readLine()) != null) {
					if (isError) {
						printErr(line + "\n");
					} else {
						printOut(line + "\n");
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				synchronized (cleanLock) {
					finishCount++;
					cleanLock.notifyAll();
				}
			}

		}

	}

	/**
	 * Blocks on take, writes the line's bytes in the platform default charset, and flushes. Errors
	 * are printed and the loop continues; the loop has no exit.
	 */
	private class WriteThread extends Thread {
		@Override
		public void run() {
			while (true) {
				try {
					String content = inputQueue.take();
					shellManager.getInputStream().write(content.getBytes());
					shellManager.getInputStream().flush();
				} catch (Exception e) {
					printErr(e.getMessage());
				}
			}
		}
	}

	/**
	 * Reads alias.properties from the working directory on every call, so edits apply without a
	 * restart; a missing or unreadable file prints a stack trace and gives an empty map.
	 */
	private Map<String, String> getAliasList() {
		Map<String, String> result = new HashMap<String, String>();
		Properties p = new Properties();
		try (FileReader reader = new FileReader("alias.properties")) {

			p.load(reader);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		for (Object key : p.keySet()) {
			result.put(key.toString(), p.getProperty(key.toString()));
		}
		return result;
	}
}
