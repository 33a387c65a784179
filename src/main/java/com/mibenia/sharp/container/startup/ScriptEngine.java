/*
 * Runs a startup script with the JavaScript engine registered for the js extension. The given
 * StartupContext is exposed to the script under two names, and engine errors are rethrown as this
 * package's ScriptException.
 */
package com.mibenia.sharp.container.startup;

import java.io.Reader;

import javax.script.ScriptEngineManager;
import javax.script.SimpleScriptContext;

public class ScriptEngine {
	
	private ScriptEngineManager engineManager;
	private javax.script.ScriptEngine jsEngine;
	
	public ScriptEngine(){
		this.engineManager = new ScriptEngineManager();
		// getEngineByExtension returns null when no engine handles js, and eval would then fail
		// with NullPointerException.
		this.jsEngine = this.engineManager.getEngineByExtension( "js" );
	}

	public void execute( Reader reader, 
		StartupContext sc ) 
			throws ScriptException  {
		
		if( sc == null ){
			throw new IllegalArgumentException( "ScriptContext can not be null" );
		}
		
		// A new context on every call keeps one script's variables out of the next.
		SimpleScriptContext ssc = new SimpleScriptContext();
		
		// The script can reach the same context as either $ or sharpServer.
		ssc.setAttribute( "$", sc, SimpleScriptContext.ENGINE_SCOPE );
		ssc.setAttribute( "sharpServer", sc, SimpleScriptContext.ENGINE_SCOPE );
		
		try {
			this.jsEngine.eval( reader, ssc );
		} catch (javax.script.ScriptException e) {
			throw new ScriptException( e.getMessage(), e );
		}
	}
	
}
