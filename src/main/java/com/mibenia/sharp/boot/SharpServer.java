/*
 * Starts a JMX connector over an RMI registry, then initializes and starts the container; stop
 * tears both down in reverse order. run calls startJMXServer first, so the registry and connector
 * exist before Container init and start. A failure in any of those three steps runs stop and
 * returns without registering the shutdown hook. The hook is added only after a successful start
 * and calls the same stop. The registry and connector fields are set by startJMXServer and read by
 * stop.
 */
package com.mibenia.sharp.boot;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.jmxserver.SharpJMXAuthenticator;

import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

/**
 * 服务器启动入口:启动JMX连接服务(控制台通过它管理容器),然后初始化并启动容器.
 * 系统属性:jmx_host(默认localhost),jmx_port(默认9999),jmx_user和jmx_password(都设置时需要认证)
 *
 */
public class SharpServer {
    private static Logger logger = LoggerFactory.get(SharpServer.class);

    private JMXConnectorServer connectorServer;

    private Registry registry;

    public void run() {
        try {
            startJMXServer();
            Container.get().init();
            Container.get().start();
        } catch (Exception e) {
            logger.fatal("start server error." + e.getMessage(), e);
            // stop also runs after a partial start; its null checks skip whatever startJMXServer
            // did not create.
            stop();
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread("SharpServerShutdown") {
            @Override
            public void run() {
                SharpServer.this.stop();
            }
        });
    }

    private void startJMXServer() throws Exception {
        String host = System.getProperty("jmx_host", "localhost");
        int port = Integer.parseInt(System.getProperty("jmx_port", "9999"));
        // The registry is created inside this JVM on the JMX port, and the service URL below binds
        // the connector under the name "server" in it.
        registry = LocateRegistry.createRegistry(port);

        // load the JDK's security messages once here: loaded first inside an authenticated JMX call,
        // (when a command starts a thread pool) they fail with "Recursive update"
        new Subject().getPrincipals().containsAll(Collections.emptySet());

        SharpJMXAuthenticator authenticator = new SharpJMXAuthenticator();
        // A principal is added only when both properties are set.
        if (System.getProperty("jmx_user") != null && System.getProperty("jmx_password") != null) {
            authenticator.addPrincipal(System.getProperty("jmx_user"), System.getProperty("jmx_password"));
        }
        Map<String, Object> env = new HashMap<String, Object>();
        env.put(JMXConnectorServer.AUTHENTICATOR, authenticator);

        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/server");
        connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, env, ManagementFactory.getPlatformMBeanServer());
        connectorServer.start();
        logger.info("jmx server started at:" + url);
    }

    public void stop() {
        try {
            // Container destroy runs first in its own try, so a failure there is logged and the
            // connector and registry are still stopped.
            Container.get().destroy();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        try {
            if (connectorServer != null) {
                connectorServer.stop();
            }
            if (registry != null) {
                // true forces the unexport even while calls are in progress; clearing the field
                // makes a second stop skip this step.
                UnicastRemoteObject.unexportObject(registry, true);
                registry = null;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
