/*
 * Creates a startup context for the given container and runs the script read from the stream
 * through a new ScriptEngine.
 */
package com.mibenia.sharp.container.startup;

import com.mibenia.sharp.container.Container;

import java.io.InputStream;
import java.io.InputStreamReader;

public class StartupManager {

	public StartupManager(){
	}
	
	public void startupContainer( Container c, InputStream is ) 
			throws Exception {
		StartupContextImpl scc = new StartupContextImpl( c );
		ScriptEngine se = new ScriptEngine();
		// InputStreamReader decodes with the platform default charset, and the stream is left open
		// for the caller.
		se.execute( new InputStreamReader( is ), scc );
	}
	
}
