/*
 * Registry and runner for shell commands, shared as a singleton. createCommand instantiates a
 * registered class by reflection and connects it to the current pipe ends; executeCommand splits
 * the line into arguments, parses them with commons-cli against the command's Options, runs the
 * command, then finishes it and replaces the pipes. A viewer must fetch the stream getters again
 * after each command, since reset swaps the objects.
 */
package com.mibenia.sharp.console.shell;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;

public class ShellManager {

	static class InstanceHolder {
		static ShellManager instance = new ShellManager();
	}

	private ShellManager() {
		outputStream = new PipedInputStream();
		errorStream = new PipedInputStream();

		inputStream = new PipedOutputStream();
	}

	public static ShellManager get() {
		return InstanceHolder.instance;
	}

	private Map<String, Class<? extends Command>> commandMap = new HashMap<>();

	public List<String> getCommandNames() {
		return new ArrayList<>(commandMap.keySet());
	}

	public void registerCommand(String name, Class<? extends Command> clazz) {
		commandMap.put(name, clazz);
	}

	private PipedInputStream outputStream;
	private PipedInputStream errorStream;
	private PipedOutputStream inputStream;

	public Command createCommand(String name) throws CommandException {
		try {
			Class<? extends Command> commandClass = commandMap.get(name);
			// Unknown names give null rather than an exception.
			if (commandClass == null) {
				return null;
			}
			// Needs a public no-argument constructor; any failure here, including connecting the
			// pipes, comes back as CommandException.
			Command c = commandClass.newInstance();
			c.setup(inputStream, outputStream, errorStream);
			return c;
		} catch (Exception e) {
			throw new CommandException(e);
		}
	}

	public void executeCommand(Command command, String cli) throws CommandException {
		try {
			cli = cli.trim();

			String[] args = parseArgs(cli);
			GnuParser parser = new GnuParser();
			CommandLine commandLine = parser.parse(command.getOptions(), args);

			command.execute(commandLine);
		} catch (Exception e) {
			throw new CommandException(e.getMessage(), e);
		} finally {
			command.finish();
			reset();
		}
	}

	public void reset() {
		outputStream = new PipedInputStream();
		errorStream = new PipedInputStream();

		inputStream = new PipedOutputStream();
	}

	/**
	 * Splits on whitespace outside double quotes, and \" adds a literal quote without toggling
	 * quoting: a "b c" d\"e gives [a, b c, d"e].
	 */
	private static String[] parseArgs(String str) {
		if (str == null) {
			return null;
		}
		LinkedList<String> argList = new LinkedList<String>();
		char[] cc = str.toCharArray();
		int last = 0;
		boolean isInQuote = false;
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < cc.length; i++) {
			if (Character.isWhitespace(cc[i]) && !isInQuote) {
				if (last == i) {
					last = i;
				} else {
					String s = sb.toString().trim();
					if (s.length() != 0) {
						argList.add(unquote(s));
						sb.delete(0, sb.length());
					}
					last = i;
				}
			} else if (cc[i] == '\\' && i < cc.length - 1 && cc[i + 1] == '\"') {
				// escaped quote: keep the quote, skip the backslash
				i++;
				sb.append("\"");
			} else {
				if (cc[i] == '\"') {
					isInQuote = !isInQuote;
				}
				sb.append(cc[i]);
			}
		}

		// The last token has no whitespace after it, so it is added here.
		String s = sb.toString().trim();
		if (s.length() != 0) {
			argList.add(unquote(s));
		}
		return argList.toArray(new String[argList.size()]);
	}

	private static String unquote(String s) {
		// Strips quotes only when they wrap the whole token, so --name="a b" keeps its quotes and
		// a lone " stays as it is.
		if (s.length() > 1 && s.charAt(0) == '\"' && s.charAt(s.length() - 1) == '\"') {
			return new String(s.toCharArray(), 1, s.length() - 2);
		}
		return s;
	}

	public InputStream getOutputStream() {
		return outputStream;
	}

	public InputStream getErrorStream() {
		return errorStream;
	}

	public OutputStream getInputStream() {
		return inputStream;
	}

}
