/*
 * Operations a startup script may call: logging at five levels, log setup, registering resources,
 * remote servers, applications and servers, lookups, including further scripts, reading the server
 * name and path, and copying files.
 */
package com.mibenia.sharp.container.startup;

import com.mibenia.sharp.container.biz.Application;
import com.mibenia.sharp.container.biz.Server;
import com.mibenia.sharp.container.invoker.ServerInfo;
import com.mibenia.sharp.container.res.Resource;

public interface StartupContext {
	
	void logInfo( String msg );
	void logDebug( String msg );
	void logError( String msg );
	void logWarn( String msg );
	void logFatal( String msg );
	void setLogLevel( String level );
	void setLogFile( String path );
	void enableColorOutput();
	void registerResource( String name, Resource res );
	void addRemoteServer( ServerInfo server );
	Application getApplication( String name );
	void addApplications( String path );
	void addApplication( String appArchiveFile );
	void addServer( Server server );
	Server getServer( String name );
	void include( String rcURI );
	String getServerName();
	String getServerPath();
	void copyFile( String sourceURI, String destFilePath );
}
