/*
 * Client-side access to a remote JMX server over RMI. create builds the connector from host, port
 * and credentials without connecting. connect opens it and caches the MBeanServerConnection, and
 * disConnect closes it and clears the cache. Proxy creation needs a live cached connection, so
 * connect must come first. Connection state notifications from the connector are forwarded to an
 * optional ConnectionListener.
 */
package com.mibenia.sharp.jmxserver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class MBeanFactory {
	private ConnectionListener connectionListener;
	private JMXConnector jmxConnector;
	private String host;
	private int port;
	/**
	 * This stays null until connect succeeds and is reset to null by disConnect.
	 */
	MBeanServerConnection connection;
	private String[] credentials;

	private MBeanFactory(String host, int port, String[] credentials) {
		this.host = host;
		this.port = port;
		this.credentials = credentials;
	}

	public static MBeanFactory create(String host, int port, String[] credentials) throws IOException {
		MBeanFactory factory = new MBeanFactory(host, port, credentials);
		factory.init();
		return factory;
	}

	private void init() throws IOException {
		// The server's connector stub is looked up in the RMI registry at host:port under the name
		// "server".
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + this.host + ":" + this.port + "/server");
		Map<String, Object> env = new HashMap<String, Object>();
		// The credentials array is sent under the standard JMX remote credentials key, where a
		// server-side JMXAuthenticator receives it.
		env.put("jmx.remote.credentials", credentials);
		jmxConnector = JMXConnectorFactory.newJMXConnector(url, env);

		this.jmxConnector.addConnectionNotificationListener(new NotificationListener() {
			@Override
			public void handleNotification(Notification notification, Object handback) {
				// The listener field is read when each notification arrives, so
				// setConnectionListener works before or after connect. With no listener,
				// notifications are dropped.
				if (connectionListener == null) {
					return;
				}
				if (notification instanceof JMXConnectionNotification) {
					JMXConnectionNotification conn = (JMXConnectionNotification) notification;
					if (conn.getType().equals(JMXConnectionNotification.CLOSED)) {
						connectionListener.connectionClosed();
					}

					if (conn.getType().equals(JMXConnectionNotification.FAILED)) {
						connectionListener.connectionFailed();
					}

					if (conn.getType().equals(JMXConnectionNotification.OPENED)) {
						connectionListener.connectionOpened();
					}

					if (conn.getType().equals(JMXConnectionNotification.NOTIFS_LOST)) {
						connectionListener.connectionNotifsLost();
					}
				}
			}
		}, new NotificationFilter() {
			private static final long serialVersionUID = -5615086825907604430L;

			@Override
			public boolean isNotificationEnabled(Notification notification) {
				// Every notification is accepted here, and the type checks in the listener decide
				// which callback, if any, runs.
				return true;
			}
		}, null);
	}

	public void disConnect() throws IOException {
		this.jmxConnector.close();
		// After the connection is cleared, createMBeanProxy throws IllegalStateException until
		// connect is called again.
		this.connection = null;
	}

	public void connect() throws IOException {
		this.jmxConnector.connect();
		this.connection = jmxConnector.getMBeanServerConnection();
	}

	public void setConnectionListener(ConnectionListener l) {
		this.connectionListener = l;
	}

	public <T> T createMBeanProxy(Class<T> clazz) throws Exception {
		if (connection == null) {
			throw new IllegalStateException("connect first.");
		}
		// The package name is the domain and the full class name is the type. For example, a.b.Foo
		// gives "a.b:type=a.b.Foo".
		ObjectName objName = new ObjectName(clazz.getPackage().getName() + ":type=" + clazz.getName());
		// An MXBean proxy is built, so the interface must follow MXBean type-mapping rules.
		return JMX.newMXBeanProxy(connection, objName, clazz);
	}

	public <T> T createMBeanProxy(String name, Class<T> clazz) throws Exception {
		if (connection == null) {
			throw new IllegalStateException("connect first.");
		}
		ObjectName objName = new ObjectName(name);
		return JMX.newMXBeanProxy(connection, objName, clazz);
	}
}
