/*
 * Serves a startup script by forwarding registration, lookup and include calls to the Container
 * passed in, and logging calls to the logger and LoggerFactory. Server name and path come from
 * Container.get() rather than the held container. copyFile catches every exception, so a script
 * keeps running after a failed copy.
 */
package com.mibenia.sharp.container.startup;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.biz.Application;
import com.mibenia.sharp.container.biz.Server;
import com.mibenia.sharp.container.invoker.ServerInfo;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.container.res.Resource;
import com.mibenia.sharp.util.FileUtil;

public class StartupContextImpl implements StartupContext {
	
	private static Logger logger = LoggerFactory.get( StartupContextImpl.class );
	
	private Container container;

	public StartupContextImpl( Container container ){
		this.container = container;
	}
	
	@Override
	public void logDebug( String msg ) {
		logger.debug( msg );
	}

	@Override
	public void logError( String msg ) {
		logger.error( msg );
	}

	@Override
	public void logFatal( String msg ) {
		logger.fatal( msg );
	}

	@Override
	public void logInfo( String msg ) {
		logger.info( msg );
	}

	@Override
	public void logWarn( String msg ) {
		logger.warn( msg );
	}

	@Override
	public void addRemoteServer(ServerInfo server) {
		this.container.addRemoteServer( server );
	}

	@Override
	public void registerResource( String name, Resource res ) {
		this.container.registerResource( name, res );
	}

	@Override
	public void setLogFile(String path) {
		logger.info( "set log file:" + path );
		// The message is logged before the switch, so it goes to the previous log target.
		LoggerFactory.setFile( path );
	}

	@Override
	public void setLogLevel(String level) {
		logger.info( "set log level:" + level );
		// This message is written under the old level, so it may be dropped if that level is above
		// info.
		LoggerFactory.setLevel( level );
	}

	@Override
	public void enableColorOutput() {
		logger.info( "enable color output" );
		LoggerFactory.enableColorOutput();
	}

	@Override
	public void addApplications(String path) {
		this.container.addApplications( path );
	}

	@Override
	public void addApplication(String appArchiveFile) {
		this.container.addApplication( appArchiveFile );
	}

	@Override
	public void addServer(Server server) {
		this.container.addServer( server );
	}

	@Override
	public Application getApplication(String name) {
		return this.container.getApplication( name );
	}

	@Override
	public Server getServer( String name ) {
		return this.container.getServer( name );
	}

	@Override
	public void include( String rcURI ) {
		// An included script runs through the container's runCommand with the URI unchanged.
		this.container.runCommand( rcURI );
	}

	@Override
	public void copyFile( String sourceURI, String destFilePath ) {
		try {
			logger.info( "move file from:" + sourceURI + " to " + destFilePath );
			FileUtil.copyFile( sourceURI, destFilePath );
		} catch (Exception e) {
			// The error is logged with its stack trace and not rethrown, so the caller cannot tell
			// that the copy failed.
			logger.error( e.getMessage(), e );
		}
	}

	@Override
	public String getServerName() {
		// Reads the global Container instead of this.container. The two agree only when the held
		// container is the one Container.get returns.
		return Container.get().getServerName();
	}

	@Override
	public String getServerPath() {
		return Container.get().getServerPath();
	}
}
