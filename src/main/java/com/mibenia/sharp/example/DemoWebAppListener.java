package com.mibenia.sharp.example;

import com.mibenia.sharp.webserver.framework.ControllerManager;
import com.mibenia.sharp.webserver.framework.ControllerManagerFactory;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Registers the demo web app's controller when the web app starts (demo/webapp/WEB-INF/web.xml).
 */
public class DemoWebAppListener implements ServletContextListener {

    /**
     * Runs once at web-app start; every registration below must complete here, since
     * contextDestroyed undoes nothing.
     */
    public void contextInitialized(ServletContextEvent e) {
        // The config file is resolved inside the deployed web app and passed to DemoController as
        // a file: URI string, not as a path.
        String file = new File(e.getServletContext().getRealPath("/WEB-INF/sharp.txt")).toURI().toString();
        DemoController controller = new DemoController(file);
        // "res" is where web.xml maps the DispatchServlet: /res/*
        ControllerManager cm = ControllerManagerFactory.get().createControllerManager("res");
        // The same instance serves both the "demo" name and the index slot, so both share one
        // controller's state.
        cm.registerController("demo", controller);
        cm.setIndexController(controller);
    }

    public void contextDestroyed(ServletContextEvent e) {
    }
}
