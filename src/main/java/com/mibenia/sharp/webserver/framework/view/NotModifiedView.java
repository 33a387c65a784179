/*
 * Sets a 304 status without writing a body, telling the client to reuse its cached copy; unlike
 * sendError, setStatus leaves the response uncommitted.
 */
package com.mibenia.sharp.webserver.framework.view;

import com.mibenia.sharp.webserver.framework.Context;
import com.mibenia.sharp.webserver.framework.View;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NotModifiedView implements View {
    @Override
    public void render(Context context, HttpServletRequest req, HttpServletResponse rsp) throws Exception {
        rsp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
    }
}
