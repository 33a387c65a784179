/*
 * Keeps up to size commands, newest first, persisted to commands.properties in the working
 * directory and keyed by position. addCommand puts the trimmed command at the front and rewrites
 * the file; nextCommand and previousCommand step a shared iterator and return an empty string past
 * either end.
 */
package com.mibenia.sharp.console.shell;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;

public class CommandHistoryList {

	private Properties savedCommand;
	private int size = 50;

	private ListIterator<String> commandIterator;

	private LinkedList<String> commandList = new LinkedList<>();

	public CommandHistoryList() {
		commandIterator = commandList.listIterator();
		savedCommand = new Properties();
		loadCommand();
	}
	
	public List<String> getCommandList() {
		return commandList;
	}

	private void loadCommand() {
		File commandFile = new File("commands.properties");
		if (!commandFile.exists()) {
			return;
		}
		try (FileReader reader = new FileReader(commandFile)) {
			savedCommand.load(reader);
			List<String> allCommandList = new ArrayList<>();
			for (Object key : savedCommand.keySet()) {
				// Pairs each position key with its command as "index-command" so the pair stays
				// together through sorting.
				allCommandList.add(key + "-" + savedCommand.getProperty((String) key));
			}
			Collections.sort(allCommandList, new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					// Sorts by the number before the first '-': "2-ls -l" ranks 2 and keeps "ls
					// -l" whole, dashes included.
					int index1 = Integer.valueOf(o1.substring(0, o1.indexOf('-')));
					int index2 = Integer.valueOf(o2.substring(0, o2.indexOf('-')));
					return index1 - index2;
				}
			});

			for (String value : allCommandList) {
				commandList.add(value.substring(value.indexOf('-') + 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveCommand() {
		File commandFile = new File("commands.properties");
		// Nothing is written unless the file already exists.
		if (!commandFile.exists()) {
			return;
		}
		savedCommand.clear();

		int i = 0;
		for (String cmd : commandList) {
			savedCommand.put("" + i++, cmd);
		}

		try (FileWriter writer = new FileWriter(commandFile)) {
			savedCommand.store(writer, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addCommand(String command) {
		// With size 50 and 50 entries stored, the oldest entry is removed before the new one is
		// added, so the count stays 50.
		if (commandList.size() >= size) {
			commandList.removeLast();
		}
		commandList.addFirst(command.trim());
		// The old iterator would throw ConcurrentModificationException after the list changed; the
		// new one starts before the newest entry.
		resetIterator();
		saveCommand();
	}

	public String getCommand(int index) {
		return commandList.get(index);
	}

	public void resetIterator() {
		commandIterator = commandList.listIterator();
	}

	public String nextCommand() {
		if (commandIterator.hasNext()) {
			return commandIterator.next();
		}
		return "";
	}

	public String previousCommand() {
		if (commandIterator.hasPrevious()) {
			return commandIterator.previous();
		}
		return "";
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

}
