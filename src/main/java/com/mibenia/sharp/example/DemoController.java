package com.mibenia.sharp.example;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.webserver.framework.Context;
import com.mibenia.sharp.webserver.framework.Controller;
import com.mibenia.sharp.webserver.framework.RenameTo;
import com.mibenia.sharp.webserver.framework.View;
import com.mibenia.sharp.webserver.framework.ViewManager;
import com.mibenia.sharp.webserver.framework.view.FileView;

import javax.servlet.http.HttpSession;

/**
 * The demo web app's controller: /demo/res/demo/METHOD/OBJECT...
 */
public class DemoController implements Controller {
    private static Logger logger = LoggerFactory.get(DemoController.class);

    /**
     * Path of the file served by download, fixed at construction.
     */
    private final String downloadFile;

    public DemoController(String downloadFile) {
        this.downloadFile = downloadFile;
    }

    public void before(Context c) {
    }

    public void after(Context c) {
    }

    // the error hook: log the action's exception and answer with it as plain text
    public void error(Context c) {
        // clearException takes the exception off the context so it is handled here; the message
        // shown is that of its cause.
        Exception e = c.clearException();
        logger.warn("demo error hook: " + e.getCause());
        c.view(ViewManager.PLAIN, "error hook: " + e.getCause().getMessage());
    }

    // /demo/res/ and unknown methods: the web app's index.html
    public View index(Context c) {
        return c.view("/index.html");
    }

    // /demo/res/demo/plain?name=NAME counts the visits in the session
    public View plain(Context c) {
        HttpSession session = c.session();
        Integer visits = (Integer) session.getAttribute("visits");
        // The first visit stores 1 and each later one adds one, e.g. the third prints "hello
        // world, visit 3".
        visits = visits == null ? 1 : visits + 1;
        session.setAttribute("visits", visits);
        // name defaults to "world" when the request has none.
        session.setAttribute("name", c.getAsString("name", "world"));
        return c.view(ViewManager.PLAIN, "hello " + c.getAsString("name", "world") + ", visit " + visits);
    }

    // /demo/res/demo/json/A/B
    @RenameTo("json")
    public View toJson(Context c) {
        // put returns the context, so calls chain.
        c.put("name", c.getAsString("name", "world")).put("objects", c.objects());
        return c.view(ViewManager.JSON);
    }

    // /demo/res/demo/page: rendered by /jsp/hello.jsp (which is 403 when asked for directly)
    public View page(Context c) {
        c.put("name", c.getAsString("name", "world"));
        return c.view(ViewManager.JSP, "/jsp/hello.jsp");
    }

    // /demo/res/demo/home redirects to the page
    public View home(Context c) {
        // The target is relative to the web app and resolves to /demo/res/demo/page.
        return c.view(ViewManager.RD, "/res/demo/page");
    }

    // /demo/res/demo/download
    public View download(Context c) {
        // Name offered to the browser, independent of the file's name on disk.
        c.put(FileView.K_FILE_NAME, "sharp.txt");
        return c.view(ViewManager.FILE, downloadFile);
    }

    // /demo/res/demo/fail runs the error hook
    public View fail(Context c) {
        throw new IllegalStateException("demo failure");
    }
}
