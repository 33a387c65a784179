/*
 * Forwards to a JSP like its parent, but first stamps caching headers: Last-Modified is the render
 * time and Expires lies a fixed number of milliseconds after it.
 */
package com.mibenia.sharp.webserver.framework.view;

import com.mibenia.sharp.webserver.framework.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CachedJSPView extends JSPView {

    private long expiresTime = 0;

    public CachedJSPView(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    @Override
    public void render(Context context, HttpServletRequest req, HttpServletResponse rsp) throws Exception {

        long current = System.currentTimeMillis();
        // For example, an expiresTime of 60000 gives an Expires one minute after Last-Modified,
        // and zero makes the two equal.
        long expires = current + this.expiresTime;
        rsp.addDateHeader("Expires", expires);
        rsp.addDateHeader("Last-Modified", current);

        super.render(context, req, rsp);
    }

    public static CachedJSPView create(long expiresTime) {
        return new CachedJSPView(expiresTime);
    }
}
