/*
 * Base for shell commands that talk to a viewer through pipes. The constructor makes unconnected
 * pipe ends and wraps them as out, err and in; setup joins them to the viewer's ends, execute runs
 * the parsed line, and finish closes them.
 */
package com.mibenia.sharp.console.shell;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Scanner;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

public abstract class Command {

	private PipedInputStream inputStream;
	private PipedOutputStream outputStream;
	private PipedOutputStream errorStream;

	protected PrintWriter out;
	protected PrintWriter err;

	protected Scanner in;

	public Command() {
		inputStream = new PipedInputStream();
		outputStream = new PipedOutputStream();
		errorStream = new PipedOutputStream();

		out = new PrintWriter(new PrintStream(outputStream));
		err = new PrintWriter(new PrintWriter(errorStream));

		in = new Scanner(inputStream);
	}

	/**
	 * Must run before the command reads or writes; connecting a Java pipe end that is already
	 * connected throws IOException.
	 */
	public void setup(PipedOutputStream viewInput, PipedInputStream viewOut,
			PipedInputStream viewErr) throws IOException {
		viewInput.connect(inputStream);
		viewOut.connect(outputStream);
		viewErr.connect(errorStream);
	}

	public void finish() {
		in.close();

		out.flush();
		out.close();
		err.flush();
		err.close();
	}

	public abstract void execute(CommandLine cl);

	public void onKill() {

	}

	protected Options getOptions() {
		return new Options();
	}

	public abstract String getDesc();

	protected void printHelp() {
		HelpFormatter formatter = new HelpFormatter();
		// Writes 80-column usage text to out, with getDesc as the syntax line and 3-space
		// paddings.
		formatter.printHelp(out, 80, getDesc(), "", getOptions(), 3, 3, "", true);
	}
}
