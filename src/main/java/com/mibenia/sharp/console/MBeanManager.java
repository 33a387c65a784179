/*
 * Connects the console to a remote JMX server and hands out typed proxies for the server's
 * management beans, one per bean type. It is a single shared instance reached through get(). setup
 * builds the MBeanFactory and registers a listener, and connect then opens the link. After that,
 * each getter creates its proxy on first use and keeps it in a field. When the connection-closed
 * notification arrives, the listener tears down the console's perspectives, views and scheduled
 * tasks. disConnect closes the factory and clears every cached proxy, so later getters build fresh
 * proxies.
 */
package com.mibenia.sharp.console;

import com.mibenia.sharp.console.chart.ScheduleManager;
import com.mibenia.sharp.container.mbean.ContainerMXBean;
import com.mibenia.sharp.container.res.cache.mbean.LocalCacheMXBean;
import com.mibenia.sharp.container.res.cache.mbean.MemcachedMXBean;
import com.mibenia.sharp.container.res.config.mbean.ConfigResourceMXBean;
import com.mibenia.sharp.container.res.ds.mbean.C3P0PooledConnectionResourceMXBean;
import com.mibenia.sharp.container.res.mail.mbean.MailResourceMXBean;
import com.mibenia.sharp.gameserver.mbean.GameServerMXBean;
import com.mibenia.sharp.jmxserver.ConnectionListener;
import com.mibenia.sharp.jmxserver.MBeanFactory;
import com.mibenia.sharp.rpcserver.mbean.RPCServerMXBean;
import com.mibenia.sharp.webserver.mbean.WebServerMXBean;

import java.io.IOException;
import java.lang.management.MemoryMXBean;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;

public class MBeanManager
{
	/**
	 * Holder idiom: the JVM creates the instance when this nested class is first initialised,
	 * which happens on the first get() call, and class initialisation is thread-safe.
	 */
	static class InstanceHolder
	{
		private static MBeanManager instance = new MBeanManager();
	}

	//jmx
	private GameServerMXBean gameServerMXBean;
	/**
	 * Together with gameServerMXBean above, each proxy field starts null, is filled by the first
	 * successful getter call, and is reset to null by disConnect.
	 */
	private ContainerMXBean containerMXBean;
	private ThreadMXBean threadMXBean;
	private RuntimeMXBean runtimeMXBean;
	private RPCServerMXBean rpcServerMXBean;
	private OperatingSystemMXBean operatingSystemMXBean;
	private LocalCacheMXBean localCacheMXBean;
	private MemcachedMXBean memcachedMXBean;
	private MailResourceMXBean mailResourceMXBean;
	private ConfigResourceMXBean configResourceMXBean;
	private WebServerMXBean webServerMXBean;
	private C3P0PooledConnectionResourceMXBean c3p0PooledConnectionResourceMXBean;
	private MBeanFactory mBeanFactory;
	private MemoryMXBean memoryMXBean;
	/**
	 * Set true only after mBeanFactory.connect() returns normally, and set back to false by
	 * disConnect or by the connection-closed notification.
	 */
	private boolean isConnected = false;

	public static MBeanManager get()
	{
		return InstanceHolder.instance;
	}

	/**
	 * Must be called before connect, any getter or disConnect, because mBeanFactory is only
	 * assigned here. Calling it again replaces the factory but does not clear proxies already
	 * cached. Returns this, so setup(...).connect() can be chained.
	 */
	public MBeanManager setup(final String host, final int port, final String[] credentials) throws IOException
	{
		this.mBeanFactory = MBeanFactory.create(host, port, credentials);
		this.mBeanFactory.setConnectionListener(new ConnectionListener()
		{
			@Override
			public void connectionOpened()
			{
				SharpConsole.get().showStatusMessage("Connection Opened.");
			}

			@Override
			public void connectionNotifsLost()
			{
				SharpConsole.get().showStatusMessage("Connection Notifs Lost.");
			}

			@Override
			public void connectionFailed()
			{
				SharpConsole.get().showStatusMessage("Connection Failed.");
			}

			@Override
			public void connectionClosed()
			{
				// The message reaches the status bar with a prefix, e.g. "SharpConsole Connection
				// Closed.".
				SharpConsole.get().showStatusMessage("Connection Closed.");
				// getPerspectiveNames and getViewNames return copies, so removing entries inside
				// these loops does not disturb the iteration.
				for (String p : SharpConsole.get().getPerspectiveNames()) {
					SharpConsole.get().removePerspective(p);
				}
				for (String view : SharpConsole.get().getViewNames()) {
					// The view named "Terminal" is kept, so the shell stays available after a
					// disconnect.
					if (!view.equals("Terminal")) {
						SharpConsole.get().removeView(view);
					}
				}
				ScheduleManager.get().cancelAll();
				SharpConsole.get().setFrameTitle("disconnected");
				isConnected = false;
			}
		});
		return this;
	}

	public void connect() throws IOException
	{
		this.mBeanFactory.connect();
		// If connect() throws, this line is skipped and the flag stays false.
		isConnected = true;
	}

	public GameServerMXBean getGameServerMXBean()
	{
		// The field is assigned only when proxy creation succeeds. On an exception the method
		// returns null and leaves the field null, so the next call tries again. Every getter below
		// follows this pattern.
		if (gameServerMXBean == null) {
			try {
				gameServerMXBean = this.mBeanFactory.createMBeanProxy(GameServerMXBean.class);
			} catch (Exception e) {
				return null;
			}
		}
		return gameServerMXBean;
	}

	public ContainerMXBean getContainerMXBean()
	{
		if (containerMXBean == null) {
			try {
				containerMXBean = this.mBeanFactory.createMBeanProxy(ContainerMXBean.class);
			} catch (Exception e) {
				return null;
			}
		}
		return containerMXBean;
	}

	public RPCServerMXBean getRPCServerMXBean()
	{
		if (rpcServerMXBean == null) {
			try {
				rpcServerMXBean = this.mBeanFactory.createMBeanProxy(RPCServerMXBean.class);
			} catch (Exception e) {
				return null;
			}
		}
		return rpcServerMXBean;
	}

	public ThreadMXBean getThreadMBean()
	{
		if (threadMXBean == null) {
			try {
				// The platform MXBeans are located by their standard java.lang ObjectNames. The
				// one-argument form used for the console's own beans leaves the naming to
				// MBeanFactory.
				threadMXBean = this.mBeanFactory.createMBeanProxy("java.lang:type=Threading", ThreadMXBean.class);
			} catch (Exception e) {
				return null;
			}
		}
		return threadMXBean;
	}

	public MemoryMXBean getMemoryMBean()
	{
		if (memoryMXBean == null) {
			try {
				memoryMXBean = this.mBeanFactory.createMBeanProxy("java.lang:type=Memory", MemoryMXBean.class);
			} catch (Exception e) {
				return null;
			}
		}
		return memoryMXBean;
	}

	public OperatingSystemMXBean getOperatingSystemMXBean()
	{
		if (operatingSystemMXBean == null) {
			try {
				operatingSystemMXBean = this.mBeanFactory.createMBeanProxy("java.lang:type=OperatingSystem", OperatingSystemMXBean.class);
			} catch (Exception e) {
				return null;
			}
		}
		return operatingSystemMXBean;
	}

	public LocalCacheMXBean getLocalCacheMXBean()
	{
		if (localCacheMXBean == null) {
			try {
				localCacheMXBean = this.mBeanFactory.createMBeanProxy(LocalCacheMXBean.class);
			} catch (Exception e) {
				return null;
			}
		}
		return localCacheMXBean;
	}

	public MemcachedMXBean getMemcachedMXBean()
	{
		if (memcachedMXBean == null) {
			try {
				memcachedMXBean = this.mBeanFactory.createMBeanProxy(MemcachedMXBean.class);
			} catch (Exception e) {
				return null;
			}
		}
		return memcachedMXBean;
	}

	public ConfigResourceMXBean getConfigResourceMXBean()
	{
		if (configResourceMXBean == null) {
			try {
				configResourceMXBean = this.mBeanFactory.createMBeanProxy(ConfigResourceMXBean.class);
			} catch (Exception e) {
				return null;
			}
		}
		return configResourceMXBean;
	}

	public RuntimeMXBean getRuntimeMXBean()
	{
		if (runtimeMXBean == null) {
			try {
				runtimeMXBean = this.mBeanFactory.createMBeanProxy("java.lang:type=Runtime", RuntimeMXBean.class);
			} catch (Exception e) {
				return null;
			}
		}
		return runtimeMXBean;
	}

	public WebServerMXBean getWebServerMXBean()
	{
		if (webServerMXBean == null) {
			try {
				webServerMXBean = this.mBeanFactory.createMBeanProxy(WebServerMXBean.class);
			} catch (Exception e) {
				return null;
			}
		}
		return webServerMXBean;
	}

	public C3P0PooledConnectionResourceMXBean getC3P0PooledConnectionResourceMXBean()
	{
		if (c3p0PooledConnectionResourceMXBean == null) {
			try {
				c3p0PooledConnectionResourceMXBean = this.mBeanFactory.createMBeanProxy(C3P0PooledConnectionResourceMXBean.class);
			} catch (Exception e) {
				return null;
			}
		}
		return c3p0PooledConnectionResourceMXBean;
	}

	public MailResourceMXBean getMailResourceMXBean()
	{
		if (mailResourceMXBean == null) {
			try {
				mailResourceMXBean = this.mBeanFactory.createMBeanProxy(MailResourceMXBean.class);
			} catch (Exception e) {
				return null;
			}
		}
		return mailResourceMXBean;
	}

	public boolean isConnected()
	{
		return isConnected;
	}

	private MBeanManager()
	{

	}

	public void disConnect() throws IOException
	{
		// If the factory's disConnect throws, none of the fields below are cleared and isConnected
		// keeps its value.
		this.mBeanFactory.disConnect();
		gameServerMXBean = null;
		containerMXBean = null;
		threadMXBean = null;
		runtimeMXBean = null;
		rpcServerMXBean = null;
		operatingSystemMXBean = null;
		c3p0PooledConnectionResourceMXBean = null;
		localCacheMXBean = null;
		memcachedMXBean = null;
		mailResourceMXBean = null;
		configResourceMXBean = null;
		webServerMXBean = null;
		memoryMXBean = null;
		isConnected = false;
	}
}
